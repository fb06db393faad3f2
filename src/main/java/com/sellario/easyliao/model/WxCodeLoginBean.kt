package com.sellario.easyliao.model

/**
 * Holds an Int code and an access_token string, both required.
 */
class WxCodeLoginBean(var code:Int, var access_token:String) {
}
