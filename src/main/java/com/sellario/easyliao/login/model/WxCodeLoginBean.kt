/*
 * Plain holder of a numeric code, access token and session id.
 */
package com.sellario.easyliao.login.model

class WxCodeLoginBean (
    var code:Int,
    var access_token:String,
    var sessionId:String
)
