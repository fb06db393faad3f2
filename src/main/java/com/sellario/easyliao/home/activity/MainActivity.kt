package com.sellario.easyliao.home.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.call.Web1Fragment
import com.sellario.easyliao.call.Web2Fragment
import com.sellario.easyliao.call.Web3Fragment
import com.sellario.easyliao.call.WebFragment
import com.sellario.easyliao.crm.fragment.CRMFragment
import com.sellario.easyliao.home.fragment.HomeFragment
import com.sellario.easyliao.home.model.MenuEntity
import com.sellario.easyliao.http.apis.MsgApi
import com.sellario.easyliao.http.apis.UpdateApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.http.net.NetUtils
import com.sellario.easyliao.more.fragment.MoreFragment
import com.sellario.easyliao.msg.fragment.AllMsgFragment
import com.sellario.easyliao.my.fragment.MeFragment
import com.sellario.easyliao.utils.AndroidBug5497Workaround
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.JudgeUtil
import com.sellario.easyliao.utils.RomUtils
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.utils.statubar.Eyes
import com.sellario.easyliao.view.tabview.NewTabVIew
import com.sellario.easyliao.visitor.fragment.VisitorFragment

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 主界面：底部tab由服务端菜单(tabar/query)生成，易聊在首位，更多在末位
 */
class MainActivity : BaseActivity() {

    @JvmField
    val TAG = "MainActivity"

    private var tabView: NewTabVIew? = null
    private var touchTime: Long = 0

    companion object {
        const val JUST_LOGIN = "JUST_LOGIN"

        fun skipTo(app: MyApplication) {
            skipTo(app, false)
        }

        /**
         * flag: 刚刚登录
         */
        fun skipTo(app: MyApplication, flag: Boolean) {
            val intent = Intent(app, MainActivity::class.java)
            intent.putExtra(JUST_LOGIN, flag)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            app.startActivity(intent)
        }

        /**
         * 未读消息数存入 "unRead"（tab栏角标读取），完成后回调
         */
        fun refreshUnread(done: Runnable?) {
            val token = SpUtil.getString(Constant.USER_REQUESTER_TOKEN)
            if (!JudgeUtil.valid(token)) return
            val api = ApiHelper.getApi(MsgApi::class.java)!!
            NetHelper.startNet(api.getAllMsgCount(SpUtil.getString(Constant.COMPANY_ID)!!, SpUtil.getString(Constant.USER_ID)!!),
                object : NetCallback<Int?>() {
                    override fun onSuccess(data: Int?) {
                        SpUtil.putInt("unRead", data ?: 0)
                        done?.run()
                    }

                    override fun onFailure(error: HttpError) {
                        if (SpUtil.getInt(Constant.TOKEN_401) == 401) {
                            SpUtil.spEditor.remove(Constant.USER_REQUESTER_TOKEN).remove(Constant.TOKEN_401).apply()
                            skipTo(MyApplication.app)
                        }
                    }
                }, "MainActivity")
        }
    }

    override fun getTAG(): String {
        return TAG
    }

    override fun isUseStatusBar(): Boolean {
        return false
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        Eyes.translucentStatusBar(this, RomUtils.isOppo() || RomUtils.isVivo())
        Eyes.setStatusTextColor(true, this)
        return R.layout.activity_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AndroidBug5497Workaround.assistActivity(this)
    }

    override fun initView() {
        tabView = findViewById(R.id.main_tab_view)
        tabView?.setTabBarBackgroud(R.color.white)
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (JudgeUtil.valid(SpUtil.getString(Constant.USER_REQUESTER_TOKEN)) && NetUtils.isNetworkConnected()) {
            getTab()
        } else {
            showTabs(SpUtil.menuList)
        }
    }

    override fun onResume() {
        super.onResume()
        SpUtil.putBoolean(Constant.IS_SHOW, false)
        allRead()
    }

    private fun menu(id: String, name: String): MenuEntity {
        val entity = MenuEntity()
        entity.icon = ""
        entity.unIcon = ""
        entity.id = id
        entity.num = "0"
        entity.type = "1"
        entity.status = "0"
        entity.linkUrl = name
        entity.externalName = name
        return entity
    }

    private fun getTab() {
        val api = ApiHelper.getApi(UpdateApi::class.java)!!
        NetHelper.startNet(api.queryTab(SpUtil.getString(Constant.COMPANY_ID)!!, "0"), object : NetCallback<List<MenuEntity>?>() {
            override fun onSuccess(data: List<MenuEntity>?) {
                val list = ArrayList<MenuEntity>()
                list.add(menu("easyliao", "易聊"))
                data?.let { list.addAll(it) }
                list.add(menu("more", "更多"))
                SpUtil.putMenuList(list)
                showTabs(list)
            }

            override fun onFailure(error: HttpError) {
                showTabs(SpUtil.menuList)
            }
        }, getTAG())
    }

    /**
     * 按菜单生成tab：原生菜单按linkUrl，网页菜单依次用WebFragment..Web3Fragment（第5个起不显示）
     */
    private fun showTabs(menus: List<MenuEntity>?) {
        val list = if (menus.isNullOrEmpty() || !JudgeUtil.valid(SpUtil.getString(Constant.USER_REQUESTER_TOKEN))) {
            listOf(menu("easyliao", "易聊"), menu("more", "更多"))
        } else menus
        val token = SpUtil.getString(Constant.USER_REQUESTER_TOKEN) ?: ""
        val fragments = ArrayList<Fragment>()
        val tabs = ArrayList<MenuEntity>()
        var webCount = 0
        for (entity in list) {
            if (entity.status != "0") continue
            val fragment: Fragment? = if (entity.type == "1") {
                when (entity.linkUrl) {
                    "易聊" -> HomeFragment().instance()
                    "消息" -> AllMsgFragment().instance()
                    "CRM" -> CRMFragment().instance()
                    "访客" -> VisitorFragment().instance()
                    "我的" -> MeFragment().instance()
                    "更多" -> MoreFragment().instance()
                    else -> null
                }
            } else if (entity.type == "0") {
                val url = (entity.linkUrl ?: "").replace("xxx", token)
                webCount++
                when (webCount) {
                    1 -> WebFragment().instance(url)
                    2 -> Web1Fragment().instance(url)
                    3 -> Web2Fragment().instance(url)
                    4 -> Web3Fragment().instance(url)
                    else -> null
                }
            } else null
            if (fragment != null) {
                fragments.add(fragment)
                tabs.add(entity)
            }
        }
        tabView?.addFragments(supportFragmentManager, fragments)
        tabView?.addTabItems(tabs, true)
    }

    /**
     * 显示底部tab
     */
    fun showTab() {
        tabView?.post { tabView?.tabMenuContainer?.visibility = View.VISIBLE }
    }

    /**
     * 隐藏底部tab
     */
    fun hideTab() {
        tabView?.post { tabView?.tabMenuContainer?.visibility = View.GONE }
    }

    /**
     * 刷新消息tab的未读角标
     */
    fun allRead() {
        refreshUnread(Runnable { tabView?.tabItemGridview?.invalidateViews() })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        if (event == Constant.EXIT_KICK) {
            SpUtil.spEditor.remove(Constant.USER_REQUESTER_TOKEN).remove(Constant.USER_CHOOSE_ACCOUNT).apply()
            skipTo(MyApplication.app)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_DOWN) {
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack()
                return true
            }
            val now = System.currentTimeMillis()
            if (now - touchTime < 2000) {
                finish()
            } else {
                touchTime = now
                Toast.makeText(this, "再按一次退出系统", Toast.LENGTH_SHORT).show()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
