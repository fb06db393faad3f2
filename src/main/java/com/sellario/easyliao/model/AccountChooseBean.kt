/*
 * Maps a JSON object holding a session id and a list of per-company user entries through Gson, so
 * each account can be offered for choosing; being Serializable, it can be passed whole.
 */
package com.sellario.easyliao.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AccountChooseBean : Serializable {
    @SerializedName("sessionId")
    var sessionId: String? = null

    /**
     * Stays null when the JSON has no userDetails key, so check it before iterating.
     */
    @SerializedName("userDetails")
    var userDetails: List<UserDetailsBean>? = null

    class UserDetailsBean : Serializable {
        @SerializedName("companyId")
        var companyId: String? = null

        @SerializedName("companyName")
        var companyName: String? = null

        @SerializedName("realName")
        var realName: String? = null

        @SerializedName("userId")
        var userId: String? = null
    }
}
