package com.sellario.easyliao.crm.model;

import com.google.gson.annotations.SerializedName;

/**
 * One bar value of a single-series bar chart.
 */
public class ArrBean {

    @SerializedName("value")
    private Number value;

    public Number getValue() {
        return value;
    }
}
