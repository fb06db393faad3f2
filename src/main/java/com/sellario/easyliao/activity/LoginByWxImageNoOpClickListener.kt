/*
 * Click listener that does nothing; loginByWxImage puts it on the password field.
 */
package com.sellario.easyliao.activity

import android.view.View

object LoginByWxImageNoOpClickListener : View.OnClickListener {
    override fun onClick(view: View?) {

    }

}
