// Stand-in for the unserved com.github.mikephil.charting (MPAndroidChart) library: only the members this app calls.
package com.github.mikephil.charting.components;

/** Text drawn in a corner of the chart; LineChart.setDescription(null) hides it. */
public class Description extends ComponentBase {
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
