// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.ILineDataSet
// (not served): the type of a line series in LineData.
package com.github.mikephil.charting.interfaces.datasets;

/**
 * <h2>ILineDataSet</h2>
 * <p>
 * A line series; LineDataSet is the one kind here.</p>
 */
public interface ILineDataSet {
}
