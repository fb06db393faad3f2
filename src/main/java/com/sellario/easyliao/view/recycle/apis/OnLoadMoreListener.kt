package com.sellario.easyliao.view.recycle.apis

/**
 * Called when the user pulls the content up past its end (or scrolls a list to its end) while
 * load-more is enabled.
 */
interface OnLoadMoreListener {
    fun onLoadMore(refreshLayout: RefreshLayout)
}
