package com.selroren.raksaclaim2.iontransport;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.misc.Util;

/**
 * Driving route between two "lat,lng" points, with the query of Google's Directions API. The
 * reply is the Directions JSON itself (read by GoogleDirectionStorage), so the caller's own
 * FutureCallback gets it unchanged.
 */
public class GoogleDirectionApiTransport {

    public static Future<JsonObject> getGoogleApiDirection(Context context, String origin,
                                                           String destination, String language,
                                                           FutureCallback<JsonObject> callback) {
        Log.d("getGoogleApiDirection", "origin: " + origin + " destination: " + destination);
        Future<JsonObject> future = Ion.with(context)
                .load(Util.getGoogleDirectionUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .addQuery("origin", origin)
                .addQuery("destination", destination)
                .addQuery("mode", "driving")
                .addQuery("language", language)
                .addQuery("key", context.getString(R.string.google_maps_key))
                .asJsonObject();

        future.setCallback(callback);

        return future;
    }
}
