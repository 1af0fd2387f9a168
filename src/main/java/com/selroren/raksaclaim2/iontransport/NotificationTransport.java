/*
 * Fetches one page of notifications for the signed-in user with a single Ion multipart request.
 * Unlike the login requests, it identifies the user by the token and user id stored in
 * UserStorage, takes its Ion log level from Util.getDebugLogLevel() and sends no device or OS
 * fields.
 */
package com.selroren.raksaclaim2.iontransport;

import android.content.Context;

import com.koushikdutta.ion.Ion;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.UserStorage;

public class NotificationTransport extends IonMaster{

    /**
     * infoType, noReg and pageNum go out unchanged as "info_type", "no_reg" and "page"; the parsed
     * JSON reply reaches callback through getJsonFutureCallback.
     */
    public static void get_notification_list  (Context context, String infoType, String noReg, String pageNum, IonCallback callback) {
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Util.getDebugLogLevel())
                .setMultipartParameter("api","get_notification_list")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("no_reg", noReg)
                .setMultipartParameter("info_type", infoType)
                .setMultipartParameter("page", pageNum)
                .asJsonObject()
                .setCallback(getJsonFutureCallback(context,callback));
    }
}
