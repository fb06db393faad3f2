/*
 * Gson-mapped record of one named value, with its value type and two further values, all kept as
 * strings exactly as the JSON key names in SerializedName give them.
 */
package com.sellario.easyliao.crm.model;

import com.google.gson.annotations.SerializedName;

public class DataInfo {

    @SerializedName("hbValue")
    private String hbValue;
    @SerializedName("name")
    private String name;
    @SerializedName("tbValue")
    private String tbValue;
    /**
     * Kept as a String, so Gson stores a JSON number such as 12.5 as the text "12.5"; null when
     * the key is absent.
     */
    @SerializedName("value")
    private String value;
    @SerializedName("valueType")
    private String valueType;

    public String getHbValue() {
        return hbValue;
    }

    public void setHbValue(String hbValue) {
        this.hbValue = hbValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTbValue() {
        return tbValue;
    }

    public void setTbValue(String tbValue) {
        this.tbValue = tbValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    @Override
    public String toString() {
        // Unlike the other fields, value is printed without quotes.
        return "DataInfo{" +
                "hbValue='" + hbValue + '\'' +
                ", name='" + name + '\'' +
                ", tbValue='" + tbValue + '\'' +
                ", value=" + value +
                ", valueType='" + valueType + '\'' +
                '}';
    }
}
