/*
 * Builds and wraps a dialog with a custom layout, an optional title, an HTML message and up to two
 * buttons. Builder collects text, listeners and flags through chained setters. create() inflates
 * dialog_exit_alert, applies all of these to a new Dialog, sizes its window and returns an
 * ExitAlertDialog that holds that Dialog. The wrapper forwards show, dismiss and the cancel flags
 * to the Dialog, or to its own builder when it was built from a Context. Builder.show() creates
 * the dialog on first use and shows it directly.
 */
package com.sellario.easyliao.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.sellario.easyliao.R

class ExitAlertDialog {
    /**
     * Set only by the Context constructor. While no Dialog exists, the cancel setters record their
     * values here instead.
     */
    private var builder: Builder? = null
    /**
     * Set only by the Dialog constructor, which Builder.create() uses. When the wrapper comes from
     * a Context this stays null, and show(), dismiss() and isShowing do nothing or report false.
     */
    private var mDialog: Dialog? = null

    constructor(context: Context) {
        builder = Builder(context)
    }

    constructor(dialog: Dialog) {
        this.mDialog = dialog
    }

    val isShowing: Boolean
        get() = mDialog != null && mDialog!!.isShowing

    fun show() {
        if (mDialog != null)
            mDialog!!.show()
    }

    /**
     * An existing Dialog takes precedence over the builder. The method returns this so calls can
     * be chained.
     */
    fun setCancelable(cancelable: Boolean): ExitAlertDialog {
        if (mDialog != null)
            mDialog!!.setCancelable(cancelable)
        else if (builder != null)
            builder!!.setCancelable(cancelable)

        return this
    }

    fun setCanceledOnTouchOutside(cancelable: Boolean): ExitAlertDialog {
        if (mDialog != null)
            mDialog!!.setCanceledOnTouchOutside(cancelable)
        else if (builder != null)
            builder!!.setCanceledOnTouchOutside(cancelable)

        return this
    }

    fun dismiss() {
        // Dismissing only while the dialog is showing makes repeated calls harmless.
        if (mDialog != null && mDialog!!.isShowing) {
            mDialog!!.dismiss()
        }
    }

    class Builder(val context: Context) {
        private var titleStr: CharSequence? = null
        private var forceShowTitle: Boolean = false
        private var messageStr: CharSequence? = null
        private var positiveStr: CharSequence? = null
        private var negativeStr: CharSequence? = null
        private var neutralStr: CharSequence? = null
        private var positiveListener: DialogInterface.OnClickListener? = null
        private var negativeListener: DialogInterface.OnClickListener? = null
        private var neutralListener: DialogInterface.OnClickListener? = null
        /**
         * Both cancel flags default to true and are copied onto the Dialog in create().
         */
        private var cancelable = true
        private var cancelListener: DialogInterface.OnCancelListener? = null
        private var dismissListener: DialogInterface.OnDismissListener? = null
        private var onKeyListener: DialogInterface.OnKeyListener? = null
        private var canceledOnTouchOutside = true
        private var onItemClickListener: DialogInterface.OnClickListener? = null
        private var arrayStr: Array<String>? = null
        /**
         * Holds the Dialog from the most recent create(), which Builder.show() reuses instead of
         * building a new one.
         */
        private var mDialog: Dialog? = null

        fun setTitle(titleId: Int): Builder {
            // The resource ID is resolved to text immediately, using the builder's context.
            this.titleStr = context.resources.getString(titleId)
            return this
        }

        fun setTitle(title: CharSequence): Builder {
            this.titleStr = title
            return this
        }

        fun forceShowTitle(show: Boolean): Builder {
            this.forceShowTitle = show
            return this
        }

        fun setMessage(messageId: Int): Builder {
            this.messageStr = context.resources.getString(messageId)
            return this
        }

        /**
         * Set the Dialog message from String
         * @param message
         * @return
         */
        fun setMessage(message: CharSequence): Builder {
            this.messageStr = message
            return this
        }

        /**
         * Set the positive button resource and it's listener
         * @param textId
         * @param listener
         * @return
         */
        fun setPositiveButton(textId: Int, listener: DialogInterface.OnClickListener): Builder {
            this.positiveStr = context.resources.getString(textId)
            this.positiveListener = listener
            return this
        }

        /**
         * Set the positive button text and it's listener
         * @param text
         * @param listener
         * @return
         */
        fun setPositiveButton(text: CharSequence, listener: DialogInterface.OnClickListener): Builder {
            this.positiveStr = text
            this.positiveListener = listener
            return this
        }

        /**
         * Set the negative button resource and it's listener
         * @param textId
         * @param listener
         * @return
         */
        fun setNegativeButton(textId: Int, listener: DialogInterface.OnClickListener): Builder {
            this.negativeStr = context.resources.getString(textId)
            this.negativeListener = listener
            return this
        }

        /**
         * Set the negative button resource and it's listener
         * @param text
         * @param listener
         * @return
         */
        fun setNegativeButton(text: CharSequence, listener: DialogInterface.OnClickListener): Builder {
            this.negativeStr = text
            this.negativeListener = listener
            return this
        }

        /**
         * Set the neutral button resource and it's listener
         * @param textId
         * @param listener
         * @return
         */
        fun setNeutralButton(textId: Int, listener: DialogInterface.OnClickListener): Builder {
            this.neutralStr = context.resources.getString(textId)
            this.neutralListener = listener
            return this
        }

        /**
         * Set the neutral button text and it's listener
         * @param text
         * @param listener
         * @return
         */
        fun setNeutralButton(text: CharSequence, listener: DialogInterface.OnClickListener): Builder {
            this.neutralStr = text
            this.neutralListener = listener
            return this
        }

