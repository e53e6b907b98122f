// Stand-in for the unserved com.github.mikephil.charting (MPAndroidChart) library: only the members this app calls.
package com.github.mikephil.charting.components;

/** An axis whose labels can be hidden. */
public abstract class AxisBase extends ComponentBase {
    /** The stand-in chart draws no axis labels, so there is nothing to switch. */
    public void setDrawLabels(boolean enabled) {
    }
}
