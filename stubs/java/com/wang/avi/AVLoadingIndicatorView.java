// Stand-in for AVLoadingIndicatorView's com.wang.avi.AVLoadingIndicatorView (not served): a
// plain loading indicator that is shown or hidden; no animation is drawn.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * <h2>AVLoadingIndicatorView</h2>
 * <p>
 * A loading indicator: {@link #show()} makes it visible, {@link #hide()} makes it gone.</p>
 */
public class AVLoadingIndicatorView extends View {

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
