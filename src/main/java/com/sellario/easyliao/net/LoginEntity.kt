/*
 * Holds the code and payload that LoginNetCallback passes to onSuccess.
 */
package com.sellario.easyliao.net

class LoginEntity<T>(var code: Int, var data: T)
