/*
 * Click listener that does nothing; loginByWx puts it on the password field.
 */
package com.sellario.easyliao.activity

import android.view.View

object LoginByWxNoOpClickListener : View.OnClickListener {
    override fun onClick(view: View?) {

    }

}
