// Stand-in for com.facebook.android:facebook-core (its log-in needs Facebook's servers, which can't be had here):
// FacebookSdk. There is nothing to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
