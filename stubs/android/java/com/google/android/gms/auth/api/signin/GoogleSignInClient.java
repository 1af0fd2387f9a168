// Stand-in for com.google.android.gms:play-services-auth (Google sign-in needs Google's servers, which can't be
// had here): GoogleSignInClient. Its sign-in intent opens Google's account picker (action GOOGLE_SIGN_IN); the
// account signed in is read from the result by GoogleSignIn.getSignedInAccountFromIntent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(SIGN_IN_ACTION);
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
