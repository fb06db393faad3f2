/*
 * Gson model of clue and customer counts, both kept as nullable strings.
 */
package com.sellario.easyliao.crm.model

import com.google.gson.annotations.SerializedName

class UserLoginBean {
    @SerializedName("clueCount")
    var clueCount: String? = null
    @SerializedName("customerCount")
    var customerCount: String? = null
}
