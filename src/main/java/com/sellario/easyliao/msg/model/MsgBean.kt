/*
 * Gson-mapped message record whose fields are all nullable Strings, left null for any key missing
 * from the JSON. Unlike AllMsgBean and LabelBean, it does not implement Serializable, so it cannot
 * be put into a Bundle as a Serializable extra.
 */
package com.sellario.easyliao.msg.model

import com.google.gson.annotations.SerializedName

class MsgBean {
    @SerializedName("assignUserId")
    var assignUserId: String? = null

    @SerializedName("createTime")
    var createTime: String? = null

    @SerializedName("createTimeStr")
    var createTimeStr: String? = null

    @SerializedName("customerName")
    var customerName: String? = null

    @SerializedName("customerPhone")
    var customerPhone: String? = null

    @SerializedName("dataId")
    var dataId: String? = null

    @SerializedName("dataType")
    var dataType: String? = null

    /**
     * expireTime, like createTime, is raw text, so any comparison needs parsing first.
     */
    @SerializedName("expireTime")
    var expireTime: String? = null

    @SerializedName("importance")
    var importance: String? = null

    @SerializedName("messageContent")
    var messageContent: String? = null

    @SerializedName("messageId")
    var messageId: String? = null

    @SerializedName("messageType")
    var messageType: String? = null

    @SerializedName("messageTypeName")
    var messageTypeName: String? = null

    @SerializedName("msgUrl")
    var msgUrl: String? = null

    @SerializedName("status")
    var status: String? = null

    @SerializedName("userId")
    var userId: String? = null
}
