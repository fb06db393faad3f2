/*
 * Gson envelope for API replies: status code, typed payload and message, each mapped by its JSON
 * key.
 */
package com.sellario.easyliao.net

import com.google.gson.annotations.SerializedName

class BaseEntity<T> {
   
    @SerializedName("code")
    var code: Int? = -1
    
    @SerializedName("data")
    var data: T? = null
    
    @SerializedName("msg")
    var msg: String? = null
    
}
