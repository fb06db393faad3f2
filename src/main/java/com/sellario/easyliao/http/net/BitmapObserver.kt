/*
 * Base Observer for Bitmap streams that keeps the subscription from onSubscribe and disposes it on
 * completion; subclasses supply onNext and onError.
 */
package com.sellario.easyliao.http.net

import android.graphics.Bitmap
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class BitmapObserver : Observer<Bitmap> {

    override fun onSubscribe(d: Disposable) {
        mDispose = d
    }

    override fun onComplete() {
        // Relies on onSubscribe having run first, otherwise the !! throws.
        mDispose!!.dispose()
    }

    private var mDispose: Disposable? = null
}
