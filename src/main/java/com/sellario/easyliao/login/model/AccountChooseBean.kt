/*
 * Gson model of a response carrying a session id and the accounts a user can choose from. It is
 * Serializable so it can be passed in Intent extras, and fields stay null when their JSON keys are
 * absent.
 */
package com.sellario.easyliao.login.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AccountChooseBean:Serializable {

    @SerializedName("sessionId")
    var sessionId: String? = null

    @SerializedName("userDetails")
    var userDetails: MutableList<UserDetailsBean>? = null

    /**
     * One selectable account; the adapter shows its realName, companyId and companyName, but not
     * userId.
     */
    class UserDetailsBean:Serializable {

        @SerializedName("companyName")
        var companyName: String? = null

        @SerializedName("realName")
        var realName: String? = null

        @SerializedName("userId")
        var userId: String? = null

        @SerializedName("companyId")
        var companyId:String? = null
    }
}
