// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.MPPointF (not served): a
// point of two floats.
package com.github.mikephil.charting.utils;

/**
 * <h2>MPPointF</h2>
 * <p>
 * A point, used for icon offsets.</p>
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
