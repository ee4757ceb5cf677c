/*
 * Returns the screen width in pixels, read from the display metrics of the given context's
 * resources.
 */
package com.sb.sdk.utilitymanager;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class UtilsDevice {

    public static int getScreenWidth(final Context context) {
        final Resources resources = context.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        return metrics.widthPixels;
    }
}
