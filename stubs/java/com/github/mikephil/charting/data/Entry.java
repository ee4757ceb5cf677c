// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry (not served): one chart
// point.
package com.github.mikephil.charting.data;

/**
 * <h2>Entry</h2>
 * <p>
 * A point of a chart series: x and y.</p>
 */
public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
