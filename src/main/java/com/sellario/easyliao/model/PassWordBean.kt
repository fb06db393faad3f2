/*
 * Wraps one mutable String in data, which must be given when the object is built.
 */
package com.sellario.easyliao.model

class PassWordBean(var data :String)
