// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.IAxisValueFormatter (not
// served): turns an axis value into its label.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * <h2>IAxisValueFormatter</h2>
 * <p>
 * Formats the labels of an axis.</p>
 */
public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
