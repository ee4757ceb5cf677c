// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (not served): a y
// axis, keeping its bottom space.
package com.github.mikephil.charting.components;

/**
 * <h2>YAxis</h2>
 * <p>
 * A y axis of a line chart (left or right).</p>
 */
public class YAxis extends AxisBase {

    private float spaceBottom;

    public void setSpaceBottom(float percent) {
        spaceBottom = percent;
    }
}
