// Stand-in for play-services-places (not served): PlaceAutocomplete, whose error code and status reading
// match the results of the Places stand-in's AutocompleteActivity.
package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;

public class PlaceAutocomplete {

    public static final int RESULT_ERROR = AutocompleteActivity.RESULT_ERROR;

    public static Status getStatus(Context context, Intent intent) {
        return Autocomplete.getStatusFromIntent(intent);
    }
}
