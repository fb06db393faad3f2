package com.sellario.easyliao.http.apis

import com.google.gson.JsonObject
import com.sellario.easyliao.crm.model.CRMDataBean
import com.sellario.easyliao.crm.model.EditChartBean
import com.sellario.easyliao.crm.model.PeopleBeanInfo
import com.sellario.easyliao.crm.model.UserIdBean
import com.sellario.easyliao.crm.model.UserLoginBean
import com.sellario.easyliao.http.net.BaseEntity

import io.reactivex.Observable

import java.util.Objects

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every call puts companyId into the path. Retrofit URL-encodes it, so a value holding "/" stays
 * one segment instead of adding levels. Paths start with "/", so they resolve from the base URL's
 * host and drop any path the base URL carries. commitEditChart sends the Int list as the request
 * body.
 */
interface CrmApi {

    /**
     * CRM 获取看板数据
     */
    @GET("/webcall-app/{companyId}/report/data")
    fun getCRMChartList(
        @Path("companyId") companyId: String,
        @Query("type") type: String,
        @Query("startTime") startTime: String?,
        @Query("endTime") endTime: String?,
    ): Observable<BaseEntity<ArrayList<CRMDataBean>>>


    /**
     * 编辑CRM数据看板
     */
    @POST("/webcall-app/{companyId}/report/set-view")
    fun commitEditChart(
        @Path("companyId") companyId: String,
        @Body json: MutableList<Int>,
    ): Observable<BaseEntity<Objects>>


    /**
     * 获取看板列表
     */
    @GET("/webcall-app/{companyId}/report/list")
    fun getEditChartList(
        @Path("companyId") companyId: String,
        @Query("pageNum") page: String,
        @Query("pageSize") size: String,
    ): Observable<BaseEntity<MutableList<EditChartBean>>>


    /**
     * crm获取部门人员
     */
    @GET("/webcall-app/{companyId}/report/dept")
    fun getPeopleInfo(
        @Path("companyId") companyId: String,
    ): Observable<BaseEntity<List<PeopleBeanInfo>>>


    /**
     * crm设置用户
     */
    @POST("/webcall-app/{companyId}/report/set-users")
    fun commitPeopleId(
        @Path("companyId") companyId: String,
        @Body json: UserIdBean,
    ): Observable<BaseEntity<Objects>>


    /**
     * crm设置用户看板
     */
    @POST("/webcall-app/{companyId}/report/set-type")
    fun updateBoardType(
        @Path("companyId") companyId: String,
        @Body json: JsonObject,
    ): Observable<BaseEntity<Objects>>


    /**
     * 移动端获取消息数据
     */
    @GET("/webcall-app/{companyId}/message/crm/clue-customer/count")
    fun findMessageNum(
        @Path("companyId") companyId: String,
        @Query("status") status: String,
    ): Observable<BaseEntity<UserLoginBean>>
}
