/*
 * Throwable that carries one of the ErrorCode values along with its message and optional cause.
 */
package com.sellario.easyliao.net

class HttpError(val code: Int,msg: String,cause: Throwable?): Throwable(msg,cause){
}
