package com.sellario.easyliao.view.recycle.apis

/**
 * Listener for both pull-down refresh and load-more.
 */
interface OnRefreshLoadMoreListener : OnLoadMoreListener {
    fun onRefresh(refreshLayout: RefreshLayout)
}
