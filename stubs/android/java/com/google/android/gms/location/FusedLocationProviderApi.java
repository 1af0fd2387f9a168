// Stand-in for the fused location provider (Google Play services, absent here): FusedLocationProviderApi,
// the GoogleApiClient path. LocationServices.API builds a Client that connects at once without Play
// services; fixes come from Android's LocationManager (GPS and network providers) on the client's looper.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Routes the app's GoogleApiClient location calls. getLastLocation reads LocationManager's newest
 * last known fix at once, without the client or its connection state. Update calls go to the
 * Client stored under CLIENT_KEY, which keeps one platform listener per app listener, replaces it
 * when the same listener asks again, and drops all of them on disconnect. Unlike the real
 * FusedLocationProviderApi, an interface whose update calls return a PendingResult, this is a
 * class whose calls return nothing.
 */
public final class FusedLocationProviderApi {

    static final Api.ClientKey<Client> CLIENT_KEY = new Api.ClientKey<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient googleApiClient) {
        return FusedLocationProviderClient.lastKnownLocation(googleApiClient.getContext());
    }

    public void requestLocationUpdates(GoogleApiClient googleApiClient, LocationRequest request,
                                       LocationListener listener) {
        googleApiClient.getClient(CLIENT_KEY).requestUpdates(request, listener);
    }

    public void removeLocationUpdates(GoogleApiClient googleApiClient, LocationListener listener) {
        googleApiClient.getClient(CLIENT_KEY).removeUpdates(listener);
    }

    static final class Builder extends Api.AbstractClientBuilder<Client, Api.ApiOptions.NoOptions> {
        @Override
        public Client buildClient(Context context, Looper looper,
                                  com.google.android.gms.common.internal.ClientSettings settings,
                                  Api.ApiOptions.NoOptions options,
                                  GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                  GoogleApiClient.OnConnectionFailedListener failedListener) {
            return new Client(context, looper, connectionCallbacks);
        }
    }

    static final class Client implements Api.Client {
        private final Context context;
        private final Looper looper;
        private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
        private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();
        private boolean connecting;
        private boolean connected;

        Client(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
            this.context = context;
            this.looper = looper;
            this.connectionCallbacks = connectionCallbacks;
        }

        void requestUpdates(LocationRequest request, LocationListener listener) {
            removeUpdates(listener);
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            android.location.LocationListener forward = listener::onLocationChanged;
            List<String> providers = locationManager.getAllProviders();
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (providers.contains(provider)) {
                    // Unlike the real fused provider, only the request's interval reaches
                    // LocationManager, with no minimum distance; the priority and fastest interval
                    // are not used. A provider the device does not list is skipped.
                    locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, forward, looper);
                }
            }
            listeners.put(listener, forward);
        }

        void removeUpdates(LocationListener listener) {
            android.location.LocationListener forward = listeners.remove(listener);
            if (forward != null) {
                ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(forward);
            }
        }

        /** GoogleApiClient connects in two steps: the service binding, then the remote service. */
        @Override
        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            connecting = true;
            new Handler(looper).post(() -> callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS));
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
            new Handler(looper).post(() -> {
                connecting = false;
                connected = true;
                connectionCallbacks.onConnected(null);
            });
        }

        @Override
        public void disconnect() {
            for (LocationListener listener : listeners.keySet().toArray(new LocationListener[0])) {
                removeUpdates(listener);
            }
            connecting = false;
            connected = false;
        }

        @Override
        public void disconnect(String reason) {
            disconnect();
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return connecting;
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public String getEndpointPackageName() {
            return context.getPackageName();
        }

        @Override
        public String getLastDisconnectMessage() {
            return null;
        }

        @Override
        public Set<Scope> getScopesForConnectionlessNonSignIn() {
            return Collections.emptySet();
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }
    }
}
