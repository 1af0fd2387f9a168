// Stand-in for com.facebook.android:facebook-core (its log-in needs Facebook's servers): AccessToken, the
// signed-in user's token; here it carries that user's e-mail and name, which GraphRequest answers with.
package com.facebook;

import java.util.UUID;

public final class AccessToken {

    final String email;
    final String name;
    final String userId;

    public AccessToken(String email, String name) {
        this.email = email;
        this.name = name;
        this.userId = UUID.nameUUIDFromBytes((email + "/" + name).getBytes()).toString();
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + "}";
    }
}
