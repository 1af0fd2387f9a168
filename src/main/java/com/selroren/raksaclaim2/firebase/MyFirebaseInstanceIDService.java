/*
 * Reacts to Firebase instance-ID token refreshes by first clearing the stored token, then storing
 * the new token and subscribing to the global topic. It also resets the token-sent flag in
 * FirebaseStorage.
 */
package com.selroren.raksaclaim2.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.selroren.raksaclaim2.storage.FirebaseStorage;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private String TAG = "FIREBASE_TOKEN";

    public MyFirebaseInstanceIDService() {
    }

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The stored token is cleared before the null check, so a null refresh leaves it empty.
        FirebaseStorage.newInstance(getApplicationContext()).setToken("");

        Log.d(TAG, "onTokenRefresh: token: " + refreshedToken);

        if (refreshedToken != null) {
            // The token and the send flag are stored only for a non-null token; with the flag
            // reset to false, the new token counts as not yet sent.
            FirebaseMessaging.getInstance().subscribeToTopic("raksa_claim_global_topic");
            FirebaseStorage.newInstance(getApplicationContext()).setToken(refreshedToken);
            FirebaseStorage.newInstance(getApplicationContext()).setIsSendToken(false);
        }
    }

    public static void sendFirebaseTokenToServer() {
    }
}
