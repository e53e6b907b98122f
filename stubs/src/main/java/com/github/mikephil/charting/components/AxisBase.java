// Stand-in for the unserved com.github.mikephil.charting (MPAndroidChart) library: only the members this app calls.
package com.github.mikephil.charting.components;

/** An axis whose labels can be hidden. */
public abstract class AxisBase extends ComponentBase {
    private boolean drawLabels = true;

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }
}
