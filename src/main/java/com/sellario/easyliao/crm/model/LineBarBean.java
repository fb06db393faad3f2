package com.sellario.easyliao.crm.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Data of a line or bar chart: the x labels and, in the first yAxis entry, one child per series
 * with its values in x order.
 */
public class LineBarBean {

    @SerializedName("xAxis")
    private List<String> xAxis;
    @SerializedName("yAxis")
    private List<YAxisBean> yAxis;

    public List<String> getXAxis() {
        return xAxis;
    }

    public List<YAxisBean> getYAxis() {
        return yAxis;
    }

    public static class YAxisBean {

        @SerializedName("children")
        private List<ChildrenBean> children;

        public List<ChildrenBean> getChildren() {
            return children;
        }
    }

    /** One series: its name and one value per x label. */
    public static class ChildrenBean {

        @SerializedName("name")
        private String name;
        @SerializedName("arr")
        private List<Float> arr;

        public String getName() {
            return name;
        }

        public List<Float> getArr() {
            return arr;
        }
    }
}
