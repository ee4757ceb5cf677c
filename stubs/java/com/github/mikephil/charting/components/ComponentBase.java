// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.ComponentBase (not
// served): the settings shared by a chart's legend, description and axes.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/**
 * <h2>ComponentBase</h2>
 * <p>
 * A part of a chart: whether it is shown, its text size and typeface and its y offset.</p>
 */
public abstract class ComponentBase {

    private boolean enabled = true;
    private float textSize;
    private Typeface typeface;
    private float yOffset;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setYOffset(float offset) {
        yOffset = offset;
    }
}
