// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineDataSet (not served): a
// line series that keeps its look settings.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * <h2>LineDataSet</h2>
 * <p>
 * A line series: fill, circles, line width, fill colour, dashes and line mode.</p>
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    public enum Mode {
        LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER
    }

    private boolean drawFilled;
    private boolean drawCircles = true;
    private float lineWidth = 1f;
    private int fillColor;
    private boolean dashedLine;
    private Mode mode = Mode.LINEAR;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void disableDashedLine() {
        dashedLine = false;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }
}
