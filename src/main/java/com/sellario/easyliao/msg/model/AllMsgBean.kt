/*
 * Holds one entry of the message list as parsed by Gson, with each field mapped to the JSON key
 * named in its @SerializedName. Every field is a nullable String, so counts, flags and times
 * arrive as text and stay null when the key is absent. Because it is Serializable, an instance can
 * be put into a Bundle or an Intent extra.
 */
package com.sellario.easyliao.msg.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AllMsgBean : Serializable {
    @SerializedName("channel")
    var channel: String? = null

    @SerializedName("closeTime")
    var closeTime: String? = null

    @SerializedName("closeType")
    var closeType: String? = null

    /**
     * createTime and createTimeStr are separate keys, and both are kept exactly as received.
     */
    @SerializedName("createTime")
    var createTime: String? = null

    @SerializedName("createTimeStr")
    var createTimeStr: String? = null

    @SerializedName("dataId")
    var dataId: String? = null

    @SerializedName("frequent")
    var frequent: String? = null

    @SerializedName("gray")
    var gray: String? = null

    @SerializedName("hasPhone")
    var hasPhone: String? = null

    @SerializedName("isRead")
    var isRead: String? = null

    @SerializedName("isSuccess")
    var isSuccess: String? = null

    @SerializedName("messageContent")
    var messageContent: String? = null

    @SerializedName("messageId")
    var messageId: String? = null

    @SerializedName("messageTypeName")
    var messageTypeName: String? = null

    @SerializedName("msgType")
    var msgType: String? = null

    @SerializedName("serverNum")
    var serverNum: String? = null

    @SerializedName("serverType")
    var serverType: String? = null

    @SerializedName("top")
    var top: String? = null

    /**
     * This count is text, not a number. Callers must parse it and handle null or non-numeric
     * values.
     */
    @SerializedName("unReadNum")
    var unReadNum: String? = null

    @SerializedName("visitorId")
    var visitorId: String? = null

    @SerializedName("visitorLoginWay")
    var visitorLoginWay: String? = null

    @SerializedName("visitorNum")
    var visitorNum: String? = null

    @SerializedName("visitorStaticId")
    var visitorStaticId: String? = null
}
