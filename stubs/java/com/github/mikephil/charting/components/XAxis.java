// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (not served): the
// x axis, keeping its position and label angle.
package com.github.mikephil.charting.components;

/**
 * <h2>XAxis</h2>
 * <p>
 * The x axis of a line chart.</p>
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;
    private float labelRotationAngle;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setLabelRotationAngle(float angle) {
        labelRotationAngle = angle;
    }
}
