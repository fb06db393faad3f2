/*
 * Shows one message category full-screen and marks messages read on the server. The launch Intent
 * carries an "isVisitor" flag that chooses between an AllMsgBean under "DATA" and a
 * VisitorBean.ChatsBean under "VISITOR_DATA". initView turns that bean's msgType into a tab
 * position, and showTabFragment creates the matching fragment on first use and shows it in
 * frame_content. initData and onResume each call allRead, and they call imRead for message types
 * above 19 that have a dataId. The companion skipTo overloads build the Intent with those extras.
 */
package com.sellario.easyliao.msg.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.google.gson.JsonObject
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.base.BaseFragment
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.home.activity.MainActivity
import com.sellario.easyliao.http.apis.MsgApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.msg.fragment.CallMsgFragment
import com.sellario.easyliao.msg.fragment.IMChatFragment
import com.sellario.easyliao.msg.fragment.MsgFragment
import com.sellario.easyliao.msg.fragment.OnlineMsgFragment
import com.sellario.easyliao.msg.fragment.SafeMsgFragment
import com.sellario.easyliao.msg.fragment.SystemMsgFragment
import com.sellario.easyliao.msg.model.AllMsgBean
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.JudgeUtil
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.visitor.model.VisitorBean
import com.sellario.easyliao.view.MyToast

import io.reactivex.Observable

class AllMsgActivity : BaseActivity() {
    private val TAG = "AllMsgActivity"

    private var data: AllMsgBean? = null
    /**
     * -1 means no tab is shown yet, so the first showTabFragment call finds no old fragment to
     * hide.
     */
    private var currentTabPosition = -1
    private var visitorBean: VisitorBean.ChatsBean? = null

    /**
     * Read again from the Intent in initView, initData and onResume, so each of them sees the
     * current extras.
     */
    private var isVisitor: Boolean? = null

