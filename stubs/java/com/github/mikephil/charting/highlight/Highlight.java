// Stand-in for MPAndroidChart's com.github.mikephil.charting.highlight.Highlight (not served): the
// type of a highlighted value (the app only clears highlights).
package com.github.mikephil.charting.highlight;

/**
 * <h2>Highlight</h2>
 * <p>
 * A highlighted chart value.</p>
 */
public class Highlight {
}
