// Stand-in for com.facebook.android:facebook-login (its log-in needs Facebook's servers, which can't be had here):
// LoginManager. Logging in starts the log-in screen for a result (request code REQUEST_CODE, Facebook's own);
// when its RESULT_OK comes back through a CallbackManager, the user signed in is the identity set in the Java
// system properties "raksa.social.email" and "raksa.social.name" (with neither set the log-in fails).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

public class LoginManager {

    public static final int REQUEST_CODE = 0xface;
    static final String LOGIN_ACTION = "com.facebook.login.LOGIN";

    private static LoginManager instance;

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new WeakHashMap<>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(LOGIN_ACTION), REQUEST_CODE);
    }

    public void logOut() {
    }

    public boolean onActivityResult(CallbackManager callbackManager, int resultCode) {
        FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
        if (callback == null) {
            return false;
        }
        String email = System.getProperty("raksa.social.email");
        String name = System.getProperty("raksa.social.name");
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else if (email == null && name == null) {
            callback.onError(new FacebookException("Log-in failed: no identity set (raksa.social.email, raksa.social.name)"));
        } else {
            callback.onSuccess(new LoginResult(new AccessToken(email == null ? "" : email, name == null ? "" : name)));
        }
        return true;
    }
}
