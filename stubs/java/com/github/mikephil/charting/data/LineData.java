// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineData (not served): the
// series of a line chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * <h2>LineData</h2>
 * <p>
 * The line series shown by a line chart.</p>
 */
public class LineData {

    private final List<ILineDataSet> dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }
}
