/*
 * Limits a text field's decimal places by rebuilding the text an edit would produce and checking
 * it before the edit is applied.
 */
package com.velrefen.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects an edit that would leave more than the given number of digits after the decimal point.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final int decimals;

    public DecimalDigitsInputFilter(int decimals) {
        this.decimals = decimals;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Example with 2 decimals: "1.23" plus a typed "4" gives "1.234", with three digits after
        // the first point, so "" drops the edit; null keeps it unchanged.
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        int point = result.indexOf('.');
        if (point >= 0 && result.length() - point - 1 > decimals) {
            return "";
        }
        return null;
    }
}
