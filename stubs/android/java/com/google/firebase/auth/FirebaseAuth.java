// Stand-in for com.google.firebase:firebase-auth (not served): FirebaseAuth. Signing in with a provider hands
// back the identity set in the Java system properties "raksa.social.email" and "raksa.social.name"; with
// neither set the sign-in fails.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    public static final String EMAIL_PROPERTY = "raksa.social.email";
    public static final String NAME_PROPERTY = "raksa.social.name";

    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    // No sign-in is ever left half done here, so there is no pending result.
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        String email = System.getProperty(EMAIL_PROPERTY);
        String name = System.getProperty(NAME_PROPERTY);
        if (email == null && name == null) {
            return Tasks.forException(new Exception("Sign-in with " + provider.getProviderId()
                    + " failed: no identity set (" + EMAIL_PROPERTY + ", " + NAME_PROPERTY + ")"));
        }
        final FirebaseUser user = new FirebaseUser(email == null ? "" : email, name == null ? "" : name);
        final Map<String, Object> profile = new HashMap<>();
        profile.put("email", user.getEmail());
        profile.put("name", user.getDisplayName());
        return Tasks.forResult((AuthResult) new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }

            @Override
            public AdditionalUserInfo getAdditionalUserInfo() {
                return new AdditionalUserInfo() {
                    @Override
                    public Map<String, Object> getProfile() {
                        return profile;
                    }
                };
            }
        });
    }
}
