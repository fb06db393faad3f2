/*
 * Pairs a display name with an integer type code, both required at construction.
 */
package com.sellario.easyliao.model

class MeFunctionBean {
     var name:String=""
     var type:Int=0
     constructor(name: String, type: Int) {
          this.name=name
          this.type=type
     }
}
