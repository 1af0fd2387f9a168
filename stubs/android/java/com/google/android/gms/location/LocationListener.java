// Stand-in for the fused location provider (com.google.android.gms.location, whose work is done by Google
// Play services, absent here): LocationListener, told of each new fix.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
