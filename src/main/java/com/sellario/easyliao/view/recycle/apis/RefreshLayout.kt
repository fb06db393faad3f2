package com.sellario.easyliao.view.recycle.apis

/**
 * The layout that calls an onRefresh/onLoadMore listener; it is passed to the listener so one
 * listener can serve several layouts.
 */
interface RefreshLayout
