/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which Maven Central does not
 * serve. A small stand-in with only the members the app calls (BarChartManager, the chart views
 * of MyChartAdapter) and those its pie and line chart managers need, written from the app's
 * call sites.
 * The x axis: where its labels go and how far they are turned.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /** Where the x labels are drawn. */
    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    private XAxisPosition position = XAxisPosition.BOTTOM;
    private float labelRotationAngle;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    /** Turns each x label by the angle in degrees (clockwise). */
    public void setLabelRotationAngle(float angle) {
        labelRotationAngle = angle;
    }

    public float getLabelRotationAngle() {
        return labelRotationAngle;
    }
}