        /**
         * Sets whether the dialog is cancelable or not.  Default is true.
         * @param cancelable
         */
        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        /**
         * Sets the callback that will be called if the dialog is canceled.
         */
        fun setOnCancelListener(onCancelListener: DialogInterface.OnCancelListener): Builder {
            this.cancelListener = onCancelListener
            return this
        }

        /**
         * Set the callback that will be called when the dail is dismissed for any reason.
         * @param onDismissListener
         * @return
         */
        fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): Builder {
            this.dismissListener = onDismissListener
            return this
        }

        /**
         * Sets the callback that will be called if a key is dispatched to the dialog.
         */
        fun setOnKeyListener(onKeyListener: DialogInterface.OnKeyListener): Builder {
            this.onKeyListener = onKeyListener
            return this
        }

        fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean): Builder {
            this.canceledOnTouchOutside = canceledOnTouchOutside
            return this
        }

        fun setItems(itemsId: Int, listener: DialogInterface.OnClickListener): Builder {
            this.arrayStr = context.resources.getStringArray(itemsId)
            this.onItemClickListener = listener
            return this
        }

        fun setItems(items: Array<String>, listener: DialogInterface.OnClickListener): Builder {
            this.arrayStr = items
            this.onItemClickListener = listener
            return this
        }

        fun create(): ExitAlertDialog {
            // 实例化dialog
            mDialog = Dialog(context, R.style.Theme_ActivityDialogStyle)
            val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_exit_alert, null)

            // Get the Views.
            val title = rootView.findViewById<TextView>(R.id.title_txt)
            val message = rootView.findViewById<TextView>(R.id.message_txt)
            val buttonLayout = rootView.findViewById<LinearLayout>(R.id.button_layout)
            val positiveButton = rootView.findViewById<Button>(R.id.positive_btn)
            val negativeButton = rootView.findViewById<Button>(R.id.negative_btn)

            // The content, the flags and the listeners are all applied before the dialog is ever
            // shown.
            mDialog!!.setContentView(rootView)
            mDialog!!.setCancelable(cancelable)
            mDialog!!.setCanceledOnTouchOutside(canceledOnTouchOutside)

            // Set the listeners
            if (onKeyListener != null)
                mDialog!!.setOnKeyListener(onKeyListener)
            if (cancelListener != null)
                mDialog!!.setOnCancelListener(cancelListener)
            if (dismissListener != null)
                mDialog!!.setOnDismissListener(dismissListener)

            // Set the title
            if (!TextUtils.isEmpty(titleStr)) {
                title.visibility = View.VISIBLE
                title.text = titleStr
            }
            if (!TextUtils.isEmpty(messageStr)) {
                message.visibility = View.VISIBLE
                // HTML parsing folds plain newlines into spaces, so each "\n" becomes <br/> first.
                // For example, "a\nb" renders on two lines, and any other markup in the message is
                // interpreted as HTML.
                message.text = Html.fromHtml(messageStr.toString().replace("\n".toRegex(), "<br/>"))
            }

            // Set the button
            //
            // 中性按钮优先占用positive的位置，positive已有时再占用negative的位置
            if (!TextUtils.isEmpty(neutralStr)) {
                if (TextUtils.isEmpty(positiveStr)) {
                    positiveStr = neutralStr
                    positiveListener = neutralListener
                } else if (TextUtils.isEmpty(negativeStr)) {
                    negativeStr = neutralStr
                    negativeListener = neutralListener
                }
            }

            if (!TextUtils.isEmpty(positiveStr)) {
                // The button row appears when either button has text, and each button becomes
                // visible only for its own text.
                buttonLayout.visibility = View.VISIBLE

                positiveButton.text = positiveStr
                positiveButton.visibility = View.VISIBLE
                positiveButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // This button dismisses the dialog before calling its listener, which
                        // receives which = 0. A neutral listener moved into this slot is called
                        // the same way.
                        mDialog!!.dismiss()
                        if (positiveListener != null)
                            positiveListener!!.onClick(mDialog, 0)
                    }
                })
            }

            if (!TextUtils.isEmpty(negativeStr)) {
                buttonLayout.visibility = View.VISIBLE

                negativeButton.text = negativeStr
                negativeButton.visibility = View.VISIBLE
                negativeButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The listener receives which = 1. When a listener is set, the dialog is
                        // not dismissed here, so that listener must close it itself.
                        if (negativeListener != null)
                            negativeListener!!.onClick(mDialog, 1)
                        else
                            mDialog!!.dismiss()
                    }
                })
            }

            val window = mDialog!!.window
            val lp = window!!.attributes
            val outMetrics = context.resources.displayMetrics
            var width = outMetrics.widthPixels
            val height = outMetrics.heightPixels
            // Basing the width on the shorter screen side keeps it the same in portrait and
            // landscape. For example, a 1080x1920 screen gives 1080 * 0.8 = 864 px.
            val widthPx = Math.min(width, height)

            lp.width = (widthPx * 0.8).toInt()
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            // Writing the modified attributes back to the window is what applies the new size.
            window.attributes = lp

            return ExitAlertDialog(mDialog!!)
        }

        fun show() {
            // The Dialog is created only on the first show(), so later calls reuse it with the
            // settings from that first create().
            if (mDialog == null) {
                create()
            }
            if (mDialog != null)
                // show() throws BadTokenException when the window token is no longer valid, for
                // example after the host activity has finished. The exception is only printed, so
                // the call returns without crashing.
                try {
                    mDialog!!.show()
                } catch (e: WindowManager.BadTokenException) {
                    e.printStackTrace()
                }

        }
    }

}
