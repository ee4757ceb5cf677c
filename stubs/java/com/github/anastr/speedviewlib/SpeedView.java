// Stand-in for SpeedView's com.github.anastr.speedviewlib.SpeedView (not served): a plain gauge
// view that keeps the speed it is moved to; no needle is drawn or animated.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * <h2>SpeedView</h2>
 * <p>
 * A speed gauge. {@link #speedTo(float)} sets the shown speed at once.</p>
 */
public class SpeedView extends View {

    private float speed;

    public SpeedView(Context context) {
        super(context);
    }

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void speedTo(float speed) {
        this.speed = speed;
        invalidate();
    }

    public float getSpeed() {
        return speed;
    }
}
