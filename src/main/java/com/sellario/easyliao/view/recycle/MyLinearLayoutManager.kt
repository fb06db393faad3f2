/*
 * A vertical LinearLayoutManager for RecyclerView that also turns off predictive item animations.
 */
package com.sellario.easyliao.view.recycle

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * 防止布局时抛出的异常导致崩溃
 */
class MyLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        // Any exception is dropped without logging, so a failed pass can leave the children partly
        // laid out.
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
        }

    }

    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
