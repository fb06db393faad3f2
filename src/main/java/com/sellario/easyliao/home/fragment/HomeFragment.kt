/*
 * Drives the home screen: it fetches banner and home data for everyone, and when a requester token
 * is stored it also fetches the user profile, the chat, visitor and card counts and the chat
 * online status, writing each result into the views bound in createView. Whether a token is stored
 * is checked on each call, and it decides which entry is shown (follow or register), which
 * requests run and whether a tap opens a feature or the login screen. EventBus registration spans
 * onCreate to onDestroy, and banner autoplay spans onStart to onStop. Network results come back
 * through NetHelper callbacks tagged with this fragment's TAG.
 */
package com.sellario.easyliao.home.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.bingoogolapple.badgeview.BGABadgeImageView

import com.google.gson.JsonObject
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseFragment
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.home.activity.AdviceActivity
import com.sellario.easyliao.home.activity.BannerWebActivity
import com.sellario.easyliao.home.activity.MainActivity
import com.sellario.easyliao.home.activity.WebRegisterActivity
import com.sellario.easyliao.home.model.HomeBean
import com.sellario.easyliao.home.model.HomeChatBean
import com.sellario.easyliao.http.apis.MsgApi
import com.sellario.easyliao.http.apis.UserApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.ConfigUtil
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.login.activity.LoginActivity
import com.sellario.easyliao.more.activity.MoreShowActivity
import com.sellario.easyliao.msg.fragment.AllMsgFragment
import com.sellario.easyliao.my.activity.IntroduceActivity
import com.sellario.easyliao.my.fragment.MeFragment
import com.sellario.easyliao.my.model.UserBean
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.Constant.COMPANY_ID
import com.sellario.easyliao.utils.Constant.IS_MORE
import com.sellario.easyliao.utils.Constant.IS_SHOW
import com.sellario.easyliao.utils.Constant.USER_ID
import com.sellario.easyliao.utils.Constant.USER_REQUESTER_TOKEN
import com.sellario.easyliao.utils.DeviceUtil
import com.sellario.easyliao.utils.EventBusUtils
import com.sellario.easyliao.utils.GlideUtil
import com.sellario.easyliao.utils.JudgeUtil
import com.sellario.easyliao.utils.Keyboard
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.webview.WebViewCommonActivity
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener

import io.reactivex.Observable

import java.util.ArrayList
import java.util.Objects

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own click listener for the head icon, the call, follow and advice entries and the
 * message icon, and as the banner's click listener, so onClick and OnBannerClick receive every
 * tap.
 */
class HomeFragment : BaseFragment(), View.OnClickListener,OnBannerListener {
    private val TAG = "HomeFragment"

    private var imgHead: ImageView? =null
    private var imgDefaultHead: ImageView? =null
    private var refreshView: SwipeRefreshLayout? = null
    private var tvHead:TextView?=null
    private var userData: UserBean? = null
    private var ivHead: ImageView?=null

    private var tvIconView: TextView? = null

    private var homeCall: LinearLayout? = null
    private var homeFollow: LinearLayout? = null
    private var homeAdvice: LinearLayout? = null
    private var homeRegister: LinearLayout? = null

    var homeImgShow: ImageView?=null
    /**
     * "0" means no intro URL is set; both the show image and the banner's intro item then show a
     * configuration-error toast instead of opening the intro page. No method here assigns inUrl or
     * phoneNumber.
     */
    var inUrl="0"

    var phoneNumber="0"

    /**
     * OnBannerClick reads this list by the banner's position with !!, so the list must hold an
     * entry at every position the banner can report.
     */
    var bannerList: MutableList<HomeBean.CompanyBannerListBean>? = ArrayList()
    var bannerUrls: MutableList<String>? = ArrayList()

