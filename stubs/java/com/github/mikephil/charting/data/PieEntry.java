// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieEntry (not served): one pie
// slice.
package com.github.mikephil.charting.data;

/**
 * <h2>PieEntry</h2>
 * <p>
 * A pie slice: its value and label.</p>
 */
public class PieEntry extends Entry {

    private final String label;

    public PieEntry(float value, String label) {
        super(0f, value);
        this.label = label;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }
}
