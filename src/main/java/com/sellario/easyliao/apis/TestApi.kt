/*
 * Pairs a GET that sends parameter in the query with a form POST that sends it in the body, both
 * to one path. The leading slash makes Retrofit resolve that path from the host root.
 */
package com.sellario.easyliao.apis

import com.sellario.easyliao.my.model.MeFunctionBean
import com.sellario.easyliao.http.net.BaseEntity

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface TestApi {
    @GET("/index/loadStart.do")
    fun loadGet(@Query("parameter") parameter: Int): Observable<BaseEntity<MeFunctionBean>>

    @FormUrlEncoded
    @POST("/index/loadStart.do")
    fun loadPost(@Field("parameter") parameter: Int): Observable<BaseEntity<Boolean>>
}
