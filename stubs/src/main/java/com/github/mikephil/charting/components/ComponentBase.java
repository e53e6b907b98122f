// Stand-in for the unserved com.github.mikephil.charting (MPAndroidChart) library: only the members this app calls.
package com.github.mikephil.charting.components;

/** Something of the chart that can be switched on or off. */
public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
