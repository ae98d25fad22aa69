package com.prirovo.android.cartask.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Lets through only digits with at most one '.' and at most two digits after it. The length is
 * limited separately by a LengthFilter.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private static final Pattern DECIMAL = Pattern.compile("[0-9]*(\\.[0-9]{0,2})?");

    /**
     * Returns null to accept the change, or the replaced part of dest to keep the text as it was.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());

        if (DECIMAL.matcher(result).matches()) {
            return null;
        }
        return dest.subSequence(dstart, dend);
    }
}
