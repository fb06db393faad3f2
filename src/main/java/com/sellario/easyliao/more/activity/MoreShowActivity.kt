/*
 * Builds a bottom-tab screen from a menu list and hands the result to NewTabVIew. Online, initView
 * calls getTab, which adds the two default entries around the server reply; offline, it reads the
 * cached SpUtil.menuList. Both paths then run the same build, which turns each enabled entry into
 * a fragment in ftList and a matching entry in indexDataList. Entries of type "1" map to native
 * pages by their linkUrl label, and entries of type "0" become web pages with the stored requester
 * token put into their URL. The linkUrl extra from skipTo picks the page hosted in either the 易聊
 * or the 更多 slot, and the stored IS_MORE flag decides which slot that is. The IS_SHOW, IS_MORE and
 * IS_BACK preference flags are written when the screen opens, when an overlay text view is tapped,
 * and when a double back press exits.
 */
package com.sellario.easyliao.more.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.base.BaseFragment
import com.sellario.easyliao.call.Web1Fragment
import com.sellario.easyliao.call.Web2Fragment
import com.sellario.easyliao.call.Web3Fragment
import com.sellario.easyliao.call.Web4Fragment
import com.sellario.easyliao.call.WebFragment
import com.sellario.easyliao.crm.fragment.CRMFragment
import com.sellario.easyliao.home.fragment.HomeFragment
import com.sellario.easyliao.home.model.MenuEntity
import com.sellario.easyliao.http.apis.UpdateApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.http.net.NetUtils
import com.sellario.easyliao.more.fragment.MoreFragment
import com.sellario.easyliao.msg.fragment.AllMsgFragment
import com.sellario.easyliao.my.fragment.MeFragment
import com.sellario.easyliao.utils.ActivityManageUtil
import com.sellario.easyliao.utils.AndroidBug5497Workaround
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.JudgeUtil
import com.sellario.easyliao.utils.RomUtils
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.utils.statubar.Eyes
import com.sellario.easyliao.view.tabview.NewTabVIew
import com.sellario.easyliao.visitor.fragment.VisitorFragment

import io.reactivex.Observable

/**
 * Activity that owns the tab bar, its four overlay text views and the lists the tab build fills;
 * it reads the request extra and the stored flags each time the tabs are built.
 */
class MoreShowActivity : BaseActivity() {

    /**
     * Returned by getTAG and passed to NetHelper.startNet as the tag of the tab request.
     */
    private val TAG = "MoreShowActivity"

    /**
     * Shown and hidden together with the tab menu container by showTab and hideTab; tapping it
     * sets IS_SHOW false and IS_MORE true, then finishes.
     */
    var tvMore: TextView? = null
    /**
     * Visible only when the build produced exactly one tab entry; tapping it does the same as
     * tvMore.
     */
    var tvMoreCenter: TextView? = null
    /**
     * Tapping it sets IS_SHOW true, IS_MORE false and IS_BACK true, then finishes, so the next
     * build here routes the linkUrl page into the 易聊 slot.
     */
    var tvMoreLeft: TextView? = null
    /**
     * Visible only when the build produced exactly two tab entries; tapping it does the same as
     * tvMore.
     */
    var tvMoreTwo: TextView? = null

    /**
     * Looked up in initView and used with the non-null assertion when the tabs are handed over, so
     * it must be in the layout before either build path finishes.
     */
    private var bottomTabView: NewTabVIew? = null
    /**
     * Menu entries handed to addTabItems, in tab order; each native branch adds its entry together
     * with one fragment, so position i names the tab for ftList[i].
     */
    private var indexDataList: MutableList<MenuEntity>? = mutableListOf()
    /**
     * Source list the build walks: offline it is replaced by the cached menu list, and online it
     * is rebuilt as easyTalk, then the server entries, then moreMenu.
     */
    private var catchData: MutableList<MenuEntity>? = mutableListOf()
    /**
     * Fragments handed to addFragments, in the same order as the tab entries that the build adds.
     */
    private var ftList: MutableList<BaseFragment>? = mutableListOf()
    /**
     * Read from the "linkUrl" extra in initView, and "" when the extra is absent; it chooses the
     * page shown in the 易聊 or 更多 slot, and any "xxx" in it is replaced by the requester token.
     */
    var linkUrl: String = ""
    /**
     * Running count of enabled web entries; each type "0" entry increments it first, and the new
     * value picks the web fragment class. It is a field and nothing here resets it.
     */
    private var webNum: Int = 0
    private var badge: Int = 0

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * is always far outside the wait window.
     */
    private var mTochTime: Long = 0
    /**
     * Window in milliseconds within which a second back press exits.
     */
    private val mWaitTime: Long = 2000

