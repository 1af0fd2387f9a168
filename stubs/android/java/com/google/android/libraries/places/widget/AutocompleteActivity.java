// Stand-in for the old Places SDK (com.google.android.libraries.places, its old API is not served):
// AutocompleteActivity, a plain screen where the user types a place. It returns RESULT_OK with the address and
// position of the first place android.location.Geocoder finds for it, RESULT_ERROR with a Status when the
// Geocoder finds nothing or fails, RESULT_CANCELED on back.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.List;

public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = 2;

    private EditText etPlace;
    private Button btnSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        etPlace = new EditText(this);
        etPlace.setId(android.R.id.edit);
        etPlace.setHint("Search a place");
        etPlace.setSingleLine(true);
        etPlace.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        etPlace.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etPlace.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });
        layout.addView(etPlace, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        btnSearch = new Button(this);
        btnSearch.setId(android.R.id.button1);
        btnSearch.setText("Search");
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        layout.addView(btnSearch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
    }

    /**
     * Unlike the SDK screen, which lists predictions while the user types, this one searches only
     * when the search key or button is pressed and keeps the first Geocoder match; the button is
     * never enabled again, so one screen runs at most one search.
     */
    private void search() {
        final String address = etPlace.getText().toString().trim();
        if (address.isEmpty() || !btnSearch.isEnabled()) {
            return;
        }
        btnSearch.setEnabled(false);
        Geocoder geocoder = new Geocoder(this);
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(address, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    finishWithPlace(addresses);
                }

                @Override
                public void onError(String errorMessage) {
                    finishWithError(CommonStatusCodes.NETWORK_ERROR, errorMessage);
                }
            });
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        finishWithPlace(geocoder.getFromLocationName(address, 1));
                    } catch (IOException e) {
                        finishWithError(CommonStatusCodes.NETWORK_ERROR, e.getMessage());
                    }
                }
            }).start();
        }
    }

    private void finishWithPlace(final List<Address> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            finishWithError(CommonStatusCodes.ERROR, "No place found");
            return;
        }
        final Address found = addresses.get(0);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                // The address is the Geocoder's first address line, where the SDK returns the
                // place's formatted address.
                data.putExtra(Autocomplete.EXTRA_ADDRESS, found.getAddressLine(0));
                data.putExtra(Autocomplete.EXTRA_LATITUDE, found.getLatitude());
                data.putExtra(Autocomplete.EXTRA_LONGITUDE, found.getLongitude());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void finishWithError(final int code, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra(Autocomplete.EXTRA_STATUS, new Status(code,
                        message == null ? "Geocoder failed" : message));
                setResult(RESULT_ERROR, data);
                finish();
            }
        });
    }
}
