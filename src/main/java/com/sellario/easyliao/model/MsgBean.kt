/*
 * Gson mapping of one message record. Every field is a nullable String, including createTime,
 * importance and status, so callers must parse or compare them as text. Any field stays null when
 * its JSON key is missing.
 */
package com.sellario.easyliao.model

import com.google.gson.annotations.SerializedName

class MsgBean{
    @SerializedName("createTime")
    var createTime: String? = null

    @SerializedName("dataId")
    var dataId: String? = null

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

    @SerializedName("status")
    var status: String? = null

    @SerializedName("userId")
    var userId: String? = null
}
