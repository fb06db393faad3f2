/*
 * Base RxJava observer for Bitmap streams: it stores the subscription and disposes it on
 * completion, leaving onNext and onError to subclasses.
 */
package com.sellario.easyliao.net

import android.graphics.Bitmap

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class BitmapObserver : Observer<Bitmap> {

    private var mDispose: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        mDispose = d
    }

    override fun onComplete() {
        mDispose!!.dispose()
    }

}
