package com.selroren.raksaclaim2.iontransport;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.selroren.raksaclaim2.R;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

/**
 * Base of the transports. Every reply reaches the caller through IonCallback: a null message means
 * success and the data is the whole reply; otherwise the message is ready to show to the user.
 */
public class IonMaster {

    public interface IonCallback {
        void onReadyCallback(String errorMessage, Object data);
    }

    /**
     * Replies with status 1 or 2 (or no status) are successes; callers read "status", "message"
     * and "data" themselves. Any other status is a failure whose "message" is passed on, together
     * with the reply. A failed or cancelled request gets a localized message and no data.
     */
    public static FutureCallback<JsonObject> getJsonFutureCallback(final Context context, final IonCallback callback) {
        return new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (callback == null) {
                    return;
                }
                if (e != null) {
                    if (!(e instanceof CancellationException)) {
                        Log.e("IONLOG", "request failed", e);
                    }
                    if (e instanceof IOException || e instanceof TimeoutException) {
                        callback.onReadyCallback(context.getString(R.string.check_your_internet_connection), null);
                    } else {
                        callback.onReadyCallback(context.getString(R.string.error_when_processing_your_data), null);
                    }
                    return;
                }
                if (result == null) {
                    callback.onReadyCallback(context.getString(R.string.error_when_processing_your_data), null);
                    return;
                }
                if (isSuccess(result)) {
                    callback.onReadyCallback(null, result);
                } else {
                    callback.onReadyCallback(getMessage(context, result), result);
                }
            }
        };
    }

    private static boolean isSuccess(JsonObject result) {
        JsonElement status = result.get("status");
        if (status == null || status.isJsonNull()) {
            return true;
        }
        if (!status.isJsonPrimitive()) {
            return false;
        }
        String value = status.getAsString().trim();
        return value.equals("1") || value.equals("2");
    }

    private static String getMessage(Context context, JsonObject result) {
        JsonElement message = result.get("message");
        if (message != null && message.isJsonPrimitive() && !message.getAsString().trim().isEmpty()) {
            return message.getAsString();
        }
        return context.getString(R.string.error_when_processing_your_data);
    }
}
