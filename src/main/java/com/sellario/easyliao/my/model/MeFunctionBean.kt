package com.sellario.easyliao.my.model

/**
 * 功能实体类
 */
class MeFunctionBean(var name: String, var type: Int)
