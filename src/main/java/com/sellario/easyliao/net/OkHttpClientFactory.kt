/*
 * Builds OkHttpClient instances with per-call timeouts in seconds, an optional caller interceptor
 * (preceded by a logging interceptor in debug builds) and an optional disk cache. Every client
 * that asks for a cache shares the one Cache in netCache, which the first such call creates. The
 * full build method is synchronized, so that lazy creation runs only once.
 */
package com.sellario.easyliao.net

import android.annotation.SuppressLint

import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.utils.ConfigUtil

import java.io.File
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient

object OkHttpClientFactory {

    /**
     * Default for all three timeouts, in seconds, used by the two-argument build and by the
     * defaulted parameters.
     */
    private var DEFAULT_TIMEOUT = 8L

    /**
     * The one Cache on netCache: OkHttp allows a single Cache per folder, so every client shares it.
     */
    private var cache: Cache? = null

    /**
     * 创建OkhttpClient对象
     *
     * 一般我们通过这个方法进行OkhttpClient的创建
     */
    fun build(interceptor: Interceptor, cacheSize: Int): OkHttpClient = build(
        DEFAULT_TIMEOUT,
        DEFAULT_TIMEOUT,
        DEFAULT_TIMEOUT,
        interceptor,
        cacheSize
    )

    /**
     * Java callers get overloads that drop trailing parameters, so build() with no arguments
     * yields 8-second timeouts, no interceptor and no cache.
     */
    @JvmOverloads
    @Synchronized
    fun build(
        connTimeout: Long = DEFAULT_TIMEOUT,
        readTimeout: Long = DEFAULT_TIMEOUT,
        writeTimeout: Long = DEFAULT_TIMEOUT,
        interceptor: Interceptor? = null,
        cacheSize: Int = 0
    ): OkHttpClient {

        val builder = OkHttpClient.Builder()
            //设置连接超时时间
            .connectTimeout(connTimeout, TimeUnit.SECONDS)
            //设置读超时时间
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            //设置写超时时间
            .writeTimeout(writeTimeout, TimeUnit.SECONDS)


        if (interceptor != null) {

            // The log interceptor is added only together with a caller interceptor and ahead of
            // it, so it sees each request before that interceptor rewrites it.
            if (ConfigUtil.DEBUG) {//非正式环境开启http请求日志拦截
                builder.addInterceptor(HttpLogInterceptor())
            }

            builder.addInterceptor(interceptor)

        }

        if (cacheSize > 0) {
            /**
             * 创建缓存目录
             *
             * getExternalCacheDir() 方法用于获取 /sdcard/Android/data/<application package>/cache 这里缓存的文件会在app卸载后一起删除
             */
            val cacheDirectory = File(MyApplication.app.externalCacheDir, "netCache")
            // cacheSize is in megabytes, so 10 gives 10 * 1024 * 1024 = 10485760 bytes. Once the
            // shared cache exists, later calls reuse it and their cacheSize is ignored.
            builder.cache(cache ?: Cache(cacheDirectory, (cacheSize * 1024 * 1024).toLong()).also { cache = it })
        }

        val client = builder.build()

        return client
    }

    private fun createSSLSocketFactory(): SSLSocketFactory? {
        var ssfFactory: SSLSocketFactory? = null

        try {
            val sc = SSLContext.getInstance("SSL")
            sc.init(null, arrayOf<TrustManager>(MyTrustManager()), SecureRandom())

            ssfFactory = sc.socketFactory
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ssfFactory
    }

    class MyTrustManager : X509TrustManager {
        @SuppressLint("TrustAllX509TrustManager")
        override fun checkClientTrusted(
            chain: Array<out X509Certificate>?,
            authType: String?
        ) {
        }

        @SuppressLint("TrustAllX509TrustManager")
        override fun checkServerTrusted(
            chain: Array<out X509Certificate>?,
            authType: String?
        ) {
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            TODO("Not yet implemented")
        }

    }


}
