/*
 * Serializable Gson record that links an id and a state to a user and a device; each field is a
 * nullable String.
 */
package com.sellario.easyliao.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class NoticeBean : Serializable {
    @SerializedName("deviceId")
    var deviceId: String? = null

    @SerializedName("id")
    var id: String? = null

    @SerializedName("state")
    var state: String? = null

    @SerializedName("userId")
    var userId: String? = null
}
