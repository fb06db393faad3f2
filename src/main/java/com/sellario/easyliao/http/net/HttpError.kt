/*
 * Throwable that carries a numeric code, such as an ErrorCode value, with its message and an
 * optional cause.
 */
package com.sellario.easyliao.http.net

class HttpError(val code: Int, msg: String, cause: Throwable?) : Throwable(msg, cause)
