package com.sellario.easyliao.my.model

/**
 * 响应体
 */
class PassWordBean(var data : String)
