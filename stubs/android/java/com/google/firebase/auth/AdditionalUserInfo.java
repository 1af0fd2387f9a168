// Stand-in for com.google.firebase:firebase-auth (not served): AdditionalUserInfo, the provider's profile
// ("email", "name") of the signed-in user.
package com.google.firebase.auth;

import java.util.Map;

public interface AdditionalUserInfo {
    Map<String, Object> getProfile();
}
