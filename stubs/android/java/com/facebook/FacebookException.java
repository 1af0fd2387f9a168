// Stand-in for com.facebook.android:facebook-core (its log-in needs Facebook's servers): FacebookException.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
