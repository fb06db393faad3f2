package com.sellario.easyliao.view.recycle

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView

import com.sellario.easyliao.R
import com.sellario.easyliao.view.recycle.apis.OnLoadMoreListener
import com.sellario.easyliao.view.recycle.apis.OnRefreshLoadMoreListener
import com.sellario.easyliao.view.recycle.apis.RefreshLayout

/**
 * Holds one scrolling child (the first child given in XML). Pulling the child down from its top
 * reveals a header and, past the header's height, refreshes; pulling it up from its end (or
 * scrolling a RecyclerView child to its end) reveals a footer and loads more. The listener is told
 * once per refresh or load; the header/footer stays until finishRefresh()/finishLoadMore().
 */
class BaseRefreshLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr), RefreshLayout {

    private val extent = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56f, resources.displayMetrics).toInt()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val header = statusView()
    private val footer = statusView()
    private var content: View? = null

    /** > 0: the content is pulled down by this many pixels (header shows); < 0: pulled up (footer). */
    private var offset = 0
    private var animator: ValueAnimator? = null
    private var downY = 0f
    private var dragging = false

    private var refreshListener: OnRefreshLoadMoreListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null
    private var enableRefresh = true
    private var enableLoadMore = true
    private var enableScrollContentWhenLoaded = true
    private var enableClipHeader = true
    private var enableClipFooter = true

    var isRefreshing = false
        private set
    var isLoading = false
        private set

    private val endScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // A list scrolled by the user to its last row asks for the next page without a pull.
            if (dy > 0 && !recyclerView.canScrollVertically(1) && canLoadMore()) {
                startLoadMore()
            }
        }
    }

    init {
        header.text = context.getString(R.string.refresh_pull_down)
        footer.text = context.getString(R.string.refresh_pull_up)
    }

    private fun statusView(): TextView {
        val view = TextView(context)
        view.gravity = Gravity.CENTER
        view.setTextColor(ContextCompat.getColor(context, R.color.c_99))
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        return view
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setContent(if (childCount > 0) getChildAt(0) else null)
        addView(header)
        addView(footer)
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        // A child added in code after inflation becomes the content when there is none yet.
        if (content == null && child !== header && child !== footer && header.parent === this) {
            setContent(child)
        }
    }

    private fun setContent(view: View?) {
        (content as? RecyclerView)?.removeOnScrollListener(endScrollListener)
        content = view
        (view as? RecyclerView)?.addOnScrollListener(endScrollListener)
    }

    fun setOnRefreshLoadMoreListener(listener: OnRefreshLoadMoreListener) {
        refreshListener = listener
        loadMoreListener = listener
    }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener) {
        loadMoreListener = listener
    }

    fun setEnableRefresh(enabled: Boolean) {
        enableRefresh = enabled
    }

    fun setEnableLoadMore(enabled: Boolean) {
        enableLoadMore = enabled
    }

    /** After a load, scroll the content by the footer's height so the first new rows come into view. */
    fun setEnableScrollContentWhenLoaded(enabled: Boolean) {
        enableScrollContentWhenLoaded = enabled
    }

    /** Draw the header only in the gap the pulled content uncovers. */
    fun setEnableClipHeaderWhenFixedBehind(enabled: Boolean) {
        enableClipHeader = enabled
    }

    /** Draw the footer only in the gap the pulled content uncovers. */
    fun setEnableClipFooterWhenFixedBehind(enabled: Boolean) {
        enableClipFooter = enabled
    }

    /**
     * After delayMs, shows the header and calls onRefresh, unless refresh is off, no listener is set
     * or a refresh or load is running then.
     */
    fun autoRefresh(delayMs: Int) {
        postDelayed({
            if (canRefresh()) {
                startRefresh()
            }
        }, delayMs.toLong())
    }

    fun finishRefresh() {
        if (!isRefreshing) {
            return
        }
        isRefreshing = false
        header.text = context.getString(R.string.refresh_done)
        animateTo(0)
    }

    fun finishLoadMore() {
        if (!isLoading) {
            return
        }
        isLoading = false
        val shown = -offset
        footer.text = context.getString(R.string.refresh_pull_up)
        if (enableScrollContentWhenLoaded && shown > 0) {
            // The rows loaded in are scrolled up by the footer's height as the footer goes away,
            // so the list does not jump back.
            animator?.cancel()
            content?.scrollBy(0, shown)
            moveTo(0)
        } else {
            animateTo(0)
        }
    }

    fun finishLoadMore(delayMs: Int) {
        postDelayed({ finishLoadMore() }, delayMs.toLong())
    }

    private fun canRefresh() = enableRefresh && refreshListener != null && !isRefreshing && !isLoading

    private fun canLoadMore() = enableLoadMore && loadMoreListener != null && !isRefreshing && !isLoading

    private fun startRefresh() {
        isRefreshing = true
        header.text = context.getString(R.string.refresh_refreshing)
        animateTo(extent)
        refreshListener?.onRefresh(this)
    }

    private fun startLoadMore() {
        isLoading = true
        footer.text = context.getString(R.string.refresh_loading)
        animateTo(-extent)
        loadMoreListener?.onLoadMore(this)
    }

    private fun animateTo(target: Int) {
        animator?.cancel()
        if (offset == target) {
            return
        }
        val anim = ValueAnimator.ofInt(offset, target)
        anim.duration = 250
        anim.addUpdateListener { moveTo(it.animatedValue as Int) }
        animator = anim
        anim.start()
    }

    private fun moveTo(newOffset: Int) {
        offset = newOffset
        placeChildren()
        invalidate()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val child = content ?: return false
        if (!isEnabled) {
            return false
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - downY
                if (dy > touchSlop && canRefresh() && !child.canScrollVertically(-1)) {
                    dragging = true
                } else if (dy < -touchSlop && canLoadMore() && !child.canScrollVertically(1)) {
                    dragging = true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = false
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.y
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging) {
                    // Touches that no child took (an empty content area) start the pull here.
                    onInterceptTouchEvent(event)
                }
                if (dragging) {
                    // The content follows the finger at half its speed, at most two header heights.
                    val pulled = ((event.y - downY) / 2).toInt()
                    if (pulled > 0 && canRefresh()) {
                        moveTo(Math.min(pulled, extent * 2))
                        header.text = context.getString(
                                if (offset >= extent) R.string.refresh_release else R.string.refresh_pull_down)
                    } else if (pulled < 0 && canLoadMore()) {
                        moveTo(Math.max(pulled, -extent * 2))
                        footer.text = context.getString(
                                if (-offset >= extent) R.string.refresh_release else R.string.refresh_pull_up)
                    } else {
                        moveTo(0)
                    }
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    dragging = false
                    when {
                        offset >= extent && canRefresh() -> startRefresh()
                        -offset >= extent && canLoadMore() -> startLoadMore()
                        else -> animateTo(0)
                    }
                }
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val child = content
        if (child != null && child.visibility != View.GONE) {
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
        }
        val width = View.resolveSize((child?.measuredWidth ?: 0) + paddingLeft + paddingRight, widthMeasureSpec)
        val height = View.resolveSize((child?.measuredHeight ?: 0) + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(width, height)
        // The content fills the layout; header and footer are one header height tall.
        child?.measure(
                MeasureSpec.makeMeasureSpec(Math.max(0, width - paddingLeft - paddingRight), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, height - paddingTop - paddingBottom), MeasureSpec.EXACTLY))
        val exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
        val exactExtent = MeasureSpec.makeMeasureSpec(extent, MeasureSpec.EXACTLY)
        header.measure(exactWidth, exactExtent)
        footer.measure(exactWidth, exactExtent)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        placeChildren()
    }

    private fun placeChildren() {
        val child = content
        child?.layout(paddingLeft, paddingTop + offset,
                paddingLeft + child.measuredWidth, paddingTop + offset + child.measuredHeight)
        header.layout(0, paddingTop + offset - extent, measuredWidth, paddingTop + offset)
        val bottom = measuredHeight - paddingBottom + offset
        footer.layout(0, bottom, measuredWidth, bottom + extent)
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        val clip = (child === header && enableClipHeader) || (child === footer && enableClipFooter)
        if (!clip) {
            return super.drawChild(canvas, child, drawingTime)
        }
        val save = canvas.save()
        if (child === header) {
            canvas.clipRect(0, 0, width, paddingTop + Math.max(offset, 0))
        } else {
            canvas.clipRect(0, height - paddingBottom + Math.min(offset, 0), width, height)
        }
        val drawn = super.drawChild(canvas, child, drawingTime)
        canvas.restoreToCount(save)
        return drawn
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}
