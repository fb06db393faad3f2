/*
 * Holds one notice record parsed by Gson, mapping the JSON keys state, type, id, deviceId and
 * userId onto nullable strings. It is Serializable, so it can be put into an Intent or Bundle.
 */
package com.sellario.easyliao.my.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class NoticeBean : Serializable{
    /**
     * state
     */
    @SerializedName("state")
    var state: String? = null
    /**
     * type
     */
    @SerializedName("type")
    var type: String? = null
    /**
     * id
     */
    @SerializedName("id")
    var id: String? = null
    /**
     * deviceId
     */
    @SerializedName("deviceId")
    var deviceId: String? = null
    /**
     * userId
     */
    @SerializedName("userId")
    var userId: String? = null
}
