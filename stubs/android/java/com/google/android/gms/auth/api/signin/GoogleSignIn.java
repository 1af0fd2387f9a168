// Stand-in for com.google.android.gms:play-services-auth (Google sign-in needs Google's servers, which can't be
// had here): GoogleSignIn. The account the sign-in screen returns is the identity set in the Java system
// properties "raksa.social.email" and "raksa.social.name" (given name = its first word); with no result
// (cancelled) or neither property set the sign-in fails with an ApiException. GoogleSignInAccount and
// GoogleSignInOptions are the real ones of play-services-base; the account is made by its own factory.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.UUID;

public final class GoogleSignIn {

    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = System.getProperty("raksa.social.email");
        String name = System.getProperty("raksa.social.name");
        if (data == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        if (email == null && name == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        name = name == null ? "" : name.trim();
        int space = name.indexOf(' ');
        String id = UUID.nameUUIDFromBytes(("google/" + email + "/" + name).getBytes()).toString();
        return Tasks.forResult(GoogleSignInAccount.zaa(id, null, email, name,
                space < 0 ? name : name.substring(0, space), space < 0 ? "" : name.substring(space + 1),
                null, System.currentTimeMillis() / 1000 + 3600, id, new HashSet<Scope>()));
    }
}
