/*
 * Sends the push token with api "update_push_token" along with the common device fields and the
 * stored username, user id and session token. Nothing is returned, so the request cannot be
 * cancelled.
 */
package com.selroren.raksaclaim2.iontransport;

import android.content.Context;
import android.util.Log;

import com.koushikdutta.ion.Ion;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.UserStorage;

/**
 * Registers the device's push token for the signed-in user. An empty token unregisters the
 * device, as logout does.
 */
public class FirebaseTransport extends IonMaster {

    public static void sendPushTokenToServer(Context context, String token, IonCallback callback) {
        // The push token is written to the debug log as given.
        Log.d("sendPushTokenToServer", "push_token: " + token);
        // A null callback is accepted, because getJsonFutureCallback then returns without
        // reporting the result.
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "update_push_token")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("push_token", token)
                .asJsonObject()
                .setCallback(getJsonFutureCallback(context, callback));
    }
}
