package com.sellario.easyliao.utils

import android.app.Activity
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.bumptech.glide.Glide
import java.util.WeakHashMap
import java.util.concurrent.Executors
import java.util.regex.Pattern

/**
 * Shows HTML in a TextView. Text without tags is shown as it is (line breaks kept). HTML is shown
 * at once without its images, and again with them once the remote <img> sources have been
 * fetched on a worker thread. A TextView that was given other content in the meantime (a recycled
 * list row) is left alone.
 */
object HtmlFromUtils {

    private val TAG_PATTERN = Pattern.compile("<[a-zA-Z/!][^>]*>")
    private val IMG_PATTERN = Pattern.compile("<img\\s", Pattern.CASE_INSENSITIVE)
    private val executor = Executors.newFixedThreadPool(2, NameThreadFactory("HtmlFromUtils"))
    private val latest = WeakHashMap<TextView, String>()

    @JvmStatic
    fun setTextFromHtml(activity: Activity, textView: TextView, html: String) {
        synchronized(latest) { latest[textView] = html }
        if (!TAG_PATTERN.matcher(html).find()) {
            textView.text = html
            return
        }
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = fromHtml(html, null)
        if (!IMG_PATTERN.matcher(html).find()) return

        val appContext = activity.applicationContext
        val maxWidth = if (textView.width > 0) textView.width else DensityUtil.getWidthInPx() * 2 / 3
        executor.execute {
            val getter = Html.ImageGetter { source -> loadImage(appContext, source, maxWidth) }
            val spanned = fromHtml(html, getter)
            activity.runOnUiThread {
                val current = synchronized(latest) { latest[textView] }
                if (!activity.isFinishing && current == html) {
                    textView.text = spanned
                }
            }
        }
    }

    private fun loadImage(context: android.content.Context, source: String?, maxWidth: Int): Drawable? {
        if (source.isNullOrEmpty()) return null
        return try {
            val drawable = Glide.with(context).load(source).submit().get()
            var width = drawable.intrinsicWidth
            var height = drawable.intrinsicHeight
            if (width <= 0 || height <= 0) {
                width = maxWidth
                height = maxWidth
            } else if (width > maxWidth) {
                height = height * maxWidth / width
                width = maxWidth
            }
            drawable.setBounds(0, 0, width, height)
            drawable
        } catch (e: Exception) {
            null
        }
    }

    @Suppress("DEPRECATION")
    private fun fromHtml(html: String, getter: Html.ImageGetter?): Spanned {
        return Html.fromHtml(html, getter, null)
    }
}
