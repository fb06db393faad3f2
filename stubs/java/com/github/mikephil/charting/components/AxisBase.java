/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which Maven Central does not
 * serve. A small stand-in with only the members the app calls (BarChartManager, the chart views
 * of MyChartAdapter) and those its pie and line chart managers need, written from the app's
 * call sites.
 * Settings of an axis (range, labels, grid, axis line, limit lines) and the label values the
 * chart computes from them.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {

    private boolean drawGridLines = true;
    private int gridColor = Color.rgb(220, 220, 220);
    private float gridLineWidth = 1f;
    private float[] gridDash;
    private float gridDashPhase;
    private boolean drawAxisLine = true;
    private int axisLineColor = Color.GRAY;
    private float axisLineWidth = 1f;
    private boolean drawLabels = true;
    private boolean customMinimum;
    private boolean customMaximum;
    private float axisMinimum;
    private float axisMaximum;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private int labelCount = 6;
    private boolean forceLabels;
    private boolean centerAxisLabels;
    private IAxisValueFormatter valueFormatter;
    private final List<LimitLine> limitLines = new ArrayList<>();

    /** Label values from the last computeLabels(). */
    private float[] labelValues = new float[0];
    private int decimals;

    private final IAxisValueFormatter defaultFormatter = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            StringBuilder pattern = new StringBuilder("###,###,###,##0");
            if (decimals > 0) {
                pattern.append('.');
                for (int i = 0; i < decimals; i++) {
                    pattern.append('0');
                }
            }
            return new DecimalFormat(pattern.toString()).format(value);
        }
    };

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    /** Grid line width in dp. */
    public void setGridLineWidth(float width) {
        gridLineWidth = width;
    }

    public float getGridLineWidth() {
        return gridLineWidth;
    }

    /** Draws the grid lines dashed: dashes of lineLength dp, gaps of spaceLength dp. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new float[] {lineLength, spaceLength};
        gridDashPhase = phase;
    }

    public void disableGridDashedLine() {
        gridDash = null;
    }

    /** Dash and gap lengths of the grid in dp, or null for solid lines. */
    public float[] getGridDashLengths() {
        return gridDash;
    }

    public float getGridDashPhase() {
        return gridDashPhase;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    /** Axis line width in dp. */
    public void setAxisLineWidth(float width) {
        axisLineWidth = width;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    /** Fixes the lower end of the axis; otherwise it follows the data. */
    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
    }

    /** Fixes the upper end of the axis; otherwise it follows the data. */
    public void setAxisMaximum(float max) {
        customMaximum = true;
        axisMaximum = max;
    }

    public void resetAxisMinimum() {
        customMinimum = false;
    }

    public void resetAxisMaximum() {
        customMaximum = false;
    }

    public boolean isAxisMinCustom() {
        return customMinimum;
    }

    public boolean isAxisMaxCustom() {
        return customMaximum;
    }

    /** The lower end of the axis (the fixed one, or the one computed from the data). */
    public float getAxisMinimum() {
        return axisMinimum;
    }

    /** The upper end of the axis (the fixed one, or the one computed from the data). */
    public float getAxisMaximum() {
        return axisMaximum;
    }

    /** Smallest step between two labels; also turns the limit on. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    /** About how many labels to show (2 to 25). */
    public void setLabelCount(int count) {
        labelCount = Math.max(2, Math.min(25, count));
        forceLabels = false;
    }

    /** force true shows exactly count labels, evenly spread from minimum to maximum. */
    public void setLabelCount(int count, boolean force) {
        setLabelCount(count);
        forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    /** true moves each label half a step, between two label values. */
    public void setCenterAxisLabels(boolean enabled) {
        centerAxisLabels = enabled;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return centerAxisLabels;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The formatter set, or a plain number format with as many decimals as the label step needs. */
    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter != null ? valueFormatter : defaultFormatter;
    }

    public void addLimitLine(LimitLine limitLine) {
        limitLines.add(limitLine);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    /**
     * Sets the range of the axis from the data's range (used by the chart): fixed ends stay, the
     * others follow the data with the given share of extra room below and above.
     */
    public void calculate(float dataMin, float dataMax, float spaceBottom, float spaceTop) {
        float min = customMinimum ? axisMinimum : dataMin;
        float max = customMaximum ? axisMaximum : dataMax;
        float range = Math.abs(max - min);
        if (range == 0f) {
            if (!customMaximum) {
                max += 1f;
            }
            if (!customMinimum) {
                min -= 1f;
            }
            range = Math.abs(max - min);
        }
        if (!customMinimum) {
            min -= range * spaceBottom;
        }
        if (!customMaximum) {
            max += range * spaceTop;
        }
        axisMinimum = min;
        axisMaximum = max;
    }

    /** Computes the label values of the current range (used by the chart) and returns them. */
    public float[] computeLabels() {
        float min = axisMinimum;
        float max = axisMaximum;
        float range = Math.abs(max - min);
        if (labelCount <= 0 || range <= 0f || Float.isInfinite(range) || Float.isNaN(range)) {
            labelValues = new float[0];
            return labelValues;
        }
        float step;
        if (forceLabels) {
            step = range / (labelCount - 1);
            labelValues = new float[labelCount];
            for (int i = 0; i < labelCount; i++) {
                labelValues[i] = min + i * step;
            }
        } else {
            step = niceStep(range / labelCount);
            if (granularityEnabled && step < granularity) {
                step = granularity;
            }
            double first = Math.ceil(min / step) * step;
            if (centerAxisLabels) {
                first -= step;
            }
            double last = Math.floor(max / step) * step;
            List<Float> values = new ArrayList<>();
            for (double v = first; v <= last + step * 1e-3 && values.size() < 100; v += step) {
                values.add((float) (Math.abs(v) < step * 1e-6 ? 0d : v));
            }
            labelValues = new float[values.size()];
            for (int i = 0; i < labelValues.length; i++) {
                labelValues[i] = values.get(i);
            }
        }
        if (centerAxisLabels) {
            for (int i = 0; i < labelValues.length; i++) {
                labelValues[i] += step / 2f;
            }
        }
        decimals = step >= 1f || step <= 0f ? 0 : (int) Math.ceil(-Math.log10(step));
        return labelValues;
    }

    /** The label values from the last computeLabels(). */
    public float[] getLabelValues() {
        return labelValues;
    }

    /** The text of a label value. */
    public String getFormattedLabel(float value) {
        String text = getValueFormatter().getFormattedValue(value, this);
        return text != null ? text : "";
    }

    /** The longest label text, for sizing the room beside the chart. */
    public String getLongestLabel() {
        String longest = "";
        for (float value : labelValues) {
            String text = getFormattedLabel(value);
            if (text.length() > longest.length()) {
                longest = text;
            }
        }
        return longest;
    }

    /** 1, 2 or 5 times a power of ten, at least raw. */
    private static float niceStep(float raw) {
        if (raw <= 0f) {
            return 1f;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double residual = raw / magnitude;
        double nice;
        if (residual <= 1d) {
            nice = 1d;
        } else if (residual <= 2d) {
            nice = 2d;
        } else if (residual <= 5d) {
            nice = 5d;
        } else {
            nice = 10d;
        }
        return (float) (nice * magnitude);
    }
}
