package com.sellario.easyliao.msg.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseFragment
import com.sellario.easyliao.http.apis.MsgApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.msg.activity.ChatHistoryListActivity
import com.sellario.easyliao.msg.model.IMHistory
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MySetItemView
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.contact.search.Contact

import io.reactivex.Observable

class IMVisitorInfoHistoryFragment: BaseFragment() {

    companion object {
        private const val TAG = "IMVisitorInfoHistoryFragment"
    }

    private var page: Int = 0

    private lateinit var myInfo1: MySetItemView
    private lateinit var myInfo2: MySetItemView
    private lateinit var myInfo3: MySetItemView
    private lateinit var myInfo4: MySetItemView
    private lateinit var myInfo5: MySetItemView
    private lateinit var myInfo6: MySetItemView
    private lateinit var myInfo7: MySetItemView
    private lateinit var myInfo8: MySetItemView
    private lateinit var myInfo9: MySetItemView
    private lateinit var myInfo10: MySetItemView
    private lateinit var myInfo11: MySetItemView
    private lateinit var myInfo12: MySetItemView
    private lateinit var myInfo13: MySetItemView

    private lateinit var tvChatHistory: TextView

    private lateinit var contact: Contact

    fun instance(page: Int): IMVisitorInfoHistoryFragment {
        val fragment = IMVisitorInfoHistoryFragment()
        val bundle = Bundle()
        bundle.putInt("PAGE", page)
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires arguments holding "PAGE", as instance() sets them; a fragment created without
        // arguments fails here.
        page = arguments!!.getInt("PAGE")
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_visitor_history_info
    }

    override fun getTAG(): String {
        return TAG
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, parentView: View, savedInstanceState: Bundle?) {
        // The host activity's intent must carry a Contact under "CONTACT"; if it is missing or of
        // another type, the cast throws.
        contact = activity?.intent?.getSerializableExtra("CONTACT") as Contact
        myInfo1 = parentView.findViewById(R.id.tv_chat_start_time)
        myInfo2 = parentView.findViewById(R.id.tv_chat_who)
        myInfo3 = parentView.findViewById(R.id.tv_chat_how_long)
        myInfo4 = parentView.findViewById(R.id.tv_chat_start_way)
        myInfo5 = parentView.findViewById(R.id.tv_chat_end_way)
        myInfo6 = parentView.findViewById(R.id.tv_chat_ip)
        myInfo7 = parentView.findViewById(R.id.tv_chat_ip_from)
        myInfo8 = parentView.findViewById(R.id.tv_chat_search_word)
        myInfo9 = parentView.findViewById(R.id.tv_chat_talk_page)
        myInfo10 = parentView.findViewById(R.id.tv_chat_talk_from_page)
        myInfo11 = parentView.findViewById(R.id.tv_chat_talk_down_page)
        myInfo12 = parentView.findViewById(R.id.tv_chat_id)
        myInfo13 = parentView.findViewById(R.id.tv_chat_static_id)

        tvChatHistory = parentView.findViewById(R.id.tv_chat_history)
        tvChatHistory.setOnClickListener {
            // Uses activity!!, so this click must only happen while the fragment is attached.
            ChatHistoryListActivity.skipTo(activity!!, contact)
        }
        // Posting defers loading until after createView returns, so every row field above is
        // already bound when the callback writes to it.
        myInfo1.post {
            loadData()
        }
    }

    private fun loadData() {
        val companyId = SpUtil.getString(Constant.COMPANY_ID)
        var observable: Observable<BaseEntity<List<IMHistory>>>? = null
        // With no stored company id, the observable stays null and null is passed on to startNet.
        if (companyId != null) {
            observable = ApiHelper.getApi(MsgApi::class.java)!!.getHistoryVisitorInfo(companyId, contact.visitorstaticid)
        }
        NetHelper.startNet(observable, object: NetCallback<List<IMHistory>>(){
            override fun onFailure(error: HttpError) {
                MyToast.showText("请您检查当前的网络是否正常")
            }

            override fun onSuccess(data: List<IMHistory>?) {
                // Only the first record is shown; a null or empty list leaves every row as it was.
                if (data != null && !data.isEmpty()) {
                    myInfo1.setRightText(data[0].createtime)
                    myInfo2.setRightText(data[0].real_name)
                    myInfo3.setRightText(data[0].alltimecon)
                    // The mode and close type are shown as their raw numbers, with no mapping to
                    // text.
                    myInfo4.setRightText(data[0].invitemode.toString())
                    myInfo5.setRightText(data[0].closetype.toString())
                    myInfo6.setRightText(data[0].visitorip)
                    myInfo7.setRightText(data[0].visitor_location_city)
                    myInfo8.setRightText(data[0].keyword)
                    // Long values are cut so they fit in the row
                    myInfo9.setRightText(data[0].chaturlutf8)
                    // The full URL is set first and then replaced when longer than 33 chars, e.g.
                    // a 40-char URL shows its first 33; exactly 33 stays whole.
                    if (data[0].chaturlutf8.length > 33) {
                        myInfo9.setRightText(data[0].chaturlutf8.substring(0, 33))
                    }
                    myInfo10.setRightText(data[0].referpageutf8)
                    if (data[0].referpageutf8.length > 33) {
                        myInfo10.setRightText(data[0].referpageutf8.substring(0, 33))
                    }
                    myInfo11.setRightText(data[0].visitorurlutf8)
                    if (data[0].visitorurlutf8.length > 33) {
                        myInfo11.setRightText(data[0].visitorurlutf8.substring(0, 33))
                    }
                    myInfo12.setRightText(contact.chatid)
                    // Ids are cut at 30 chars rather than the 33 used for the URLs.
                    if (contact.chatid.length > 30) {
                        myInfo12.setRightText(contact.chatid.substring(0, 30))
                    }
                    myInfo13.setRightText(contact.visitorstaticid)
                    if (contact.visitorstaticid.length > 30) {
                        myInfo13.setRightText(contact.visitorstaticid.substring(0, 30))
                    }
                }
            }
        }, getTAG())
    }

}
