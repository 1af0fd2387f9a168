/*
 * Reformats an amount field as the user types: it strips currency and separator characters, parses
 * the digits as a long, and writes back the Util.priceForLong result without currency letters or
 * spaces, with the cursor at the end.
 */
package com.selroren.raksaclaim2.misc;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public class DecimalFormatter implements TextWatcher {
    /**
     * Held weakly so the watcher does not keep the field alive.
     */
    private final WeakReference<EditText> editTextWeakReference;


    public DecimalFormatter(EditText editText) {
        editTextWeakReference = new WeakReference<>(editText);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        EditText editText = editTextWeakReference.get();

        if (editText == null) return;
        String s = editable.toString();
        // Detached while editing so setText below does not re-enter this method; each exit path
        // reattaches it.
        editText.removeTextChangedListener(this);

        // The character class removes I, D, R, spaces, $, commas and periods, so "IDR 1.250"
        // becomes "1250".
        String cleanString = s.replaceAll("[IDR $,.]", "");
        if (cleanString.equals("")) {
            editText.addTextChangedListener(this);
            return;
        }

        long value;
        try {
            // More digits than a long holds throw here, and the text is left as typed.
            value = Long.valueOf(cleanString);
        } catch (NumberFormatException e) {
            editText.addTextChangedListener(this);
            return;
        }
        String formatted = Util.priceForLong(value);

        if (formatted != null) {
            formatted = formatted.replaceAll("[IDR ]", ""); // format ulang jadi ribuan
        }
        editText.setText(formatted);
        editText.setSelection(formatted != null? formatted.length() : 0);
        editText.addTextChangedListener(this);
    }
}
