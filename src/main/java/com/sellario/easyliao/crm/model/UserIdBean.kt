/*
 * Gson model holding a mutable list of user id strings, null by default.
 */
package com.sellario.easyliao.crm.model

import com.google.gson.annotations.SerializedName

class UserIdBean {
    @SerializedName("userIds")
    var userIds: MutableList<String>? = null
}
