/*
 * Full-screen photo browser: skipTo packs a start position, style, selected paths and photo list
 * into the Intent, and initView reads them back and builds a ViewPager whose adapter shows one
 * zoomable PhotoView per photo. When the style is positive, a check box adds or removes the
 * current photo's path in selectedList, up to PhotoPickerActivity.DEFAULT_NUM entries. The title
 * shows "n / total" and follows page changes. Tapping a photo toggles the title bar and the
 * background colour, and the back icon sends a synthetic Back key from a worker thread.
 */
package com.sellario.easyliao.view.photo

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Instrumentation
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.utils.JudgeUtil
import com.sellario.easyliao.utils.NameThreadFactory
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.photo.photoview.PhotoView
import kotlinx.android.synthetic.main.photopicker_big_photo.*

import java.util.ArrayList
import java.util.concurrent.ScheduledThreadPoolExecutor

class BigPhotoActivity : BaseActivity() {

     /**
      * Left public because the inner adapter and the page callbacks read photos and
      * currentPosition.
      */
     var photos: ArrayList<Photo>?=null
    private var selectedList: ArrayList<String>?=null
    private var currentStyle: Int = 0
     var currentPosition: Int = 0
    private val TAG = "BigPhotoActivity"

    /**
     * A single worker thread, used only to post the Back key off the main thread.
     */
    private var executor :ScheduledThreadPoolExecutor ?= null

