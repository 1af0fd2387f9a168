/*
 * Sends a callback request with api "call_me". It carries the common device fields, the stored
 * username, user id and session token, and the phone number, question, time slot and date. The
 * future is returned for cancelling, and the reply passes through IonMaster's status mapping.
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
 * Asks the insurer to call the user back. The question and time are general-table keys (ECCMRQTY,
 * ECCMRQTM); dateTime is "dd-MMM-yyyy HH:mm" for a custom time (key "09"), otherwise " ".
 */
public class HotlineTransport extends IonMaster {

    /**
     * Each argument goes out under a different field name: phoneNumber as "phone_number",
     * questionGtKey as "question", timeGtKey as "call_time" and dateTime as "date_time".
     */
    public static Future<JsonObject> callMe(Context context, String phoneNumber,
                                            String questionGtKey, String timeGtKey,
                                            String dateTime, IonCallback callback) {
        Log.d("callMe", "phone_number: " + phoneNumber);
        Log.d("callMe", "question: " + questionGtKey);
        Log.d("callMe", "call_time: " + timeGtKey);
        Log.d("callMe", "date_time: " + dateTime);
        // All four values are sent unchanged, so the caller must already have formatted dateTime.
        Future<JsonObject> future = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "call_me")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("phone_number", phoneNumber)
                .setMultipartParameter("question", questionGtKey)
                .setMultipartParameter("call_time", timeGtKey)
                .setMultipartParameter("date_time", dateTime)
                .asJsonObject();

        future.setCallback(
                getJsonFutureCallback(context, callback)
        );

        return future;
    }
}
