// Stand-in for com.facebook.android:facebook-core (its log-in needs Facebook's servers): FacebookCallback, the
// outcome of a log-in.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
