// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.IValueFormatter (not
// served): turns an entry's value into its text.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

/**
 * <h2>IValueFormatter</h2>
 * <p>
 * Formats the value text of an entry.</p>
 */
public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry);
}
