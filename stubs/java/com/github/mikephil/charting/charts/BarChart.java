/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which Maven Central does not
 * serve. A small stand-in with only the members the app calls (BarChartManager, the chart views
 * of MyChartAdapter) and those its pie and line chart managers need, written from the app's
 * call sites.
 * A bar chart: each entry is a bar of the data's bar width centred on its x, from 0 to its y.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {

    private final RectF bar = new RectF();

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected float dataXMin() {
        return mData.getXMin() - mData.getBarWidth() / 2f;
    }

    @Override
    protected float dataXMax() {
        return mData.getXMax() + mData.getBarWidth() / 2f;
    }

    @Override
    protected float[] dataYRange(YAxis.AxisDependency dependency) {
        float[] range = super.dataYRange(dependency);
        range[0] = Math.min(range[0], 0f);
        range[1] = Math.max(range[1], 0f);
        return range;
    }

    @Override
    protected boolean startsAtZero() {
        return true;
    }

    /** Sets bar to the pixel rectangle of an entry. */
    private void barRect(BarEntry entry, YAxis.AxisDependency dependency) {
        YAxis axis = getAxis(dependency);
        float half = mData.getBarWidth() / 2f;
        float base = Math.max(axis.getAxisMinimum(), Math.min(axis.getAxisMaximum(), 0f));
        float y = entry.getY() * getPhaseY();
        bar.set(pixelX(entry.getX() - half), pixelY(Math.max(y, base), dependency),
                pixelX(entry.getX() + half), pixelY(Math.min(y, base), dependency));
    }

    @Override
    protected void drawData(Canvas canvas) {
        fillPaint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : mData.getDataSets()) {
            if (!set.isVisible()) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                if (entry == null) {
                    continue;
                }
                barRect(entry, set.getAxisDependency());
                fillPaint.setColor(set.getColor(i));
                canvas.drawRect(bar, fillPaint);
            }
        }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (IBarDataSet set : mData.getDataSets()) {
            if (!set.isVisible() || !set.isDrawValuesEnabled()) {
                continue;
            }
            textPaint.setTextSize(dp(set.getValueTextSize()));
            textPaint.setColor(set.getValueTextColor());
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                if (entry == null) {
                    continue;
                }
                barRect(entry, set.getAxisDependency());
                if (bar.centerX() < content.left || bar.centerX() > content.right) {
                    continue;
                }
                float y = entry.getY() >= 0f ? bar.top - dp(3) : bar.bottom + dp(3) - fm.ascent;
                canvas.drawText(formatValue(entry.getY()), bar.centerX(), y, textPaint);
            }
        }
    }

    @Override
    protected void drawHighlight(Canvas canvas, Highlight highlight) {
        IBarDataSet set = mData.getDataSetByIndex(highlight.getDataSetIndex());
        BarEntry entry = (BarEntry) getEntryForHighlight(highlight);
        if (set == null || entry == null) {
            return;
        }
        barRect(entry, set.getAxisDependency());
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x78000000);
        canvas.drawRect(bar, fillPaint);
    }
}
