// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (not
// served): a chart's description label.
package com.github.mikephil.charting.components;

/**
 * <h2>Description</h2>
 * <p>
 * The description label of a chart; the app only turns it off.</p>
 */
public class Description extends ComponentBase {
}
