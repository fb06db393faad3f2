/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which Maven Central does not
 * serve. A small stand-in with only the members the app calls (BarChartManager, the chart views
 * of MyChartAdapter) and those its pie and line chart managers need, written from the app's
 * call sites.
 * One value of a data set: x and y.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private float x;
    private float y;

    public Entry() {
    }

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "Entry, x: " + x + " y: " + y;
    }
}
