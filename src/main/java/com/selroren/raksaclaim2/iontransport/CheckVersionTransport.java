/*
 * Sends a version check that carries only the device fields and no user fields. Its IonCallback
 * wraps the caller's CheckVersionCallback: every failure path ends in fail, and a valid reply may
 * call linkToPlayStore and then always calls success.
 */
package com.selroren.raksaclaim2.iontransport;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.selroren.raksaclaim2.misc.Util;

/**
 * Asks the server for the newest app version and the store link. The reply's data holds
 * VERSION (int) and URL (string).
 */
public class CheckVersionTransport extends IonMaster {

    public interface CheckVersionCallback {
        void success(int newVersion);
        void linkToPlayStore(String url);
        void fail();
    }

    /**
     * The store link is handed over before success, so it is known when the update dialog
     * opens. Any error, or a reply without a version, calls fail.
     */
    public static void checkVersion(Context context, final CheckVersionCallback callback) {
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "check_version")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .asJsonObject()
                .setCallback(getJsonFutureCallback(context, new IonCallback() {
                    @Override
                    public void onReadyCallback(String errorMessage, Object data) {
                        // Network errors, cancellations and non-success statuses all arrive here
                        // as a message. That message is dropped, and the caller only sees fail.
                        if (errorMessage != null) {
                            callback.fail();
                            return;
                        }
                        // On success IonMaster hands over the whole reply JsonObject as data, so
                        // this cast holds.
                        JsonElement dataElement = ((JsonObject) data).get("data");
                        if (dataElement == null || !dataElement.isJsonObject()) {
                            callback.fail();
                            return;
                        }
                        JsonObject version = dataElement.getAsJsonObject();
                        JsonElement versionCode = version.get("VERSION");
                        // VERSION may arrive as a JSON number or a string, because getAsString
                        // works for both primitives.
                        if (versionCode == null || !versionCode.isJsonPrimitive()) {
                            callback.fail();
                            return;
                        }
                        int newVersion;
                        try {
                            // Surrounding spaces are trimmed, so " 42 " parses to 42. A value such
                            // as "4.2" throws and leads to fail.
                            newVersion = Integer.parseInt(versionCode.getAsString().trim());
                        } catch (NumberFormatException e) {
                            callback.fail();
                            return;
                        }
                        JsonElement url = version.get("URL");
                        // URL is optional. Without it, success is still called but linkToPlayStore
                        // is not.
                        if (url != null && url.isJsonPrimitive()) {
                            callback.linkToPlayStore(url.getAsString().trim());
                        }
                        callback.success(newVersion);
                    }
                }));
    }
}
