/*
 * Result handed to LoginNetCallback.onSuccess, pairing the accepted response code with its data.
 */
package com.sellario.easyliao.http.net

class LoginEntity<T>(var code: Int,var data:T?)
