/*
 * Gson mapping of clue and customer counts, both kept as nullable Strings rather than numbers.
 */
package com.sellario.easyliao.model

import com.google.gson.annotations.SerializedName

class UserLoginBean {
    @SerializedName("clueCount")
    var clueCount: String? = null


    @SerializedName("customerCount")
    var customerCount: String? = null
}
