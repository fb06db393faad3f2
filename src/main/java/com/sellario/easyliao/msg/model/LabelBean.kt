/*
 * Gson-mapped label record whose fields, count included, are nullable Strings. It is Serializable,
 * so it can travel in a Bundle.
 */
package com.sellario.easyliao.msg.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class LabelBean : Serializable {
    @SerializedName("chatId")
    var chatId: String? = null

    @SerializedName("count")
    var count: String? = null

    @SerializedName("createTime")
    var createTime: String? = null

    @SerializedName("id")
    var id: String? = null

    @SerializedName("name")
    var name: String? = null
}
