// Stand-in for the old Places SDK (com.google.android.libraries.places, its old API is not served): Places,
// which the app initializes with its API key before opening the autocomplete screen.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {

    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String key) {
        apiKey = key;
    }

    public static synchronized boolean isInitialized() {
        return apiKey != null;
    }
}
