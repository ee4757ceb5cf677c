// Stand-in for MPAndroidChart's com.github.mikephil.charting.listener.OnChartValueSelectedListener
// (not served): the type of a chart's selection listener (the app only clears it).
package com.github.mikephil.charting.listener;

/**
 * <h2>OnChartValueSelectedListener</h2>
 * <p>
 * Listener for value selection on a chart. Nothing is selected on these plain charts.</p>
 */
public interface OnChartValueSelectedListener {
}