    // 默认menu
    private val easyTalk: MenuEntity = MenuEntity()
    /**
     * Filled in onCreate; its linkUrl holds the label "更多", which is what the tab build matches
     * on, not a URL.
     */
    private val moreMenu: MenuEntity = MenuEntity()


    // 设置返回键
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only a back key-down is handled here; other keys and key-up events go to the base
        // implementation.
        if (event != null && event.action == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            val currentTime = System.currentTimeMillis()
            // Example: a press at 10000 ms stores that time and shows the toast; a second press at
            // 11500 ms gives 1500 < 2000 and exits, while one at 12500 ms gives 2500 and only
            // restarts the window.
            if (currentTime - mTochTime < mWaitTime) {
                // Clears the shown flag before leaving, then finishes this screen and every
                // activity that ActivityManageUtil tracks.
                SpUtil.putBoolean(Constant.IS_SHOW, false)
                finish()
                ActivityManageUtil.finishAllActivity()
            } else {
                mTochTime = currentTime
                Toast.makeText(this, "再按一次退出系统", Toast.LENGTH_SHORT).show()
            }
            // Returning true consumes the key, so a single back press never falls through to the
            // default finish.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * 刷新
     */
    fun refresh() {
        // The new instance is started without the "linkUrl" extra, so it reads linkUrl as "" and
        // builds its tabs again from scratch.
        finish()
        startActivity(Intent(this@MoreShowActivity, MoreShowActivity::class.java))
    }


    /**
     * 显示底部tab
     */
    fun showTab() {
        // The view is found again by id, and the change is posted to its message queue so it runs
        // on the UI thread after work already queued there.
        findViewById<NewTabVIew>(R.id.more_tab_view).post(
                object : Runnable {
                    override fun run() {
                        // The checks skip the change when initView has not assigned the tab view
                        // yet or its menu container is absent; the container and tvMore always
                        // change together.
                        if (bottomTabView != null && bottomTabView!!.tabMenuContainer != null) {
                            bottomTabView!!.tabMenuContainer!!.setVisibility(View.VISIBLE)
                        }
                        if (tvMore != null) {
                            tvMore!!.setVisibility(View.VISIBLE)
                        }
                    }
                })
    }

    /**
     * 隐藏底部tab
     */
    fun hideTab() {
        // GONE takes the container and tvMore out of layout entirely, rather than leaving blank
        // space as INVISIBLE would.
        findViewById<NewTabVIew>(R.id.more_tab_view).post(
                object : Runnable {
                    override fun run() {
                        if (bottomTabView != null && bottomTabView!!.tabMenuContainer != null) {
                            bottomTabView!!.tabMenuContainer!!.setVisibility(View.GONE)
                        }
                        if (tvMore != null) {
                            tvMore!!.setVisibility(View.GONE)
                        }
                    }
                })
    }


    /**
     * Tells BaseActivity not to apply its status-bar handling; this screen sets the status bar
     * itself in getLayoutId.
     */
    override fun isUseStatusBar(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //绑定键盘事件
        AndroidBug5497Workaround.assistActivity(this)
        // Marks the screen as shown; a double back press or a tap on tvMore, tvMoreCenter or
        // tvMoreTwo sets it back to false.
        SpUtil.putBoolean(Constant.IS_SHOW, true)

        // Type "1" with status "0" lets the default entry pass the native-tab filter, and its
        // linkUrl "易聊" is the label the build matches. The id "easyliao" is what onFailure uses to
        // drop cached copies of it.
        easyTalk.icon = ""
        easyTalk.unIcon = ""
        easyTalk.id = "easyliao"
        easyTalk.num = "0"
        easyTalk.type = "1"
        easyTalk.status = "0"
        easyTalk.linkUrl = "易聊"
        easyTalk.externalName = "易聊"

        // Same shape as easyTalk, with the label "更多" and the id "more", so the build treats it as
        // the 更多 slot.
        moreMenu.icon = ""
        moreMenu.unIcon = ""
        moreMenu.id = "more"
        moreMenu.num = "0"
        moreMenu.type = "1"
        moreMenu.status = "0"
        moreMenu.linkUrl = "更多"
        moreMenu.externalName = "更多"
    }

    override fun getLayoutId(): Int {
        // The boolean passed to translucentStatusBar depends on the ROM: true on Oppo and Vivo,
        // false on all others.
        if (RomUtils.isOppo() || RomUtils.isVivo()) {
            Eyes.translucentStatusBar(this, true)
        } else {
            Eyes.translucentStatusBar(this, false)
        }
        Eyes.setStatusTextColor(true, this)
        // Status-bar styling happens here because this runs when the base class asks for the
        // layout, before the content view exists.
        return R.layout.layout_activity_show
    }

    @SuppressLint("Recycle")
    override fun initView() {
        // The tab view gets a white bar background as soon as it is found; every later step uses
        // this same reference.
        bottomTabView = findViewById(R.id.more_tab_view)
        if (bottomTabView != null) {
            bottomTabView!!.setTabBarBackgroud(R.color.common_white)
        }
        tvMore = findViewById(R.id.tv_more)
        tvMoreCenter = findViewById(R.id.tv_more_center)
        tvMoreTwo = findViewById(R.id.tv_more_two)
        tvMoreLeft = findViewById(R.id.tv_more_left)

        // This exit differs from the other three: it keeps IS_SHOW true, sets IS_MORE false and
        // sets IS_BACK.
        tvMoreLeft?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                SpUtil.putBoolean(Constant.IS_SHOW, true)
                SpUtil.putBoolean(Constant.IS_MORE, false)
                SpUtil.putBoolean(Constant.IS_BACK, true)
                finish()
            }
        })

        // tvMore, tvMoreCenter and tvMoreTwo share one behaviour: they clear the shown flag, set
        // IS_MORE true and finish.
        tvMore?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                SpUtil.putBoolean(Constant.IS_SHOW, false)
                SpUtil.putBoolean(Constant.IS_MORE, true)
                finish()
            }
        })

        tvMoreCenter?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                SpUtil.putBoolean(Constant.IS_SHOW, false)
                SpUtil.putBoolean(Constant.IS_MORE, true)
                finish()
            }
        })
        tvMoreTwo?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                SpUtil.putBoolean(Constant.IS_SHOW, false)
                SpUtil.putBoolean(Constant.IS_MORE, true)
                finish()
            }
        })

        // Read before the build, because both paths consult linkUrl while placing the 易聊 and 更多
        // slots.
        linkUrl = intent.getStringExtra("linkUrl") ?: ""

        // Online, the tabs are built from getTab's reply, or from the cached menu list when the
        // request fails; with no network, from the cached menu list.
        if (NetUtils.isNetworkConnected()) {
            getTab()
        } else {
            // Offline, the working lists are emptied before the cached menu replaces catchData, so
            // no earlier contents leak into the tabs.
            if (catchData != null) {
                catchData!!.clear()
            }

            if (ftList != null) {
                ftList!!.clear()
            }
            // A null or empty cache goes to the fallback at the end, which builds just the two
            // default tabs.
            catchData = SpUtil.menuList as MutableList<MenuEntity>?
            if (catchData?.isNotEmpty() == true) {
                // Only entries with status "0" produce tabs; any other status, or a type other
                // than "1" and "0", is skipped without adding a fragment or an entry.
                for (i in 0 until catchData!!.size) {
                    // Native entries are matched on their linkUrl label; a label not in this set
                    // adds nothing.
                    if (catchData!![i].type == "1" && catchData!![i].status == "0") {
                        if (catchData!![i].linkUrl == "消息") {
                            if (ftList != null) {
                                ftList!!.add(AllMsgFragment().instance())
                            }
                            if (indexDataList != null) {
                                indexDataList!!.add(catchData!![i])
                            }
                        }

                        if (catchData!![i].linkUrl == "CRM") {
                            if (ftList != null) {
                                ftList!!.add(CRMFragment().instance())
                            }
                            if (indexDataList != null) {
                                indexDataList!!.add(catchData!![i])
                            }
                        }

                        if (catchData!![i].linkUrl == "访客") {
                            if (ftList != null) {
                                ftList!!.add(VisitorFragment().instance())
                            }
                            if (indexDataList != null) {
                                indexDataList!!.add(catchData!![i])
                            }
                        }


                        if (catchData!![i].linkUrl == "我的") {
                            if (ftList != null) {
                                ftList!!.add(MeFragment().instance())
                            }
                            if (indexDataList != null) {
                                indexDataList!!.add(catchData!![i])
                            }
                        }

                        // The 易聊 slot hosts HomeFragment when IS_MORE is true or unset; otherwise
                        // it hosts the page chosen by linkUrl, while keeping its own 易聊 entry as
                        // the tab item.
                        if (catchData!![i].linkUrl == "易聊") {
                            if (SpUtil.getBoolean(Constant.IS_MORE, true)) {
                                if (ftList != null) {
                                    ftList!!.add(HomeFragment().instance())
                                }
                                if (indexDataList != null) {
                                    indexDataList!!.add(catchData!![i])
                                }
                            } else {
                                supportFragmentManager.beginTransaction()
                                // The four labels map to their native pages; any other value,
                                // including the "" left by refresh or the one-argument skipTo,
                                // goes to Web4Fragment as a URL.
                                when (linkUrl) {
                                    "消息" -> {
                                        if (ftList != null) {
                                            ftList!!.add(AllMsgFragment().instance())
                                        }
                                    }
                                    "访客" -> {
                                        if (ftList != null) {
                                            ftList!!.add(VisitorFragment().instance())
                                        }
                                    }
                                    "我的" -> {
                                        if (ftList != null) {
                                            ftList!!.add(MeFragment().instance())
                                        }
                                    }
                                    "CRM" -> {
                                        if (ftList != null) {
                                            ftList!!.add(CRMFragment().instance())
                                        }
                                    }
                                    else -> {
                                        if (ftList != null) {
                                            // Each "xxx" in linkUrl is replaced by the stored
                                            // requester token; the non-null assertion throws if no
                                            // token is stored.
                                            ftList!!.add(Web4Fragment().instance(linkUrl.replace("xxx", SpUtil.getString(Constant.USER_REQUESTER_TOKEN)!!)))
                                        }
                                    }
                                }

                                // The tab entry added is the 易聊 menu item itself, so the tab shows
                                // that label while hosting the linkUrl page.
                                if (indexDataList != null) {
                                    indexDataList!!.add(catchData!![i])
                                }
                            }
                        }

                        // The 更多 slot is the mirror of 易聊, so exactly one of the two hosts the
                        // linkUrl page. Example with linkUrl "CRM": IS_MORE true gives
                        // 易聊→HomeFragment and 更多→CRMFragment, while false gives 易聊→CRMFragment and
                        // 更多→MoreFragment.
                        if (catchData!![i].linkUrl == "更多") {
                            if (SpUtil.getBoolean(Constant.IS_MORE, true)) {
                                supportFragmentManager.beginTransaction()
                                when (linkUrl) {
                                    "消息" -> {
                                        if (ftList != null) {
                                            ftList!!.add(AllMsgFragment().instance())
                                        }
                                    }
                                    "访客" -> {
                                        if (ftList != null) {
                                            ftList!!.add(VisitorFragment().instance())
                                        }
                                    }
                                    "我的" -> {
                                        if (ftList != null) {
                                            ftList!!.add(MeFragment().instance())
                                        }
                                    }
                                    "CRM" -> {
                                        if (ftList != null) {
                                            ftList!!.add(CRMFragment().instance())
                                        }
                                    }
                                    else -> {
                                        if (ftList != null) {
                                            ftList!!.add(Web4Fragment().instance(linkUrl.replace("xxx", SpUtil.getString(Constant.USER_REQUESTER_TOKEN)!!)))
                                        }
                                    }
                                }

                                if (indexDataList != null) {
                                    indexDataList!!.add(catchData!![i])
                                }
                            } else {
                                // With IS_MORE false the 更多 slot shows MoreFragment, because the
                                // linkUrl page has already taken the 易聊 slot.
                                if (ftList != null) {
                                    ftList!!.add(MoreFragment().instance())
                                }
                                if (indexDataList != null) {
                                    indexDataList!!.add(catchData!![i])
                                }
                            }
                        }
                    }

                    // Web entries are counted in list order, and the count picks a distinct
                    // fragment class for the first four.
                    if (catchData!![i].type == "0" && catchData!![i].status == "0") {
                        // Example: five enabled web entries raise webNum to 1 through 5; the fifth
                        // matches no branch below, so it adds neither a fragment nor a tab entry.
                        webNum++

                        when (webNum) {
                            1 -> {
                                // The first web entry goes to WebFragment; the token replaces each
                                // "xxx" in its link, and a null link produces no fragment.
                                val url1: String? = catchData!![i].linkUrl?.replace("xxx", SpUtil.getString(Constant.USER_REQUESTER_TOKEN)!!)
                                if (url1 != null) {
                                    val fragment1: WebFragment? = WebFragment().instance(url1)
                                    if (fragment1 != null && ftList != null) {
                                        ftList!!.add(fragment1)
                                    }
                                }
                                if (indexDataList != null) {
                                    indexDataList!!.add(catchData!![i])
                                }
                            }
                            // The second web entry goes to Web1Fragment, with the same token
                            // substitution.
                            2 -> {
                                val url2: String? = catchData!![i].linkUrl?.replace("xxx", SpUtil.getString(Constant.USER_REQUESTER_TOKEN)!!)
                                if (url2 != null) {
                                    val fragment2: Web1Fragment? = Web1Fragment().instance(url2)
                                    if (fragment2 != null && ftList != null) {
                                        ftList!!.add(fragment2)
                                    }
                                }
                                if (indexDataList != null) {
                                    indexDataList!!.add(catchData!![i])
                                }
                            }
                            // The third web entry goes to Web2Fragment.
                            3 -> {
                                val url3: String? = catchData!![i].linkUrl?.replace("xxx", SpUtil.getString(Constant.USER_REQUESTER_TOKEN)!!)
                                if (url3 != null) {
                                    val fragment3: Web2Fragment? = Web2Fragment().instance(url3)
                                    if (fragment3 != null && ftList != null) {
                                        ftList!!.add(fragment3)
                                    }
                                }
                                if (indexDataList != null) {
                                    indexDataList!!.add(catchData!![i])
                                }
                            }
                            // The fourth web entry goes to Web3Fragment; there is no branch for a
                            // fifth.
                            4 -> {
                                val url4: String? = catchData!![i].linkUrl?.replace("xxx", SpUtil.getString(Constant.USER_REQUESTER_TOKEN)!!)
                                if (url4 != null) {
                                    val fragment4: Web3Fragment? = Web3Fragment().instance(url4)
                                    if (fragment4 != null && ftList != null) {
                                        ftList!!.add(fragment4)
                                    }
                                }
                                if (indexDataList != null) {
                                    indexDataList!!.add(catchData!![i])
                                }
                            }
                        }
                    }
                }
            } else {
                // Fallback when the cache is null or empty: two tabs, 易聊 with HomeFragment and 更多
                // with MoreFragment, whatever the values of linkUrl and IS_MORE.
                if (indexDataList != null) {
                    indexDataList!!.add(easyTalk)
                }
                if (ftList != null) {
                    ftList!!.add(HomeFragment().instance())
                }
                if (indexDataList != null) {
                    indexDataList!!.add(moreMenu)
                }
                if (ftList != null) {
                    ftList!!.add(MoreFragment().instance())
                }
            }

            // tvMoreCenter and tvMoreTwo depend on the tab count; for example the two-tab fallback
            // shows tvMoreTwo and hides tvMoreCenter.
            if (indexDataList != null && indexDataList!!.size == 1) {
                if (tvMoreCenter != null) {
                    tvMoreCenter!!.visibility = View.VISIBLE
                }
            } else {
                if (tvMoreCenter != null) {
                    tvMoreCenter!!.visibility = View.GONE
                }
            }

            if (indexDataList != null && indexDataList!!.size == 2) {
                if (tvMoreTwo != null) {
                    tvMoreTwo!!.visibility = View.VISIBLE
                }
            } else {
                if (tvMoreTwo != null) {
                    tvMoreTwo!!.visibility = View.GONE
                }
            }

            // Fragments are handed over before the tab items, in the order the build appended
            // them.
            bottomTabView!!.addFragments(supportFragmentManager, ftList)

            // The second argument to addTabItems is the inverse of IS_MORE, so it is true only
            // when IS_MORE was stored as false.
            if (SpUtil.getBoolean(Constant.IS_MORE, true)) {
                bottomTabView!!.addTabItems(indexDataList, false)
            } else {
                bottomTabView!!.addTabItems(indexDataList, true)
            }
        }
    }

    /**
     * Requests the tab menu for the stored company and builds the tabs from the reply; a failure
     * rebuilds them from the cache through onSuccess.
     */
    private fun getTab() {
        val companyId = SpUtil.getString(Constant.COMPANY_ID)
        // Without a stored company id no request is built, and a null observable is passed to
        // startNet.
        val observable: Observable<BaseEntity<List<MenuEntity>>>? = if (companyId != null) {
            // queryTab receives the company id and a fixed "0" as its second argument.
            ApiHelper.getApi(UpdateApi::class.java)!!.queryTab(companyId, "0")
        } else {
            null
        }
        NetHelper.startNet(
                observable,
                object : NetCallback<List<MenuEntity>?>() {
                    // Every list is cleared first, so a rebuild starts empty and does not append
                    // to tabs built earlier in this instance.
                    override fun onSuccess(t: List<MenuEntity>?) {
                        if (indexDataList != null) {
                            indexDataList!!.clear()
                        }

                        if (ftList != null) {
                            ftList!!.clear()
                        }
                        if (catchData != null) {
                            catchData!!.clear()
                        }

                        // The defaults frame the reply: 易聊 is always first and 更多 always last,
                        // with the server entries between them in reply order.
                        if (catchData != null) {
                            catchData!!.add(easyTalk)
                        }
                        // The non-null assertion throws if the call succeeds with a null list;
                        // onFailure always passes a non-null list.
                        for (i in 0 until t!!.size) {
                            if (catchData != null) {
                                catchData!!.add(t[i])
                            }
                        }
                        if (catchData != null) {
                            catchData!!.add(moreMenu)
                        }

                        // Cleared a second time just before the build; nothing has been added to
                        // them since the first clear.
                        if (indexDataList != null) {
                            indexDataList!!.clear()
                        }

                        if (ftList != null) {
                            ftList!!.clear()
                        }
                        if (catchData!!.isNotEmpty()) {
                            for (i in 0 until catchData!!.size) {
                                // From here the build follows the same rules as the offline path
                                // in initView: native labels, the 易聊/更多 slot swap driven by
                                // IS_MORE and linkUrl, and web entries numbered by webNum.
                                if (catchData!![i].type == "1" && catchData!![i].status == "0") {
                                    if (catchData!![i].linkUrl == "消息") {
                                        if (ftList != null) {
                                            ftList!!.add(AllMsgFragment().instance())
                                        }
                                        if (indexDataList != null) {
                                            indexDataList!!.add(catchData!![i])
                                        }
                                    }

                                    if (catchData!![i].linkUrl == "CRM") {
                                        if (ftList != null) {
                                            ftList!!.add(CRMFragment().instance())
                                        }
                                        if (indexDataList != null) {
                                            indexDataList!!.add(catchData!![i])
                                        }
                                    }

                                    if (catchData!![i].linkUrl == "访客") {
                                        if (ftList != null) {
                                            ftList!!.add(VisitorFragment().instance())
                                        }
                                        if (indexDataList != null) {
                                            indexDataList!!.add(catchData!![i])
                                        }
                                    }


                                    if (catchData!![i].linkUrl == "我的") {
                                        if (ftList != null) {
                                            ftList!!.add(MeFragment().instance())
                                        }
                                        if (indexDataList != null) {
                                            indexDataList!!.add(catchData!![i])
                                        }
                                    }

                                    // Same slot rule as offline: IS_MORE true or unset gives
                                    // HomeFragment, and otherwise the linkUrl page goes under the
                                    // 易聊 tab item.
                                    if (catchData!![i].linkUrl == "易聊") {
                                        if (SpUtil.getBoolean(Constant.IS_MORE, true)) {
                                            if (ftList != null) {
                                                ftList!!.add(HomeFragment().instance())
                                            }
                                            if (indexDataList != null) {
                                                indexDataList!!.add(catchData!![i])
                                            }
                                        } else {
                                            supportFragmentManager.beginTransaction()
                                            when (linkUrl) {
                                                "消息" -> {
                                                    if (ftList != null) {
                                                        ftList!!.add(AllMsgFragment().instance())
                                                    }
                                                }
                                                "访客" -> {
                                                    if (ftList != null) {
                                                        ftList!!.add(VisitorFragment().instance())
                                                    }
                                                }
                                                "我的" -> {
                                                    if (ftList != null) {
                                                        ftList!!.add(MeFragment().instance())
                                                    }
                                                }
                                                "CRM" -> {
                                                    if (ftList != null) {
                                                        ftList!!.add(CRMFragment().instance())
                                                    }
                                                }
                                                else -> {
                                                    if (ftList != null) {
                                                        ftList!!.add(Web4Fragment().instance(linkUrl.replace("xxx", SpUtil.getString(Constant.USER_REQUESTER_TOKEN)!!)))
                                                    }
                                                }
                                            }
                                            if (indexDataList != null) {
                                                indexDataList!!.add(catchData!![i])
                                            }
                                        }
                                    }

                                    // Mirror of the 易聊 slot: IS_MORE true places the linkUrl page
                                    // here, and false places MoreFragment.
                                    if (catchData!![i].linkUrl == "更多") {
                                        if (SpUtil.getBoolean(Constant.IS_MORE, true)) {
                                            supportFragmentManager.beginTransaction()
                                            when (linkUrl) {
                                                "消息" -> {
                                                    if (ftList != null) {
                                                        ftList!!.add(AllMsgFragment().instance())
                                                    }
                                                }
                                                "访客" -> {
                                                    if (ftList != null) {
                                                        ftList!!.add(VisitorFragment().instance())
                                                    }
                                                }
                                                "我的" -> {
                                                    if (ftList != null) {
                                                        ftList!!.add(MeFragment().instance())
                                                    }
                                                }
                                                "CRM" -> {
                                                    if (ftList != null) {
                                                        ftList!!.add(CRMFragment().instance())
                                                    }
                                                }
                                                else -> {
                                                    if (ftList != null) {
                                                        ftList!!.add(Web4Fragment().instance(linkUrl.replace("xxx", SpUtil.getString(Constant.USER_REQUESTER_TOKEN)!!)))
                                                    }
                                                }
                                            }

                                            if (indexDataList != null) {
                                                indexDataList!!.add(catchData!![i])
                                            }
                                        } else {
                                            if (ftList != null) {
                                                ftList!!.add(MoreFragment().instance())
                                            }
                                            if (indexDataList != null) {
                                                indexDataList!!.add(catchData!![i])
                                            }
                                        }
                                    }
                                }

                                // Because webNum is a field, a second onSuccess in the same
                                // instance keeps counting from the first, and web entries get
                                // their numbers from that running total.
                                if (catchData!![i].type == "0" && catchData!![i].status == "0") {
                                    webNum++

                                    when (webNum) {
                                        1 -> {
                                            val url1: String? = catchData!![i].linkUrl?.replace("xxx", SpUtil.getString(Constant.USER_REQUESTER_TOKEN)!!)
                                            if (url1 != null) {
                                                val fragment1: WebFragment? = WebFragment().instance(url1)
                                                if (fragment1 != null && ftList != null) {
                                                    ftList!!.add(fragment1)
                                                }
                                            }
                                            if (indexDataList != null) {
                                                indexDataList!!.add(catchData!![i])
                                            }
                                        }
                                        2 -> {
                                            val url2: String? = catchData!![i].linkUrl?.replace("xxx", SpUtil.getString(Constant.USER_REQUESTER_TOKEN)!!)
                                            if (url2 != null) {
                                                val fragment2: Web1Fragment? = Web1Fragment().instance(url2)
                                                if (fragment2 != null && ftList != null) {
                                                    ftList!!.add(fragment2)
                                                }
                                            }
                                            if (indexDataList != null) {
                                                indexDataList!!.add(catchData!![i])
                                            }
                                        }
                                        3 -> {
                                            val url3: String? = catchData!![i].linkUrl?.replace("xxx", SpUtil.getString(Constant.USER_REQUESTER_TOKEN)!!)
                                            if (url3 != null) {
                                                val fragment3: Web2Fragment? = Web2Fragment().instance(url3)
                                                if (fragment3 != null && ftList != null) {
                                                    ftList!!.add(fragment3)
                                                }
                                            }
                                            if (indexDataList != null) {
                                                indexDataList!!.add(catchData!![i])
                                            }
                                        }
                                        4 -> {
                                            val url4: String? = catchData!![i].linkUrl?.replace("xxx", SpUtil.getString(Constant.USER_REQUESTER_TOKEN)!!)
                                            if (url4 != null) {
                                                val fragment4: Web3Fragment? = Web3Fragment().instance(url4)
                                                if (fragment4 != null && ftList != null) {
                                                    ftList!!.add(fragment4)
                                                }
                                            }
                                            if (indexDataList != null) {
                                                indexDataList!!.add(catchData!![i])
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            if (indexDataList != null) {
                                indexDataList!!.add(easyTalk)
                            }

                            if (ftList != null) {
                                ftList!!.add(HomeFragment().instance())
                            }
                            if (indexDataList != null) {
                                indexDataList!!.add(moreMenu)
                            }

                            if (ftList != null) {
                                ftList!!.add(MoreFragment().instance())
                            }
                        }

                        // Visibility is set again after every build, so a rebuild with a different
                        // tab count updates both overlay views.
                        if (indexDataList != null && indexDataList?.size == 1) {
                            if (tvMoreCenter != null) {
                                tvMoreCenter!!.visibility = View.VISIBLE
                            }
                        } else {
                            if (tvMoreCenter != null) {
                                tvMoreCenter!!.visibility = View.GONE
                            }
                        }

                        if (indexDataList != null && indexDataList?.size == 2) {
                            if (tvMoreTwo != null) {
                                tvMoreTwo!!.visibility = View.VISIBLE
                            }
                        } else {
                            if (tvMoreTwo != null) {
                                tvMoreTwo!!.visibility = View.GONE
                            }
                        }
                        // Handed over in the same order as offline, fragments first and then tab
                        // items.
                        bottomTabView!!.addFragments(supportFragmentManager, ftList)

                        if (SpUtil.getBoolean(Constant.IS_MORE, true)) {
                            bottomTabView!!.addTabItems(indexDataList, false)
                        } else {
                            bottomTabView!!.addTabItems(indexDataList, true)
                        }
                    }

                    // A failed request builds the tabs from the cached menu, as the offline path
                    // does; its 易聊 and 更多 entries are left out, since onSuccess adds its own.
                    override fun onFailure(error: HttpError) {
                        // Example: with no cached menu the filter receives null and listOf() is
                        // used, so catchData becomes just easyTalk and moreMenu and the screen has
                        // two tabs.
                        onSuccess(SpUtil.menuList?.filter { it.id != easyTalk.id && it.id != moreMenu.id } ?: listOf())
                    }
                }, this.TAG)
    }

    /**
     * No data loading happens here; the tabs are built from initView.
     */
    override fun initData(savedInstanceState: Bundle?) {}

    /**
     * Gives the base class the same tag used for the tab request.
     */
    override fun getTAG(): String {
        return TAG
    }

    override fun onDestroy() {
        // Called before super.onDestroy, while the activity is still passed in as a live context.
        JudgeUtil.fixInputMethodManagerLeak(this)
        super.onDestroy()

    }

    companion object {

        /**
         * Opens the screen with no "linkUrl" extra, so linkUrl reads as "" and the swapped slot
         * goes to Web4Fragment with an empty URL.
         */
        fun skipTo(activity: Activity) {
            activity.startActivity(Intent(activity, MoreShowActivity::class.java))
        }

        /**
         * The extra stored here is what initView reads into linkUrl: one of the labels 消息, 访客, 我的
         * or CRM opens that native page, and any other value is loaded as a web URL.
         */
        fun skipTo(activity: Activity, linkUrl: String) {
            val intent = Intent(activity, MoreShowActivity::class.java)
            intent.putExtra("linkUrl", linkUrl)
            activity.startActivity(intent)
        }
    }
}