    /**
     * Each fragment is created at most once, on its first selection, and is then hidden and shown
     * rather than replaced, so it keeps its state across tab switches.
     */
    private var CRMmsgFragment: MsgFragment? = null
    private var callMsgFragment: CallMsgFragment? = null
    private var safeMsgFragment: SafeMsgFragment? = null
    private var systemMsgFragment: SystemMsgFragment? = null
    private var onlineMsgFragment: OnlineMsgFragment? = null
    private var imChatFragment: IMChatFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_activity_message
    }

    override fun isUseStatusBar(): Boolean {
        return true
    }

    override fun initView() {
        isVisitor = intent.getBooleanExtra("isVisitor", false)
        if (isVisitor!!) {
            // The visitor path uses msgType as the position with no offset, so msgType "20" opens
            // position 20 and msgType "2" opens position 2.
            visitorBean = intent.getSerializableExtra("VISITOR_DATA") as VisitorBean.ChatsBean?
            showTabFragment(visitorBean!!.msgType!!.toInt())
        } else {
            data = intent.getSerializableExtra("DATA") as AllMsgBean?
            // A start without DATA (the Activity-only skipTo) or its msgType has no row to show, so
            // the screen closes.
            val msgType = data?.msgType ?: return finish()
            // DATA carries a 1-based message type while the tabs are 0-based, so msgType "1" opens
            // tab 0 and "21" opens position 20, the IM chat.
            showTabFragment(msgType.toInt() - 1)
        }
    }

    @SuppressLint("CommitTransaction")
    private fun showTabFragment(position: Int) {
        // Asking for the tab already shown does nothing, so the same fragment is never added twice
        // and no empty transaction is committed.
        if (currentTabPosition == position) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        var fragment: BaseFragment? = null
        // Finds the fragment for the previous position so it can be hidden. For positions 0 to 4
        // and 20, that fragment was stored when the tab was first shown.
        when (currentTabPosition) {
            0 -> fragment = CRMmsgFragment!!
            1 -> fragment = callMsgFragment!!
            2 -> fragment = safeMsgFragment!!
            3 -> fragment = systemMsgFragment!!
            4 -> fragment = onlineMsgFragment!!
            20 -> fragment = imChatFragment!!
            else -> {
            }
        }
        var currentFragment: BaseFragment? = null

        when (position) {
            0 -> {
                if (CRMmsgFragment == null) {
                    CRMmsgFragment = MsgFragment().instance()
                }
                currentFragment = CRMmsgFragment
            }
            1 -> {
                if (callMsgFragment == null) {
                    callMsgFragment = CallMsgFragment().instance()
                }
                currentFragment = callMsgFragment
            }
            2 -> {
                if (safeMsgFragment == null) {
                    safeMsgFragment = SafeMsgFragment().instance()
                }
                currentFragment = safeMsgFragment
            }
            3 -> {
                if (systemMsgFragment == null) {
                    systemMsgFragment = SystemMsgFragment().instance()
                }
                currentFragment = systemMsgFragment
            }
            4 -> {
                if (onlineMsgFragment == null) {
                    onlineMsgFragment = OnlineMsgFragment().instance()
                }
                currentFragment = onlineMsgFragment
            }
            // every other position, including 20, shows the IM chat
            else -> {
                if (imChatFragment == null) {
                    imChatFragment = IMChatFragment().instance()
                }
                currentFragment = imChatFragment
            }
        }
        // The old fragment is hidden only when it is on screen.
        if (fragment != null && fragment.isVisible) {
            transaction.hide(fragment)
        }
        // A fragment that is already attached is just shown again. Otherwise it is added to
        // frame_content the first time it appears.
        if (currentFragment!!.isAdded) {
            transaction.show(currentFragment)
        } else {
            transaction.add(R.id.frame_content, currentFragment)
        }
        // Unlike commit, commitAllowingStateLoss does not throw when the activity has already
        // saved its state.
        transaction.commitAllowingStateLoss()
        // Updated only after the commit, so the next call hides this fragment.
        currentTabPosition = position
    }

    //执行onTabSelected中被选中的Tab再次被点击的事件
    private fun onTabReselected() {
        // Passes a repeat tap on the current tab to that fragment. Position 20 and any other
        // position have no case here, so nothing happens for them.
        when (currentTabPosition) {
            0 -> CRMmsgFragment!!.onTabReselected()
            1 -> callMsgFragment!!.onTabReselected()
            2 -> safeMsgFragment!!.onTabReselected()
            3 -> systemMsgFragment!!.onTabReselected()
            4 -> onlineMsgFragment!!.onTabReselected()
            else -> {
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        allRead()
        //全部已读
        isVisitor = intent.getBooleanExtra("isVisitor", false)
        if (isVisitor!!) {
            // Only types above 19 with a dataId send imRead. In the DATA path these types all land
            // in the IM chat branch. For example, msgType "21" with dataId "abc" calls
            // imRead("abc"), while msgType "3" sends nothing.
            visitorBean = intent.getSerializableExtra("VISITOR_DATA") as VisitorBean.ChatsBean?
            if (!(visitorBean?.dataId.isNullOrEmpty()) && visitorBean?.msgType!!.toInt() > 19) {
                imRead(visitorBean!!.dataId)
            }
        } else {
            data = intent.getSerializableExtra("DATA") as AllMsgBean?
            if (!(data?.dataId.isNullOrEmpty()) && data?.msgType!!.toInt() > 19) {
                imRead(data!!.dataId)
            }
        }
    }

    /**
     * 全部已读
     */
    fun allRead() {
        // Sends the company and user ids saved in SpUtil to getAllMsgCount. The returned count is
        // not used; the call matters for its side effect and for its failure path.
        val api: MsgApi = ApiHelper.getApi(MsgApi::class.java)!!
        val companyId = SpUtil.getString(Constant.COMPANY_ID)!!
        val userId = SpUtil.getString(Constant.USER_ID)!!
        val observable: Observable<BaseEntity<Int>> = api.getAllMsgCount(companyId, userId)
        NetHelper.startNet(observable, object : NetCallback<Int>() {
            override fun onFailure(error: HttpError) {
                // A failed request counts as a lost session only when the stored TOKEN_401 value
                // is 401; any other failure is ignored here.
                if (SpUtil.getInt(Constant.TOKEN_401) == 401) {

                    // Removes the token and the chosen account before going to MainActivity, so
                    // the next screen starts without them. apply writes them in the background.
                    SpUtil.getSpEditor()
                        .remove(Constant.USER_REQUESTER_TOKEN)
                        .remove(Constant.USER_CHOOSE_ACCOUNT)
                        .apply()
                    // Passes the application context because this runs in a network callback, and
                    // the call does not depend on this activity staying alive.
                    MainActivity.skipTo(MyApplication.app)
                    this@AllMsgActivity.finish()
                }
            }

            override fun onSuccess(data: Int?) {

            }

        }, TAG)
    }

    /**
     * 消息已读
     */
    fun imRead(dataId: String?) {
        var observable: Observable<BaseEntity<Int>>? = null
        // The request body is a single chatId field, e.g. {"chatId":"abc"}.
        val jsonObject = JsonObject()
        jsonObject.addProperty("chatId", dataId)
        val companyId = SpUtil.getString(Constant.COMPANY_ID)
        // The request is built only when a company id is saved. Without one, startNet receives the
        // null observable.
        if (companyId != null) {
            val api: MsgApi = ApiHelper.getApi(MsgApi::class.java)!!
            observable = api.imRead(companyId, jsonObject)
        }
        NetHelper.startNet(observable, object : NetCallback<Int>() {
            override fun onSuccess(data: Int?) {}
            override fun onFailure(error: HttpError) {
                // Failures show the server's message as a toast, and only when there is a message
                // to show.
                val message = error.message
                if (message != null) {
                    MyToast.showText(message)
                }
            }
        }, getTAG())
    }

    /**
     * Repeats the read requests from initData, so each return to this screen marks the messages
     * read again.
     */
    override fun onResume() {
        super.onResume()
        allRead()
        //全部已读
        isVisitor = intent.getBooleanExtra("isVisitor", false)
        if (isVisitor!!) {
            visitorBean = intent.getSerializableExtra("VISITOR_DATA") as VisitorBean.ChatsBean?
            if (!(visitorBean?.dataId.isNullOrEmpty()) && visitorBean?.msgType!!.toInt() > 19) {
                imRead(visitorBean!!.dataId)
            }
        } else {
            data = intent.getSerializableExtra("DATA") as AllMsgBean?
            if (!(data?.dataId.isNullOrEmpty()) && data?.msgType!!.toInt() > 19) {
                imRead(data!!.dataId)
            }
        }
    }

    /**
     * The same TAG is passed to NetHelper.startNet, both directly in allRead and through this
     * method in imRead.
     */
    override fun getTAG(): String {
        return TAG
    }

    override fun onDestroy() {
        // Called before super.onDestroy, while the activity is still a live context.
        JudgeUtil.fixInputMethodManagerLeak(this)
        super.onDestroy()
    }

    companion object {
        /**
         * Adds no extras, so isVisitor defaults to false and DATA is missing.
         */
        fun skipTo(activity: Activity) {
            val intent = Intent(activity, AllMsgActivity::class.java)
            activity.startActivity(intent)
        }

        fun skipTo(activity: Activity, data: AllMsgBean, isVisitor: Boolean) {
            val intent = Intent(activity, AllMsgActivity::class.java)
            // Opens the screen in a new task rather than on top of the caller's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("DATA", data)
            intent.putExtra("isVisitor", isVisitor)
            activity.startActivity(intent)
        }

        fun skipTo(activity: Activity, data: VisitorBean.ChatsBean, isVisitor: Boolean) {
            val intent = Intent(activity, AllMsgActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("VISITOR_DATA", data)
            intent.putExtra("isVisitor", isVisitor)
            activity.startActivity(intent)
        }

        fun skipTo(activity: MyApplication, data: AllMsgBean, isVisitor: Boolean) {
            val intent = Intent(activity, AllMsgActivity::class.java)
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
            // context such as this MyApplication instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("DATA", data)
            intent.putExtra("isVisitor", isVisitor)
            activity.startActivity(intent)
        }
    }
}
