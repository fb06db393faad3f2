/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which Maven Central does not
 * serve. A small stand-in with only the members the app calls (BarChartManager, the chart views
 * of MyChartAdapter) and those its pie and line chart managers need, written from the app's
 * call sites.
 * A marker the chart draws at the highlighted value.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public interface IMarker {

    /** Offset of the marker's top-left corner from the point it marks. */
    MPPointF getOffset();

    /** The offset to use at this point, changed where needed to keep the marker inside the chart. */
    MPPointF getOffsetForDrawingAtPoint(float posX, float posY);

    /** Called before drawing with the value the marker is for. */
    void refreshContent(Entry e, Highlight highlight);

    /** Draws the marker for the point (posX, posY). */
    void draw(Canvas canvas, float posX, float posY);
}
