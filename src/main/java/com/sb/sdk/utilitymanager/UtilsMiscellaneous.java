package com.sb.sdk.utilitymanager;

import android.content.Context;
import android.content.res.TypedArray;

public class UtilsMiscellaneous {


    /**
     * Retrieve theme attribute value as dimension size.
     *
     * @param context
     *            the context to retrieve theme from.
     * @param attribute
     *            the theme attribute to retrieve value.
     * @return the theme attribute dimension size.
     */
    public static int getThemeAttributeDimensionSize(final Context context, final int attribute) {
        TypedArray arr = null;
        try {
            arr = context.getTheme().obtainStyledAttributes(new int[] { attribute });
            // Only one attribute is requested, so it sits at index 0. Returns 0 if the theme does
            // not define it.
            return arr.getDimensionPixelSize(0, 0);
        } finally {
            // Recycling in finally returns the array even when the read throws. It stays null if
            // obtainStyledAttributes throws.
            if(arr!=null)
                arr.recycle();
        }
    }


}
