package com.sellario.easyliao.crm.model;

import com.google.gson.annotations.SerializedName;

/**
 * One slice of a pie chart or one layer of a funnel. value is a number sent as a string.
 */
public class PieFunnelBean {

    @SerializedName("label")
    private String label;
    @SerializedName("value")
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
