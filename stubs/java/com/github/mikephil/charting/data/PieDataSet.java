// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieDataSet (not served): the
// slices of a pie chart with their spacing settings.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * <h2>PieDataSet</h2>
 * <p>
 * The slices of a pie: slice space and selection shift besides the series settings.</p>
 */
public class PieDataSet extends DataSet<PieEntry> {

    private float sliceSpace;
    private float selectionShift;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    public void setSliceSpace(float space) {
        sliceSpace = space;
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }
}
