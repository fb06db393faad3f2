/*
 * Declares two Retrofit overloads named upDateVersions, told apart by their parameter lists, both
 * yielding a BaseEntity wrapping UpDateBean. The first sends packageType as a form field. The
 * second places packageType and currentVersion in path segments and sends no form body.
 */
package com.sellario.easyliao.apis

import com.sellario.easyliao.model.UpDateBean
import com.sellario.easyliao.net.BaseEntity

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

interface UpdateApi {
    /**
     * The id in the fixed query string is sent on every call; only packageType goes in the form
     * body.
     */
    @FormUrlEncoded
    @POST("/api/mock/trueExam.do?id=159962039773012003674")
    fun upDateVersions(
        @Field("packageType")
        type: Int
    ): Observable<BaseEntity<UpDateBean>>

    /**
     * 是否可以该版本
     * @param packageType 包类型
     * @param currentVersion 当前版本
     */
    @POST("/app-api/app/startup/getisneedupdate/{packageType}/{currentVersion}")
    fun upDateVersions(
        @Path("packageType")
        packageType: Int, @Path("currentVersion")
        currentVersion: String
    ): Observable<BaseEntity<UpDateBean>>

}
