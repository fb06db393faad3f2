/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which Maven Central does not
 * serve. A small stand-in with only the members the app calls (BarChartManager, the chart views
 * of MyChartAdapter) and those its pie and line chart managers need, written from the app's
 * call sites.
 * One slice of a pie: its value and label.
 */
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    private String label;

    public PieEntry(float value) {
        this(value, null);
    }

    public PieEntry(float value, String label) {
        super(0f, value);
        this.label = label;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
