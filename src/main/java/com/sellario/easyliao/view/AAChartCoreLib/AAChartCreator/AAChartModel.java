package com.sellario.easyliao.view.AAChartCoreLib.AAChartCreator;

/**
 * Options of a chart drawn by AAChartView, set fluently.
 */
public class AAChartModel {

    String chartType;
    boolean tooltipCrosshairs;
    String title;
    String backgroundColor;
    boolean dataLabelsEnabled;
    boolean legendEnabled;
    String[] colorsTheme;
    AASeriesElement[] series;

    public AAChartModel chartType(String chartType) {
        this.chartType = chartType;
        return this;
    }

    public AAChartModel tooltipCrosshairs(Boolean tooltipCrosshairs) {
        this.tooltipCrosshairs = tooltipCrosshairs;
        return this;
    }

    public AAChartModel title(String title) {
        this.title = title;
        return this;
    }

    /** "#RRGGBB" */
    public AAChartModel backgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    /** true writes each value on the chart. */
    public AAChartModel dataLabelsEnabled(Boolean dataLabelsEnabled) {
        this.dataLabelsEnabled = dataLabelsEnabled;
        return this;
    }

    /** true lists the colours and their labels under the chart. */
    public AAChartModel legendEnabled(Boolean legendEnabled) {
        this.legendEnabled = legendEnabled;
        return this;
    }

    /** Colours ("#RRGGBB") used in turn for the points. */
    public AAChartModel colorsTheme(String[] colorsTheme) {
        this.colorsTheme = colorsTheme;
        return this;
    }

    public AAChartModel series(AASeriesElement[] series) {
        this.series = series;
        return this;
    }
}
