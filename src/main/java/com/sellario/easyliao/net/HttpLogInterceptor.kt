/*
 * OkHttp interceptor that logs each request and its response at debug level and records the
 * response status. It copies the request body into a buffer to log it and forwards the request
 * down the chain. It then buffers the whole response body and logs a clone of it. Text is decoded
 * with the charset from the Content-Type header, falling back to UTF-8. Finally the HTTP status
 * code is saved under the TOKEN401 preference key.
 */
package com.sellario.easyliao.net

import android.util.Log

import com.sellario.easyliao.utils.SpUtil

import java.io.IOException
import java.nio.charset.Charset
import java.nio.charset.UnsupportedCharsetException
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.Response

import okio.Buffer

class HttpLogInterceptor : Interceptor {
    
    companion object {
        private val TAG = HttpLogInterceptor::class.java.simpleName
    }
    private val UTF8 = Charset.forName("UTF-8")
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var logBody: String? = null
        request.body()?.apply {
            val requestBuffer = Buffer()
            // Serialises the body into a local buffer only for logging; the request itself is
            // passed on unchanged.
            writeTo(requestBuffer)
            var charset = UTF8
            val contentType = contentType()
            if (contentType != null) {
                charset = contentType!!.charset(UTF8)
            }
            logBody = requestBuffer.readString(charset!!)
        }
        Log.d("HttpLogInterceptor", """
                    发送请求: method：${request.method()}
                    url：${request.url()}
                    请求头：${request.headers()}
                    请求参数: ${logBody}
                    """.trimIndent())
        
        //计算请求所用的时间
        val t1 = System.nanoTime()
        val response = chain.proceed(request)
        val duration = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - t1)
        
        val responseBody = response.body()!!
        val source = responseBody.source()
        source.request(java.lang.Long.MAX_VALUE) // Buffer the entire body.
        val buffer = source.buffer()
        var respLog: String?
        var charset = UTF8
        val contentType = responseBody.contentType()
        if (contentType != null) {
            try {
                charset = contentType.charset(UTF8)
            } catch (e: UnsupportedCharsetException) {
                e.printStackTrace()
            }
        }
        // Reading from a clone leaves the buffered bytes in place, so the caller can still consume
        // the response body.
        respLog = buffer.clone().readString(charset!!)
        Log.d("HttpLogInterceptor", """
                    收到响应: code:${response.code()}
                    请求url：${response.request().url()}
                    ${"请求body："}${logBody}
                    Response: ${respLog}
                    """.trimIndent())
        // Overwritten on every response, so the key holds only the status of the most recent call
        // through this interceptor.
        SpUtil.putInt("TOKEN401", response.code())
        return response
    }
}
