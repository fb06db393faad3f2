/*
 * Turns an RxJava Observer of BaseEntity responses into two callbacks, onSuccess and onFailure,
 * with some server codes shown only as a toast. The Disposable kept in onSubscribe is released in
 * onComplete and passed with the tag from setTag to NetHelper.dispose.
 */
package com.sellario.easyliao.net

import com.sellario.easyliao.R
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.view.MyToast

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.net.ConnectException
import java.net.SocketTimeoutException

/**
 * describe:网络回调处理
 */

abstract class NetCallback<T> : Observer<BaseEntity<T>> {

    var disposable: Disposable? = null
    private var mTag: String? = null


    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    /**
     * Code 0 passes data, which may be null, to onSuccess. The listed codes only toast msg and
     * reach neither callback. Code 500 is dropped silently. Any other code becomes a PARAM_ERROR
     * carrying msg, or an empty string when msg is null.
     */
    override fun onNext(value: BaseEntity<T>) {
        when (value.code) {
            0 -> {
                onSuccess(value.data)
            }
            //统一报错提示
            -1, 40001, 40006, 40010, 502, 10001, 10002, 404, 401 -> {
                MyToast.showText(value.msg!!)
            }
            //服务器错误不做提示
            500 -> {
            }
            else -> {
                //其他错误
                onFailure(HttpError(ErrorCode.PARAM_ERROR, value.msg ?: "", null))
            }
        }
    }


    override fun onError(e: Throwable) {
        // Connectivity is checked first, so with no network every exception maps to
        // NET_NOT_CONNECTED. The exception type only picks the code when the device is online.
        if (NetUtils.isNetworkConnected()) {
            if (e is SocketTimeoutException) {
                //请求超时
                onFailure(
                    HttpError(
                        ErrorCode.NET_TIMEOUT,
                        MyApplication.app.resources.getString(R.string.str_network_connected_timeout),
                        e
                    )
                )
            } else if (e is ConnectException) {
                //连接异常
                onFailure(HttpError(ErrorCode.SERVER_ERROR, "网络连接错误，请稍后再试", e))

            } else {
                //未知错误，很可能是异常
                onFailure(HttpError(ErrorCode.ILLEGAL_STATE, "网络繁忙，请稍后再试", e))
            }
        } else {
            //无网络连接
            onFailure(
                HttpError(
                    ErrorCode.NET_NOT_CONNECTED,
                    MyApplication.app.resources.getString(R.string.str_check_your_network_is_works),
                    e
                )
            )
        }
    }

    /**
     * Needs onSubscribe to have run and setTag to have been called before this; otherwise the !!
     * assertions throw.
     */
    override fun onComplete() {
        disposable!!.dispose()
        NetHelper.dispose(mTag!!, disposable!!)
    }


    /**
     *  @param t  TBase 统一封装的实体对象
     *  对错误码为0表示正常情况
     */
    abstract fun onSuccess(t: T?)

    /**
     *  @param error 服务器返回的错误实体
     *
     */
    abstract fun onFailure(error: HttpError)

    fun setTag(tag: String){
        this.mTag = tag
    }
}
