package com.sellario.easyliao.crm.model

/**
 * One crumb of the department navigation: ranked is its depth (0 = the root), position the index
 * of the department in the list one level up, name the text shown.
 */
class TableInfo(var ranked: Int, var position: Int, var name: String?)
