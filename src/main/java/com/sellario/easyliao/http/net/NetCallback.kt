package com.sellario.easyliao.http.net

import com.sellario.easyliao.R
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.net.ConnectException
import java.net.SocketTimeoutException

abstract class NetCallback<T> : Observer<BaseEntity<T>> {
    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onNext(value: BaseEntity<T>) {
        var code = value.code
        // Only code 0 calls onSuccess; listed and unlisted codes produce no callback, and 401
        // stores a flag under TOKEN_401 and reports the failure, so the callers' 401 branches run.
        when (code) {
            0 -> onSuccess(value.data)
            40001, 40006, 40010, 502, 10001, 10002, 500, 404 -> {
                // 不处理
            }
            401 -> {
                SpUtil.putInt(Constant.TOKEN_401, 401)
                onFailure(HttpError(ErrorCode.TOKEN_ERROR, value.msg ?: "401", null))
            }
        }
    }

    override fun onError(e: Throwable) {
        // While online, timeouts and connection errors get their own message; any other exception
        // (an HTTP error status, an unreadable body) is reported as well.
        if (NetUtils.isNetworkConnected()) {
            if (e is SocketTimeoutException) {
                onFailure(
                    HttpError(
                        ErrorCode.NET_TIMEOUT,
                        MyApplication.app.resources.getString(R.string.str_network_connected_timeout),
                        e
                    )
                )
            } else if (e is ConnectException) {
                onFailure(
                    HttpError(
                        ErrorCode.SERVER_ERROR,
                        "网络连接错误，请稍后再试",
                        e
                    )
                )
            } else {
                onFailure(HttpError(ErrorCode.ILLEGAL_STATE, "网络繁忙，请稍后再试", e))
            }
        } else {
            onFailure(
                HttpError(
                    ErrorCode.NET_NOT_CONNECTED,
                    MyApplication.app.resources.getString(R.string.str_check_your_network_is_works),
                    e
                )
            )
        }
    }

    override fun onComplete() {
        // setTag must have been called before completion, or mTag!! throws.
        disposable!!.dispose()
        NetHelper.dispose(mTag!!, disposable!!)
    }

    abstract fun onFailure(error: HttpError)

    // 返回对象
    abstract fun onSuccess(t: T?)
    /**
     * Set in onSubscribe; null until then.
     */
    var disposable: Disposable? = null
    private var mTag: String? = null
    fun setTag(tag: String) {
        mTag = tag
    }
}
