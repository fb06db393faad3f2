/*
 * Dismisses whichever dialog was clicked; being stateless, one object serves every dialog.
 */
package com.sellario.easyliao.my.activity

import android.content.DialogInterface

object CancelDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