    /**
     * Must run before the adapter is set, since getCount and instantiateItem read photos.
     */
    private fun initParameter() {
        executor = ScheduledThreadPoolExecutor(1, NameThreadFactory(TAG))
        currentPosition = intent.getIntExtra("POSITION", 0)
        currentStyle = intent.getIntExtra("STYLE", 0)
        selectedList = intent.getStringArrayListExtra("SELECTED_LIST")
        photos = intent.getParcelableArrayListExtra("LIST")
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        initParameter()
        iv_back.setOnClickListener { back() }
        // The 10 dp page gap is converted to pixels, e.g. density 3 gives 30 px.
        viewPager.pageMargin = (resources.displayMetrics.density * 10).toInt()
        viewPager.adapter = ImageBrowseAdapter(this)
        viewPager.currentItem = currentPosition
        // Keeps one page on each side alive, so at most three PhotoViews exist at a time and
        // destroyItem removes the rest.
        viewPager.offscreenPageLimit = 1
        iv_check.visibility = if (currentStyle > 0) View.VISIBLE else View.GONE
        // Sets the initial check state for the starting page; onPageSelected repeats this for
        // every later page.
        iv_check.isChecked = selectedList != null && selectedList!!.size > 0 && selectedList!!.contains(photos!![viewPager.currentItem].path)
        iv_check.setOnClickListener {
            val path = photos!![viewPager.currentItem].path
            if (selectedList!!.contains(path)) {
                selectedList!!.remove(path)
                iv_check.isChecked = false
            } else {
                // When the list is already at the limit, the new path is refused with a toast and
                // the box stays unchecked.
                if (selectedList!!.size >= PhotoPickerActivity.DEFAULT_NUM) {
                    val warning = resources.getString(R.string.msg_maxi_capacity)
                    MyToast.showText(warning)
                    return@setOnClickListener
                }
                selectedList!!.add(path!!)
                iv_check.isChecked = true
            }
        }
        // Positions are shown from 1, e.g. index 0 of five photos reads "1 / 5".
        tv_title.text = String.format("%d / %d", currentPosition + 1, if (photos != null) photos!!.size else 0)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                tv_title.text = String.format("%d / %d", position + 1, if (photos != null) photos!!.size else 0)
                val path = photos!![position].path
                iv_check.isChecked = selectedList != null && selectedList!!.size > 0 && selectedList!!.contains(path)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
        })
    }

    /**
     * hidden is true when the bar was visible before the call: the bar is then hidden, the pager
     * turns black and is brought forward; otherwise the bar returns on a white background and on
     * top.
     */
    fun showTitle() {
        val hidden = cl_title.visibility == View.VISIBLE
        cl_title.visibility = if (hidden) View.GONE else View.VISIBLE
        viewPager.setBackgroundColor(ContextCompat.getColor(this, if (hidden) R.color.common_black else R.color.common_white))
        if (hidden) viewPager.bringToFront() else cl_title.bringToFront()
    }

    override fun getTAG(): String {
        return TAG
    }

    override fun getLayoutId(): Int {
        return R.layout.photopicker_big_photo
    }

    /**
     * Instrumentation.sendKeyDownUpSync blocks until the event is handled and cannot be called on
     * the main thread, so the key is sent from the executor.
     */
    private fun back() {
        class KeyDown: Runnable {
            override fun run() {
                try {
                    // Skips injecting a key once the activity has already begun finishing.
                    if (this@BigPhotoActivity.isFinishing) return
                    Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK)
                } catch (e: SecurityException) {
                    e.printStackTrace()
                }
            }
        }
       executor!!.execute(KeyDown())
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentStyle > 0) {
                if (selectedList != null && selectedList!!.size > 0) {
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        JudgeUtil.fixInputMethodManagerLeak(this)
        super.onDestroy()
    }

    /**
     * An inner class, so that it can read photos, viewPager and cl_title from the activity.
     */
    inner class ImageBrowseAdapter(var context: Context) : PagerAdapter() {

        override fun getCount(): Int {
            return if (photos != null) photos!!.size else 0
        }

        @SuppressLint("ResourceAsColor")
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(context).inflate(R.layout.photopicker_view_page_item, container, false)
            val photoView = view as PhotoView
            photoView.apply {
                enable()
                enableRotate()
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                setMaxScale(2f)
                // A slide past the image edge turns the page, true forward and false back, and
                // stops at the ends, e.g. with five photos a forward slide on index 4 does
                // nothing.
                setSlideEnd(object :PhotoView.SlideEnd{
                    override fun changePage(dir: Boolean) {
                        currentPosition = viewPager.currentItem
                        if (dir) {
                            if (currentPosition != photos!!.size - 1  ) viewPager.setCurrentItem(currentPosition + 1)
                        } else {
                            if (currentPosition != 0) viewPager.setCurrentItem(currentPosition - 1)
                        }
                    }
                })
            }
            val path = photos!![position].path
            // A failed load shows logo_about; the second diskCacheStrategy call replaces the
            // first, so NONE is the strategy applied.
            val options = RequestOptions()
                    .error(R.mipmap.logo_about)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
            Glide.with(context).load(path).apply(options).into(photoView)
            photoView.setOnClickListener { showTitle() }
            // A double tap always hides the title bar, and zooming in also turns the background
            // black.
            photoView.setOnDoubleClick(object :PhotoView.OnDoubleClick{
                override fun click(zoomIn: Boolean) {
                    cl_title.visibility=View.GONE
                   if(zoomIn) viewPager.setBackgroundColor(ContextCompat.getColor(this@BigPhotoActivity,R.color.common_black))
                }
            })
            // The PhotoView itself is the page key returned here, which isViewFromObject compares
            // by identity and destroyItem removes.
            container.addView(photoView)
            return photoView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }

    companion object {
        /**
         * The extra keys must match those read in initParameter.
         */
        fun skipTo(activity: Activity, position: Int, style: Int, selectedList: ArrayList<String>, photos: ArrayList<Photo>) {
            val intent = Intent(activity, BigPhotoActivity::class.java)
            intent.putExtra("POSITION", position)
            intent.putExtra("STYLE", style)
            intent.putExtra("SELECTED_LIST", selectedList)
            intent.putParcelableArrayListExtra("LIST", photos)
            activity.startActivity(intent)
        }
    }
}
