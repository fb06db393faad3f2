/*
 * Shows the details of one visitor's chat session. The Contact passed in the hosting activity's
 * intent supplies the visitor and chat ids. createView binds thirteen detail rows and a history
 * link, then defers loadData until after layout. loadData requests the visitor's history for the
 * stored company id and fills the rows from the first record returned. Long URLs and ids are cut
 * to a fixed width.
 */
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

    private lateinit var tvChatStartTime: MySetItemView
    private lateinit var tvChatWho: MySetItemView
    private lateinit var tvChatHowLong: MySetItemView
    private lateinit var tvChatStartWay: MySetItemView
    private lateinit var tvChatEndWay: MySetItemView
    private lateinit var tvChatIp: MySetItemView
    private lateinit var tvChatIpFrom: MySetItemView
    private lateinit var tvChatSearchWord: MySetItemView
    private lateinit var tvChatTalkPage: MySetItemView
    private lateinit var tvChatTalkFromPage: MySetItemView
    private lateinit var tvChatTalkDownPage: MySetItemView
    private lateinit var tvChatId: MySetItemView
    private lateinit var tvChatStaticId: MySetItemView

    private lateinit var tvChatHistory: TextView

    private lateinit var contact: Contact

    /**
     * This is a member function, so an existing instance is needed to call it. It stores page
     * under "PAGE", which onCreate reads back.
     */
    fun instance(page: Int): IMVisitorInfoHistoryFragment {
        val fragment = IMVisitorInfoHistoryFragment()
        val bundle = Bundle()
        bundle.putInt("PAGE", page)
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment must be built through instance(). Without arguments the `!!` throws when
        // the fragment is created.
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
        // The hosting activity must put a Contact under "CONTACT". If the extra is missing or has
        // another type, the cast throws and the view is never set up.
        contact = activity?.intent?.getSerializableExtra("CONTACT") as Contact
        tvChatStartTime = parentView.findViewById(R.id.tv_chat_start_time)
        tvChatWho = parentView.findViewById(R.id.tv_chat_who)
        tvChatHowLong = parentView.findViewById(R.id.tv_chat_how_long)
        tvChatStartWay = parentView.findViewById(R.id.tv_chat_start_way)
        tvChatEndWay = parentView.findViewById(R.id.tv_chat_end_way)
        tvChatIp = parentView.findViewById(R.id.tv_chat_ip)
        tvChatIpFrom = parentView.findViewById(R.id.tv_chat_ip_from)
        tvChatSearchWord = parentView.findViewById(R.id.tv_chat_search_word)
        tvChatTalkPage = parentView.findViewById(R.id.tv_chat_talk_page)
        tvChatTalkFromPage = parentView.findViewById(R.id.tv_chat_talk_from_page)
        tvChatTalkDownPage = parentView.findViewById(R.id.tv_chat_talk_down_page)
        tvChatId = parentView.findViewById(R.id.tv_chat_id)
        tvChatStaticId = parentView.findViewById(R.id.tv_chat_static_id)

        tvChatHistory = parentView.findViewById(R.id.tv_chat_history)
        tvChatHistory.setOnClickListener {
            // Opens the full history list for the same contact this fragment shows.
            ChatHistoryListActivity.skipTo(activity!!, contact)
        }
        // Posting to a row's queue runs loadData after createView returns. By then every lateinit
        // row above has been assigned and the view is attached.
        tvChatStartTime.post {
            loadData()
        }
    }

    private fun loadData() {
        val companyId = SpUtil.getString(Constant.COMPANY_ID)
        var observable: Observable<BaseEntity<List<IMHistory>>>? = null
        // The request is built only when a company id is stored. Otherwise observable stays null
        // and is still handed to startNet.
        if (companyId != null) {
            observable = ApiHelper.getApi(MsgApi::class.java)!!.getHistoryVisitorInfo(companyId, contact.visitorstaticid)
        }
        NetHelper.startNet(observable, object: NetCallback<List<IMHistory>>(){
            override fun onFailure(error: HttpError) {
                // On failure the rows keep whatever the layout shows by default. Only a toast
                // asking the user to check the network appears.
                MyToast.showText("请您检查当前的网络是否正常")
            }

            override fun onSuccess(data: List<IMHistory>?) {
                // Only the first record is used. A null or empty list leaves every row unchanged.
                if (data != null && !data.isEmpty()) {
                    tvChatStartTime.setRightText(data[0].createtime)
                    tvChatWho.setRightText(data[0].real_name)
                    tvChatHowLong.setRightText(data[0].alltimecon)
                    // invitemode and closetype are shown through toString, not mapped to labels.
                    tvChatStartWay.setRightText(data[0].invitemode.toString())
                    tvChatEndWay.setRightText(data[0].closetype.toString())
                    tvChatIp.setRightText(data[0].visitorip)
                    tvChatIpFrom.setRightText(data[0].visitor_location_city)
                    tvChatSearchWord.setRightText(data[0].keyword)
                    // Long values are cut so they fit in the row
                    tvChatTalkPage.setRightText(data[0].chaturlutf8)
                    // The full value is set first and then replaced when too long. For example, a
                    // 40-character URL ends up showing only its first 33 characters, while one of
                    // exactly 33 is shown whole.
                    if (data[0].chaturlutf8.length > 33) {
                        tvChatTalkPage.setRightText(data[0].chaturlutf8.substring(0, 33))
                    }
                    tvChatTalkFromPage.setRightText(data[0].referpageutf8)
                    if (data[0].referpageutf8.length > 33) {
                        tvChatTalkFromPage.setRightText(data[0].referpageutf8.substring(0, 33))
                    }
                    tvChatTalkDownPage.setRightText(data[0].visitorurlutf8)
                    if (data[0].visitorurlutf8.length > 33) {
                        tvChatTalkDownPage.setRightText(data[0].visitorurlutf8.substring(0, 33))
                    }
                    // Both ids come from the Contact, not from the response. They are cut at 30
                    // characters instead of 33: a 36-character chat id shows its first 30.
                    tvChatId.setRightText(contact.chatid)
                    if (contact.chatid.length > 30) {
                        tvChatId.setRightText(contact.chatid.substring(0, 30))
                    }
                    tvChatStaticId.setRightText(contact.visitorstaticid)
                    if (contact.visitorstaticid.length > 30) {
                        tvChatStaticId.setRightText(contact.visitorstaticid.substring(0, 30))
                    }
                }
            }
        }, getTAG())
    }

}
