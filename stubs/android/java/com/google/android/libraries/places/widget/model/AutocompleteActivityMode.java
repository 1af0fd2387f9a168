// Stand-in for the old Places SDK (com.google.android.libraries.places, its old API is not served):
// AutocompleteActivityMode. Both modes open the same plain screen.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN, OVERLAY
}
