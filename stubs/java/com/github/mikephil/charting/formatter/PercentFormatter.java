// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.PercentFormatter (not
// served): shows a value as a percentage with one decimal.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

import java.util.Locale;

/**
 * <h2>PercentFormatter</h2>
 * <p>
 * Formats 25.0 as "25.0 %".</p>
 */
public class PercentFormatter implements IValueFormatter {

    @Override
    public String getFormattedValue(float value, Entry entry) {
        return String.format(Locale.US, "%.1f %%", value);
    }
}
