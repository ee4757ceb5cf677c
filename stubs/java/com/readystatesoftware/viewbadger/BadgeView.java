// Stand-in for android-viewbadger's com.readystatesoftware.viewbadger.BadgeView (not served): a
// TextView badge laid over the top right corner of a target view.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * <h2>BadgeView</h2>
 * <p>
 * A badge for a target view. The target is put into a FrameLayout in its place in its parent
 * (same index and layout params), with the badge above it at the top right. The badge starts
 * hidden; {@link #show()} and {@link #hide()} switch it.</p>
 */
public class BadgeView extends TextView {

    private static final String TAG = "BadgeView";

    public BadgeView(Context context, View target) {
        super(context);
        setVisibility(GONE);
        FrameLayout container = new FrameLayout(context);
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(container, index, params);
        } else {
            Log.w(TAG, "target has no parent; the badge is not shown with it");
        }
        container.addView(target);
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /**
     * Distance in pixels from the target's right (horizontal) and top (vertical) edges.
     */
    public void setBadgeMargin(int horizontal, int vertical) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(horizontal, vertical, horizontal, vertical);
        setLayoutParams(params);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