    var banner: Banner?=null
    var msgRight: BGABadgeImageView? = null
    private var tvChatNum: TextView? = null
    private var tvVisitorNum: TextView? = null
    private var tvBuildNum: TextView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Keyboard.hideSoftKeyboard(activity)
        // Paired with unregister in onDestroy, so the subscriber lives exactly as long as the
        // fragment instance.
        EventBusUtils.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }


    /**
     * API 21 is required because outlineProvider and clipToOutline below exist only from Lollipop.
     */
    @RequiresApi(21)
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, parentView: View, savedInstanceState: Bundle?) {
        imgHead = parentView.findViewById(R.id.iv_user_name)
        imgDefaultHead = parentView.findViewById(R.id.iv_user_default_head)
        refreshView = parentView.findViewById(R.id.home_refresh)
        tvHead=parentView.findViewById(R.id.tv_user_names)
        ivHead=parentView.findViewById(R.id.iv_head)
        tvIconView = parentView.findViewById(R.id.tv_home_line_icon)

        banner=parentView.findViewById(R.id.home_banner)

        homeCall = parentView.findViewById(R.id.ll_home_call)
        homeFollow = parentView.findViewById(R.id.ll_home_follow)
        homeAdvice = parentView.findViewById(R.id.ll_home_advice)
        homeRegister = parentView.findViewById(R.id.ll_home_register)
        homeImgShow = parentView.findViewById(R.id.iv_home_show)
        msgRight = parentView.findViewById(R.id.img_msg_right)
        tvChatNum = parentView.findViewById(R.id.home_chat_num)
        tvVisitorNum = parentView.findViewById(R.id.home_visitor_num)
        tvBuildNum = parentView.findViewById(R.id.home_create_card_num)

        //设置下拉进度的主题颜色
        refreshView?.setProgressViewOffset(false, 1, 200)
        refreshView?.setSize(SwipeRefreshLayout.LARGE)
        refreshView?.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light)
        // Home data always reloads; the profile, message count and chat counts reload only with a
        // token. The spinner is turned off right after the requests start, not when their
        // responses arrive.
        refreshView?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {

                getHomeData()
                if (JudgeUtil.valid(SpUtil.getString(USER_REQUESTER_TOKEN))) {
                getData()
                allRead()
                getChatNum()
                }
                refreshView?.isRefreshing = false
            }
        })
        // With clipToOutline set, the banner is clipped to the outline that BannerOutlineProvider
        // supplies.
        banner?.outlineProvider = BannerOutlineProvider()
        // 开启裁剪
        banner?.clipToOutline = true

        banner?.setBannerStyle(1)

        homeRegister?.setOnClickListener {
            WebRegisterActivity.skipTo(activity,"https://chatapp.example/mobileRegister.html?type="+"android")
        }
        // Checked once when the view is created, so logging in later does not swap these entries
        // until the view is built again.
        if(JudgeUtil.valid(SpUtil.getString(Constant.USER_REQUESTER_TOKEN))){
            homeFollow?.visibility=View.VISIBLE
            homeRegister?.visibility=View.GONE
        }else{
            homeFollow?.visibility=View.GONE
            homeRegister?.visibility=View.VISIBLE
        }

        homeImgShow?.setOnClickListener {
            if(inUrl=="0"){
                MyToast.showText("配置错误")
            }else{
                // The show image opens the intro page only after inUrl has left its "0" value.
                IntroduceActivity.skipTo(activity!!, inUrl,phoneNumber)
            }
        }

        ivHead?.setOnClickListener(this)
        homeCall?.setOnClickListener(this)
        homeFollow?.setOnClickListener(this)
        homeAdvice?.setOnClickListener(this)
        msgRight?.setOnClickListener(this)
        banner?.setOnBannerListener(this)

    }


    /**
     * getHomeData is posted to the head icon's queue, so it runs after the view is attached. With
     * a token, the profile request follows about 100 ms later and the counts about 200 ms later,
     * so they start in that order.
     */
    override fun initData(savedInstanceState: Bundle?) {


        ivHead?.post{
            getHomeData()
        }
        if (JudgeUtil.valid(SpUtil.getString(USER_REQUESTER_TOKEN))) {
            homeAdvice?.postDelayed({
                getData()
            }, 100)
            tvChatNum?.postDelayed({
                getChatNum()
            }, 200)
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_home_page
    }

    /**
     * 通知栏图标消息（在线或离线）
     */
    private fun notificationOnlineStatus() {
        val companyId = SpUtil.getString(COMPANY_ID)
        val observable: Observable<BaseEntity<String>>? = companyId?.let {
            val api: UserApi = ApiHelper.getApi(UserApi::class.java)!!
            api.queryOnlineStatus(it, DeviceUtil.getAppDeviceId().toString())
        }
        NetHelper.startNet(observable, object : NetCallback<String>() {
            @SuppressLint("ResourceAsColor")
            override fun onSuccess(t: String?) {
                // The label is shown before the result is checked, so an empty answer leaves it
                // visible with its previous text.
                tvIconView?.visibility=View.VISIBLE
                if (t!!.isNotEmpty()) {
                    // "1" means online (green, 在线); any other non-empty value means offline (red,
                    // 离线).
                    if (t == "1") {
                        tvIconView!!.setBackgroundResource(R.drawable.bg_home_online_icon)
                        tvIconView!!.setTextColor(Color.parseColor("#69C355"))
                        tvIconView!!.text= "聊天在线"
                    } else {
                        tvIconView!!.setBackgroundResource(R.drawable.bg_home_offline_icon)
                        tvIconView!!.setTextColor(Color.parseColor("#F37272"))
                        tvIconView!!.text= "聊天离线"
                    }
                }
            }

            // A failed query changes nothing, and the label keeps its last state.
            override fun onFailure(error: HttpError) {

            }
        }, this.getTAG())
    }

    /**
     * @Subscribe 添加此注解，这个方法就成为订阅者
     * threadMode设置响应在什么线程
     * ThreadMode.MAIN 主线程响应
     * ThreadMode.BACKGROUND 后台线程响应
     * ...
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("ResourceAsColor")
    fun onEventMainThread(event: String) {
        // Both checks run for every string event. SWITCH_STATUS marks chat offline locally without
        // a request, while OFFLINE_MESSAGE asks the server again through notificationOnlineStatus.
        if (event == Constant.SWITCH_STATUS) {
            tvIconView!!.setBackgroundResource(R.drawable.bg_home_offline_icon)
            tvIconView!!.setTextColor(Color.parseColor("#F37272"))
            tvIconView!!.text= "聊天离线"
        }
        if (event == Constant.OFFLINE_MESSAGE) {
            notificationOnlineStatus()
        }
    }


    /**
     * When a pager makes this page visible, a logged-in user gets a fresh online status and fresh
     * counts. Profile and banner data are not reloaded here.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (JudgeUtil.valid(SpUtil.getString(USER_REQUESTER_TOKEN))) {
                //刷新在线离线
                notificationOnlineStatus()
                getChatNum()

            }
        }
    }

    /**
     * Requests the total message count for the stored company and user; AllReadCallback handles
     * the result. Only pull-to-refresh calls this, and both stored ids must be present because of
     * the !!.
     */
    private fun allRead() {
        val api: MsgApi = ApiHelper.getApi(MsgApi::class.java)!!
        NetHelper.startNet(api.getAllMsgCount(SpUtil.getString(COMPANY_ID)!!, SpUtil.getString(USER_ID)!!), AllReadCallback(this), this.getTAG())

    }

    /**
     * Fills the chat, visitor and card counters from one response. A null body leaves the old
     * numbers shown, and a failure shows a network toast.
     */
    private fun getChatNum() {
        val companyId = SpUtil.getString(COMPANY_ID)
        var homeChatNum: Observable<BaseEntity<HomeChatBean>>? = null
        companyId?.let {
            val api: UserApi = ApiHelper.getApi(UserApi::class.java)!!
            homeChatNum = api.getHomeChatNum(it)
        }
        NetHelper.startNet(homeChatNum, object : NetCallback<HomeChatBean>() {
            override fun onFailure(error: HttpError) {
                MyToast.showText("请您检查当前的网络是否正常")
            }

            override fun onSuccess(data: HomeChatBean?) {
                if (null != data) {
                    tvChatNum?.text = data.chat.toString()
                    tvVisitorNum?.text = data.visitor.toString()
                    tvBuildNum?.text = data.card.toString()
                }
            }

        }, this.getTAG())
    }



    /**
     * Builds the profile request only when both the user id and the company id are stored.
     */
    private fun getData() {
        var userInfoObservable: Observable<BaseEntity<UserBean>>? = null

        val userId = SpUtil.getString(USER_ID)
        if (userId != null) {
            val companyId = SpUtil.getString(COMPANY_ID)
            if (companyId != null) {
                val api: UserApi = ApiHelper.getApi(UserApi::class.java)!!
                userInfoObservable = api.getUserInfo(companyId,userId)
            }
        }
        NetHelper.startNet(userInfoObservable, object : NetCallback<UserBean>() {
            override fun onSuccess(data: UserBean?) {
                // On success, the default head is hidden, the user is cached in userData, and the
                // title and company name are set from the response.
                if (null != data) {
                    imgDefaultHead?.visibility=View.GONE
                    userData = data
                    // view!! requires the fragment's view to still exist when the response
                    // arrives.
                    view!!.findViewById<TextView>(R.id.tv_home_title).text=data.userName
                    view!!.findViewById<TextView>(R.id.tv_home_company).text=data.companyName

                    // 没有头像时显示用户名首字
                    if(data.headImageUrl.isNullOrEmpty()){
                        tvHead?.text= data.userName?.take(1)
                    }else{
                        tvHead?.text = ""
                        GlideUtil.loadCircle(activity, data.headImageUrl!!, imgHead!!)
                    }


                }

            }

            override fun onFailure(error: HttpError) {
                MyToast.showText("请您检查当前的网络是否正常")
            }
        }, this.getTAG())
    }

    /**
     * Needs no login; HomeDataCallback receives the result together with this fragment.
     */
    private fun getHomeData(){
        val api: UserApi = ApiHelper.getApi(UserApi::class.java)!!
        NetHelper.startNet(api.getHomeData(), HomeDataCallback(this), this.getTAG())
    }

    /**
     * Every request here uses this tag, except upLoadLog, which passes "MainActivity".
     */
    override fun getTAG(): String {
        return TAG
    }


    override fun onStart() {
        super.onStart()
        // Autoplay runs only while the fragment is started and is stopped again in onStop.
        banner?.startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        banner?.stopAutoPlay()
    }

    /**
     * Each return to the foreground re-queries the online status for a logged-in user.
     */
    override fun onResume() {
        super.onResume()
        if(JudgeUtil.valid(SpUtil.getString(USER_REQUESTER_TOKEN))) {
            notificationOnlineStatus()
        }
    }


    /**
     * This is a member function, so it needs an existing HomeFragment; it returns a new, separate
     * instance.
     */
    fun instance() :HomeFragment{
        return HomeFragment()
    }

    fun onTabReselected() {
    }


    override fun onClick(v: View?) {
        // Taps on the fragment's root view are ignored.
        if (v === view) return
        if(JudgeUtil.valid(SpUtil.getString(USER_REQUESTER_TOKEN))) {
            if (v != null) {
                // These flags are written on every logged-in tap, before the view id is checked.
                SpUtil.putBoolean(IS_MORE,false)
                SpUtil.putBoolean(IS_SHOW,true)
                when (v.id) {
                    R.id.ll_home_call -> {
                        //日志上传
                        homeCall?.postDelayed({
                            upLoadLog("4")
                        },100)
                        // The web page gets the stored token as a query parameter, and the
                        // fragment after # picks the dialing route.
                        MoreShowActivity.skipTo(activity!!,ConfigUtil.baseUrl+"webcall-app/app/view/?token="+SpUtil.getString(Constant.USER_REQUESTER_TOKEN)+"#/dialing")
                    }
                    R.id.ll_home_follow -> {
                        WebViewCommonActivity.skipTo(activity,ConfigUtil.baseUrl+"webcall-app/app/view/?token="+SpUtil.getString(Constant.USER_REQUESTER_TOKEN)+"#/list?type=customer")
                    }
                    R.id.ll_home_advice -> {
                        AdviceActivity.skipTo(activity!!)
                    }
                    R.id.iv_head -> {
                        // The profile screen replaces the host activity's layout_main container
                        // and is added to the back stack, so Back returns here.
                        activity?.supportFragmentManager?.beginTransaction()
                                ?.replace(R.id.layout_main, MeFragment(), null)
                                ?.addToBackStack(null)
                                ?.commit()
                    }
                    R.id.img_msg_right -> {
                        // IS_MSG is set to 1 before the message list fragment replaces this
                        // screen.
                        SpUtil.putInt(Constant.IS_MSG,1)
                        activity?.supportFragmentManager?.beginTransaction()
                                ?.replace(R.id.layout_main, AllMsgFragment(), null)
                                ?.addToBackStack(null)
                                ?.commit()
                    }

                }
            }
        }else{
            // With no token, every tap leads to login, started from the application context.
            LoginActivity.skipTo(MyApplication.app)
        }

    }


    /**
     * Sends one usage record holding the device id, a phoneSystem of "0" and the given function
     * type; UpLoadLogCallback handles the reply.
     */
    private fun upLoadLog(functionType: String) {
        val body = JsonObject()
        body.addProperty("deviceId", DeviceUtil.getAppDeviceId())
        body.addProperty("phoneSystem", "0")
        body.addProperty("functionType", functionType)
          val api = Objects.requireNonNull(ApiHelper.getApi(UserApi::class.java)) as UserApi
        NetHelper.startNet(api.functionClick(body),
                UpLoadLogCallback(), "MainActivity")
    }

    /**
     * With a token, skipType "1" opens an internal screen chosen by the skipUrl name, and any
     * other type opens skipUrl in BannerWebActivity. Without a token, internal items go to login.
     */
    override fun OnBannerClick(position: Int) {
        if(JudgeUtil.valid(SpUtil.getString(USER_REQUESTER_TOKEN))){//登录后
            if (bannerList!![position].skipType=="1"){//内部
                if(bannerList!![position].skipUrl.isNotEmpty()){
                    SpUtil.putBoolean(IS_SHOW,true)
                    // Names other than the four module names and 易聊介绍 are treated as a
                    // configuration error.
                    when(bannerList!![position].skipUrl){
                        "CRM","消息","访客","我的"->MoreShowActivity.skipTo(activity!!, bannerList!![position].skipUrl)
                        "易聊介绍"->{
                            if(inUrl=="0"){
                                MyToast.showText("配置错误")
                            }else{
                                IntroduceActivity.skipTo(activity!!, inUrl,phoneNumber)
                            }
                        }
                        else-> MyToast.showText("配置错误")
                    }
                }

            }else{//外部
                if (bannerList!![position].skipUrl.isNotEmpty()){
                    // "xxx" in the URL is replaced with the stored token, e.g. "a?t=xxx" becomes
                    // "a?t=" followed by the token. Only then is the page opened.
                    if(bannerList!![position].skipUrl.contains("xxx")){
                        val url=bannerList!![position].skipUrl.replace("xxx", SpUtil.getString(USER_REQUESTER_TOKEN)!!)
                        BannerWebActivity.skipTo(activity,url,bannerList!![position].name)
                    }else{
                        BannerWebActivity.skipTo(activity,bannerList!![position].skipUrl,bannerList!![position].name)
                    }
                }
            }
        }else{
            if (bannerList!![position].skipType=="1"){
                LoginActivity.skipTo(MyApplication.app)
            }else{//外部
                // A logged-out user has no token to insert, so URLs containing "xxx" lead to login
                // and other external URLs open directly.
                if(bannerList!![position].skipUrl.contains("xxx")){
                    LoginActivity.skipTo(MyApplication.app)
                }else{
                    BannerWebActivity.skipTo(activity,bannerList!![position].skipUrl,bannerList!![position].name)
                }

            }
        }



    }
}
