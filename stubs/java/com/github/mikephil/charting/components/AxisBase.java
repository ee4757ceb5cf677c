// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.AxisBase (not served):
// an axis that keeps its value formatter and label switch.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * <h2>AxisBase</h2>
 * <p>
 * A chart axis: the formatter of its labels and whether labels are drawn.</p>
 */
public abstract class AxisBase extends ComponentBase {

    private IAxisValueFormatter valueFormatter;
    private boolean drawLabels = true;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }
}
