/*
 * Requests the home banners with api "get_all_banner", the common device fields and the stored
 * user's name, id and session token. The reply goes through IonMaster.getJsonFutureCallback, so
 * the callback gets a null message for status 1, 2 or no status, and otherwise a message that can
 * be shown to the user.
 */
package com.selroren.raksaclaim2.iontransport;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.UserStorage;

/**
 * Home banners. The reply's data is an array of banners. The future is returned so the caller can
 * cancel the request.
 */
public class BannerTransport extends IonMaster {

    public static Future<JsonObject> getAllBanner(Context context, IonCallback callback) {
        // The three user fields are read from UserStorage when the request is built, not when it
        // completes.
        Future<JsonObject> future = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "get_all_banner")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .asJsonObject();

        // If the caller cancels, any CancellationException that arrives is mapped by IonMaster to
        // the generic processing-error message with no data.
        future.setCallback(
                getJsonFutureCallback(context, callback)
        );

        return future;
    }
}
