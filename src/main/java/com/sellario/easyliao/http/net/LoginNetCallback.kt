/*
 * RxJava observer for BaseEntity responses that turns each emission or error into an onSuccess or
 * onFailure call. onNext accepts a small set of codes and wraps the code with the data in a
 * LoginEntity, so subclasses can branch on which accepted code arrived. onError sorts exceptions
 * by connectivity and type into HttpError codes. onComplete needs both the disposable saved in
 * onSubscribe and the tag from setTag, since it disposes the subscription and passes both to
 * NetHelper.
 */
package com.sellario.easyliao.http.net

import com.sellario.easyliao.R
import com.sellario.easyliao.base.MyApplication
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.net.ConnectException
import java.net.SocketTimeoutException

abstract class LoginNetCallback<T> : Observer<BaseEntity<T>> {
    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onNext(value: BaseEntity<T>) {
        var code = value.code
        // Codes 0, 40001, 40006, 40010, 40011 and 1000 go to onSuccess; a null or any other code becomes
        // a PARAM_ERROR failure.
        if (code == null || code!=0&&40001 != code && 40006 != code &&
            40010 != code && 40011 != code && 1000 != code) {
            // The message is built as "" + msg, so a null msg becomes the text "null".
            onFailure(
                HttpError(
                    ErrorCode.PARAM_ERROR, "" + value.msg,
                    null
                )
            )
        } else {
            // For example, code 40006 yields LoginEntity(40006, data), and the subclass decides
            // what that code means.
            onSuccess(LoginEntity(code,value.data))
        }
    }

    override fun onError(e: Throwable) {
        // Connectivity is checked when the error arrives; when offline, the exception type is
        // ignored and NET_NOT_CONNECTED is reported.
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
                // Catches every other throwable, such as an HTTP error status from the call
                // adapter or a body that fails to parse.
                onFailure(
                    HttpError(
                        ErrorCode.ILLEGAL_STATE,
                        "网络繁忙，请稍后再试",
                        e
                    )
                )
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
        // setTag must be called before completion, or mTag!! throws; the subscription is disposed
        // before NetHelper receives it.
        disposable!!.dispose()
        NetHelper.dispose(mTag!!, disposable!!)
    }

    abstract fun onFailure(error: HttpError)

    // 返回对象
    abstract fun onSuccess(t: LoginEntity<T>)
    /**
     * Public, so subclasses or callers can read it and dispose the call before it completes.
     */
    var disposable: Disposable? = null
    private var mTag: String? = null
    fun setTag(tag: String) {
        mTag = tag
    }
}
