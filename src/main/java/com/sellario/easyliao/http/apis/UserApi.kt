/*
 * Declares Retrofit endpoints for the user's profile, password, online status, recording and
 * clear-notice switches, feedback, usage statistics, crash logs and chat clearing, plus the global
 * company and home configuration. Company-scoped calls carry companyId as a path segment.
 * getCompanyId, getHomeData and the crash and statistics calls take no companyId at all.
 */
package com.sellario.easyliao.http.apis

import com.google.gson.JsonObject
import com.sellario.easyliao.home.model.HomeBean
import com.sellario.easyliao.home.model.HomeChatBean
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.my.model.PassWordBean
import com.sellario.easyliao.my.model.UserBean

import io.reactivex.Observable

import java.util.Objects

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * crashLogUpdate is the only path here with no leading "/" and the only one outside webcall-app.
 * Retrofit appends it after the base URL's own path, so with a base path of api/ it reaches
 * api/app-api/collapse/statistic/add, while functionClick reaches /webcall-app/statistic/function
 * from the host root. queryRecord, queryOnlineStatus and queryOpenOrClose look the setting up by
 * deviceId and return it as a String. Their save counterparts take a JsonObject and return a
 * Boolean. getUserInfo and getUserStatus both decode into UserBean. autoClearChat sends its String
 * list as the request body.
 */
interface UserApi {

    /**
     * 获取用户对话及访客数据
     */
    @GET("/webcall-app/{companyId}/user/getUserChatAndVisitor")
    fun getHomeChatNum(
        @Path("companyId") companyId: String,
    ): Observable<BaseEntity<HomeChatBean>>


    /**
     * 获取企业id
     */
    @GET("/webcall-app/common/company")
    fun getCompanyId(): Observable<BaseEntity<HomeBean.CompanyBannerListBean>>


    /**
     * 获取首页tab集合
     */
    @GET("/webcall-app/common/getGlobalConf")
    fun getHomeData(): Observable<BaseEntity<HomeBean>>


    /**
     * 获取用户个人信息
     */
    @GET("/webcall-app/{companyId}/user/personalData")
    fun getUserInfo(
        @Path("companyId") companyId: String,
        @Query("userId") userId: String,
    ): Observable<BaseEntity<UserBean>>


    /**
     * 修改密码
     */
    @POST("/webcall-app/{companyId}/user/updatePassword")
    fun upDatePassword(
        @Path("companyId") companyId: String,
        @Body json: JsonObject,
    ): Observable<BaseEntity<PassWordBean>>


    /**
     * 在线状态查询
     */
    @GET("/webcall-app/{companyId}/user/online/status/query")
    fun getUserStatus(
        @Path("companyId") companyId: String,
    ): Observable<BaseEntity<UserBean>>


    /**
     * 在线状态设置
     */
    @POST("/webcall-app/{companyId}/user/online/status/save")
    fun updateUserStatus(
        @Path("companyId") companyId: String,
        @Body json: JsonObject,
    ): Observable<BaseEntity<String>>

    /**
     * 录音上传开关设置
     */
    @POST("/webcall-app/{companyId}/audio/switch-status/save")
    fun updateRecord(
        @Path("companyId") companyId: String,
        @Body json: JsonObject,
    ): Observable<BaseEntity<Boolean>>


    /**
     * 录音设置查询
     */
    @GET("/webcall-app/{companyId}/audio/switch-status/query")
    fun queryRecord(
        @Path("companyId") companyId: String,
        @Query("deviceId") deviceId: String,
    ): Observable<BaseEntity<String>>


    /**
     * 在线状态设置
     */
    @POST("/webcall-app/{companyId}/user/online/switch/status/save")
    fun updateOnlineStatus(
        @Path("companyId") companyId: String,
        @Body json: JsonObject,
    ): Observable<BaseEntity<Boolean>>


    /**
     * 在线状态查询
     */
    @GET("/webcall-app/{companyId}/user/online/switch/status/query")
    fun queryOnlineStatus(
        @Path("companyId") companyId: String,
        @Query("deviceId") deviceId: String,
    ): Observable<BaseEntity<String>>


    /**
     * 提交意见反馈
     */
    @POST("/webcall-app/{companyId}/user/feeback")
    fun commitAdvice(
        @Path("companyId") companyId: String,
        @Body json: JsonObject,
    ): Observable<BaseEntity<Int>>


    /**
     * Umeng 一键清除 开关查询
     */
    @GET("/webcall-app/{companyId}/notice/clear-status/query")
    fun queryOpenOrClose(
        @Path("companyId") companyId: String,
        @Query("deviceId") deviceId: String,
    ): Observable<BaseEntity<String>>

    /**
     * Umeng 一键清除 开关
     */
    @POST("/webcall-app/{companyId}/notice/clear-status/save")
    fun updateOpenOrClose(
        @Path("companyId") companyId: String,
        @Body json: JsonObject,
    ): Observable<BaseEntity<Boolean>>

    /**
     * 上传crash日志
     */
    @POST("app-api/collapse/statistic/add")
    fun crashLogUpdate(@Body json: JsonObject): Observable<BaseEntity<Objects>>

    /**
     * 接口统计
     */
    @POST("/webcall-app/statistic/function")
    fun functionClick(@Body json: JsonObject): Observable<BaseEntity<String>>

    /**
     * 启动app
     */
    @POST("/webcall-app/statistic/user/startup")
    fun startApp(@Body json: JsonObject): Observable<BaseEntity<Objects>>

    /**
     * 登录统计
     */
    @POST("/webcall-app/statistic/user/login")
    fun startLoginApp(@Body json: JsonObject): Observable<BaseEntity<Objects>>


    /**
     * 清除聊天
     */
    @POST("/webcall-app/{companyId}/chat/clearChat")
    fun autoClearChat(
        @Path("companyId") companyId: String,
        @Body json: MutableList<String>,
    ): Observable<BaseEntity<Boolean>>

}
