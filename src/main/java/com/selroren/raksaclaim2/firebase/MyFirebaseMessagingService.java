/*
 * Receives Firebase Cloud Messaging callbacks for the app. Incoming messages are logged and their
 * data map is passed to FirebaseHandler.Handle. A new registration token triggers a subscription
 * to the global topic, is stored in FirebaseStorage, and resets the send flag.
 */
package com.selroren.raksaclaim2.firebase;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.FirebaseStorage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private DaoSession getDaoSession() {
        return ((BaseApplication)getApplication()).getDaoSession();
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.d("FIREBASE_RECEIVE","from: " + remoteMessage.getFrom());
        Log.d("FIREBASE_RECEIVE","from: " + remoteMessage.getData().toString());

        // isSpecial is passed as false here, so the handler's non-special path is the one used for
        // pushes received while the app runs.
        FirebaseHandler.Handle(remoteMessage.getData(), this, false);
    }

    @Override
    public void onNewToken(@NonNull String token) {

        if (token != null) {
            // Subscribes to the global topic, saves the token and resets the send flag to false,
            // the same steps MyFirebaseInstanceIDService takes on refresh.
            FirebaseMessaging.getInstance().subscribeToTopic("raksa_claim_global_topic");
            FirebaseStorage.newInstance(getApplicationContext()).setToken(token);
            FirebaseStorage.newInstance(getApplicationContext()).setIsSendToken(false);
        }

        super.onNewToken(token);
    }

}
