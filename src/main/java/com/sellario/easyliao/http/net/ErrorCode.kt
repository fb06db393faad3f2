/*
 * Numeric codes that the callbacks put into HttpError to tell connectivity, timeout, parameter,
 * state, server and token failures apart.
 */
package com.sellario.easyliao.http.net

object ErrorCode {
    val NET_NOT_CONNECTED = 0//网络未处于连接状态
    val NET_TIMEOUT = 1
    val PARAM_ERROR = 2
    val ILLEGAL_STATE = 6
    val SERVER_ERROR = 15
    val TOKEN_ERROR = 401//token失效未认证
}
