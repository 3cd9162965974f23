/*
 * Input filter that accepts an edit only if the whole resulting text parses as an int within the
 * bounds.
 */
package com.util;

import android.text.InputFilter;
import android.text.Spanned;

public class MinMaxFilter implements InputFilter {

    private int mIntMin, mIntMax;

    // Initialization bounds for the filter

    public MinMaxFilter(int minValue, int maxValue) {
        this.mIntMin = minValue;
        this.mIntMax = maxValue;
    }

    
    
    // Initialization bounds via String arguments
    public MinMaxFilter(String minValue, String maxValue) {
        this.mIntMin = Integer.parseInt(minValue);
        this.mIntMax = Integer.parseInt(maxValue);
    }
    /**
     * Returning null keeps the edit, and returning an empty string drops the inserted text. With
     * bounds 1 and 100 and the text 12, typing 5 gives 125, which is refused. Text that fails to
     * parse, such as a lone minus, is refused too.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try
        {
            // Add the new string in, where it replaces dest's dstart to dend
            int input = Integer.parseInt(dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length()));

            if (isInRange(mIntMin, mIntMax, input)) {
                return null;
            }
        }
        catch (NumberFormatException nfe) { }
        return "";
    }

   

   

	/**
	 * The bounds may come in either order: isInRange(10, 1, 5) is true.
	 */
	private boolean isInRange(int a, int b, int c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
