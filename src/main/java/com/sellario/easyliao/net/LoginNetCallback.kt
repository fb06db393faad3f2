/*
 * Base RxJava observer that turns BaseEntity replies and stream errors into onSuccess or onFailure
 * calls. onNext treats codes 0, 40001, 40006 and 40010 as success and repackages the code and data
 * into a LoginEntity. Any other code becomes an HttpError with PARAM_ERROR and the server message.
 * onError maps exceptions to ErrorCode values by connectivity and exception type. On completion
 * the subscription is disposed and handed to NetHelper.dispose with the tag, so setTag must be
 * called before then.
 */
package com.sellario.easyliao.net

import com.sellario.easyliao.R
import com.sellario.easyliao.base.MyApplication

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.net.ConnectException
import java.net.SocketTimeoutException

abstract class LoginNetCallback<T> : Observer<BaseEntity<T>>{

    var disposable: Disposable? = null
    private var mTag: String? = null

    abstract fun onSuccess(t: LoginEntity<T>)

    abstract fun onFailure(error: HttpError)

    override fun onSubscribe(d: Disposable) {
        this.disposable = d
    }

    override fun onNext(value: BaseEntity<T>) {
        var code = value.code
        if ((code == 0) || (code == 40001) || (code == 40006)|| (code == 40010)) {
            var data = value.data as T
            onSuccess(LoginEntity(code, data))
        } else {
            onFailure(HttpError(ErrorCode.PARAM_ERROR, value.msg!!, null))
        }
    }

    /**
     * Connectivity is checked first, so a timeout while offline is reported as NET_NOT_CONNECTED,
     * not NET_TIMEOUT.
     */
    override fun onError(e: Throwable) {
        if (NetUtils.isNetworkConnected()) {
            if (e is SocketTimeoutException) {
                //客户端连接超时：SocketTimeoutException
                onFailure(HttpError(
                        ErrorCode.NET_TIMEOUT,
                        MyApplication.app.resources.getString(R.string.str_network_connected_timeout),
                        e)
                )
            } else if (e is ConnectException) {
                //服务器连接错误 ConnectException
                onFailure(HttpError(ErrorCode.SERVER_ERROR, "网络连接错误，请稍后再试", e))
            } else {
                onFailure(HttpError(ErrorCode.ILLEGAL_STATE, "网络繁忙，请稍后再试", e))
            }
        } else {
            onFailure(HttpError(
                    ErrorCode.NET_NOT_CONNECTED,
                    MyApplication.app.resources.getString(R.string.str_check_your_network_is_works),
                    e
                )
            )
        }
    }

    override fun onComplete() {
        disposable!!.dispose()
        NetHelper.dispose(mTag!!, disposable!!)
    }

    fun setTag(tag: String) {
        this.mTag = tag
    }
}
