/*
 * Gson-mapped model of one board payload: a board id, a default chart name, a view name, a set of
 * chart-kind flags and a list of chart entries. Gson fills the outer fields from the keys named in
 * SerializedName, builds a ChartNameBean from the nested "chartName" object and one DataBeanX per
 * element of the "data" array. Nothing here checks or links the pieces, so any key missing from
 * the JSON leaves its field null, or false for the flags.
 */
package com.sellario.easyliao.crm.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CRMDataBean {

    @SerializedName("boardId")
    private String boardId;

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    /**
     * Plain text; no code in this class ties it to a DataBeanX entry or to a ChartNameBean flag.
     */
    @SerializedName("defaultChart")
    private String defaultChart;
    @SerializedName("viewName")
    private String viewName;
    @SerializedName("chartName")
    private ChartNameBean chartName;
    /**
     * Null when the "data" key is absent, but an empty list when the JSON holds [].
     */
    @SerializedName("data")
    private List<DataBeanX> data;

    public String getDefaultChart() {
        return defaultChart;
    }

    public void setDefaultChart(String defaultChart) {
        this.defaultChart = defaultChart;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public ChartNameBean getChartName() {
        return chartName;
    }

    public void setChartName(ChartNameBean chartName) {
        this.chartName = chartName;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by this bean.
     */
    public List<DataBeanX> getData() {
        return data;
    }

    public void setData(List<DataBeanX> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CRMDataBean{" +
                "defaultChart='" + defaultChart + '\'' +
                ", viewName='" + viewName + '\'' +
                ", chartName=" + chartName +
                ", data=" + data +
                '}';
    }

    /**
     * Six independent flags read from JSON booleans; Gson builds it through the implicit
     * no-argument constructor, so a flag whose key is absent stays false.
     */
    public static class ChartNameBean {

        @SerializedName("num")
        private boolean num;
        @SerializedName("bar")
        private boolean bar;
        @SerializedName("line")
        private boolean line;
        @SerializedName("pie")
        private boolean pie;
        @SerializedName("table")
        private boolean table;
        @SerializedName("funnel")
        private boolean funnel;

        public boolean isNum() {
            return num;
        }

        public void setNum(boolean num) {
            this.num = num;
        }

        public boolean isBar() {
            return bar;
        }

        public void setBar(boolean bar) {
            this.bar = bar;
        }

        public boolean isLine() {
            return line;
        }

        public void setLine(boolean line) {
            this.line = line;
        }

        public boolean isPie() {
            return pie;
        }

        public void setPie(boolean pie) {
            this.pie = pie;
        }

        public boolean isTable() {
            return table;
        }

        public void setTable(boolean table) {
            this.table = table;
        }

        public boolean isFunnel() {
            return funnel;
        }

        public void setFunnel(boolean funnel) {
            this.funnel = funnel;
        }

        @Override
        public String toString() {
            return "ChartNameBean{" +
                    "bar=" + bar +
                    ", funnel=" + funnel +
                    ", line=" + line +
                    ", num=" + num +
                    ", pie=" + pie +
                    ", table=" + table +
                    '}';
        }
    }

    /**
     * One element of the "data" array: whether it is the default entry, its chart type string, and
     * an untyped payload.
     */
    public static class DataBeanX {

        /**
         * "default" is a reserved word in Java, so the field takes another name and SerializedName
         * maps the JSON key onto it.
         */
        @SerializedName("default")
        private boolean defaultX;
        @SerializedName("chartType")
        private String chartType;
        /**
         * Declared as Object, so Gson fills it with maps, lists, strings, booleans or doubles; a
         * JSON 3 arrives as Double 3.0, and callers must cast by shape.
         */
        @SerializedName("data")
        private Object data;

        public boolean isDefaultX() {
            return defaultX;
        }

        public void setDefaultX(boolean defaultX) {
            this.defaultX = defaultX;
        }

        public String getChartType() {
            return chartType;
        }

        public void setChartType(String chartType) {
            this.chartType = chartType;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "DataBeanX{" +
                    "defaultX=" + defaultX +
                    ", chartType='" + chartType + '\'' +
                    ", data=" + data +
                    '}';
        }
    }
}
