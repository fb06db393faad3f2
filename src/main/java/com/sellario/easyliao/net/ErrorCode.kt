/*
 * Numeric error categories that the network callbacks place in HttpError.code.
 */
package com.sellario.easyliao.net

object ErrorCode {

    val NET_NOT_CONNECTED = 0

    val NET_TIMEOUT = 1

    val PARAM_ERROR = 2

    val ILLEGAL_STATE = 6

    val SERVER_ERROR = 15
    
    val NET_ERROR = 401
}
