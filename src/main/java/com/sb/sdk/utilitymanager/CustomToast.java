package com.sb.sdk.utilitymanager;

import android.content.Context;
import android.widget.Toast;

/**
 * <h2>CustomToast</h2>
 * <p>The SDK's one place for short user messages: a plain {@link Toast}, which the caller shows.</p>
 */
public class CustomToast {

    private CustomToast() {
    }

    /**
     * @param duration {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
     */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
