/*
 * Declares Retrofit endpoints for the version check, the bottom-navigation menus and audio
 * uploads, each returning an Observable of BaseEntity. Every path starts with "/", so it resolves
 * from the base URL's host, and only upDateVersions leaves out the companyId path segment.
 */
package com.sellario.easyliao.http.apis

import com.google.gson.JsonObject
import com.sellario.easyliao.home.model.MenuEntity
import com.sellario.easyliao.home.model.UpDateBean
import com.sellario.easyliao.http.net.BaseEntity

import io.reactivex.Observable

import java.util.Objects

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * uploadAudio and uploadAudioLog declare no multipart part, so whatever they upload travels inside
 * the caller-built JsonObject body. queryTabMore decodes a list of lists of MenuEntity, so the
 * entries arrive already grouped, one inner list per group.
 */
interface UpdateApi {

    /**
     * 版本更新
     *  type：0后台网页，1app，2pc程序
     */
    @GET("/webcall-app/common/startup/getisneedupdate")
    fun upDateVersions(
        @Query("type") type: Int,
        @Query("currentVersion") currentVersion: String,
    ): Observable<BaseEntity<UpDateBean>>

    /**
     * 保存底部导航
     */
    @POST("/webcall-app/{companyId}/tabar/save")
    fun saveMenu(
        @Path("companyId") companyId: String,
        @Body json: JsonObject
    ): Observable<BaseEntity<Int>>

    /**
     * 上传录音
     */
    @POST("/webcall-app/{companyId}/audio/uploadWithLog")
    fun uploadAudio(
        @Path("companyId") companyId: String,
        @Body json: JsonObject
    ): Observable<BaseEntity<Objects>>

    /**
     * 上传录音日志
     */
    @POST("/webcall-app/{companyId}/audio/addLog")
    fun uploadAudioLog(
        @Path("companyId") companyId: String,
        @Body json: JsonObject
    ): Observable<BaseEntity<Objects>>


    /**
     * 获取菜单
     */
    @GET("/webcall-app/{companyId}/tabar/query")
    fun queryTab(@Path("companyId") companyId: String,
                    @Query("type") type: String): Observable<BaseEntity<List<MenuEntity>>>

    /**
     * 新增底部导航
     */
    @GET("/webcall-app/{companyId}/tabar/more")
    fun queryTabMore(@Path("companyId") companyId: String): Observable<BaseEntity<MutableList<MutableList<MenuEntity>>>>

}
