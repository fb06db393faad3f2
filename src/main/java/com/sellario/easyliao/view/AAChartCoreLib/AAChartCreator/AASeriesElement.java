package com.sellario.easyliao.view.AAChartCoreLib.AAChartCreator;

/**
 * One series of an AAChartModel: a name and its points. A point is a number or a
 * [label, number] pair (a List or an array).
 */
public class AASeriesElement {

    String name;
    Object[] data;

    public AASeriesElement name(String name) {
        this.name = name;
        return this;
    }

    public AASeriesElement data(Object[] data) {
        this.data = data;
        return this;
    }
}
