/*
 * Serializable Gson model of a titled group of reply entries; list stays null when the key is
 * missing.
 */
package com.sellario.easyliao.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class QaBean:Serializable {

    @SerializedName("title")
    var title: String? = null

    @SerializedName("list")
    var list: MutableList<IMQaBean>? = null

    /**
     * Each entry carries only a reply string.
     */
    class IMQaBean:Serializable {
        @SerializedName("reply")
        var reply: String? = null
    }
}
