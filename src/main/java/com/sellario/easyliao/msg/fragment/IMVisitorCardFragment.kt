/*
 * Shows a visitor's card details as a list for one chat. The launching activity's intent flags
 * decide which serialized extra supplies the visitor static id and chat id. loadData then requests
 * the card for the company id stored in shared preferences. On success, the ids are written onto
 * the returned card and a new IMVisitorAdapter is bound to the RecyclerView.
 */
package com.sellario.easyliao.msg.fragment

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseFragment
import com.sellario.easyliao.http.apis.MsgApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.msg.adapter.IMVisitorAdapter
import com.sellario.easyliao.msg.model.AllMsgBean
import com.sellario.easyliao.msg.model.VisitorCardBean
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.contact.search.Contact
import com.sellario.easyliao.visitor.model.VisitorBean

class IMVisitorCardFragment : BaseFragment(), IMVisitorAdapter.OnclickListen {
    private var page: Int = 1
    private lateinit var visitorAdapter: IMVisitorAdapter
    private lateinit var listVisitorCard: RecyclerView
    private lateinit var visitorCard: VisitorCardBean
    private lateinit var data: AllMsgBean
    private lateinit var chatsBean: VisitorBean.ChatsBean
    private lateinit var contact: Contact
    private var mapData: MutableMap<String, String>? = null
    private var isVisitor: Boolean? = null
    private var isHistory: Boolean? = null

    /**
     * Builds a new fragment rather than configuring this one. The page number is stored under
     * "PAGE" so onCreate can read it back.
     */
    fun instance(page: Int): IMVisitorCardFragment {
        //显示第几页
        val fragment = IMVisitorCardFragment()
        val bundle = Bundle()
        bundle.putInt("PAGE", page)
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The non-null assertion requires that the arguments bundle was set, as instance does.
        page = arguments!!.getInt("PAGE")


    }

    override fun getLayoutId() = R.layout.fragment_visitor_card

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, parentView: View, savedInstanceState: Bundle?) {
        listVisitorCard = parentView.findViewById(R.id.list_visitor_card)


        val linearLayoutManager = LinearLayoutManager(activity)
        listVisitorCard.layoutManager = linearLayoutManager
        val itemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        // Every row is separated by the list_divider drawable, drawn vertically between items.
        itemDecoration.setDrawable(resources.getDrawable(R.drawable.list_divider))
        listVisitorCard.addItemDecoration(itemDecoration)
        // Both flags default to false when the extra is missing, so a plain launch falls through
        // to the "DATA" branch.
        isVisitor = activity?.getIntent()?.getBooleanExtra("isVisitor", false);

        isHistory = activity?.getIntent()?.getBooleanExtra("isHistory", false);


        // An empty placeholder card, so visitorCard is initialized before any response arrives.
        visitorCard = VisitorCardBean()
        visitorCard.setVisitorInfo(ArrayList())

        // History takes precedence: if both isHistory and isVisitor are true, only the "CONTACT"
        // extra is read. The "VISITOR_DATA" extra is used only when isHistory is false and
        // isVisitor is true.
        if (isHistory as Boolean) {//是否是历史聊天过来的消息
            contact = activity?.intent?.getSerializableExtra("CONTACT") as Contact
            loadData(contact.visitorstaticid, contact.chatid)
        } else
            if (isVisitor as Boolean) {//是否是从访客页面跳转消息页面的
            chatsBean = activity?.intent?.getSerializableExtra("VISITOR_DATA") as VisitorBean.ChatsBean
                loadData(chatsBean.visitorStaticId.toString(),chatsBean.dataId.toString())

        } else {
            data = activity?.intent?.getSerializableExtra("DATA") as AllMsgBean
            loadData(data.visitorStaticId.toString(),data.dataId.toString())
        }
    }

    private fun loadData(visitorStaticId: String, chatId: String) {
        // The request is built only when a company id is stored; otherwise call stays null.
        var call = SpUtil.getString(Constant.COMPANY_ID)?.let {
            ApiHelper.getApi(MsgApi::class.java)!!.getVisitorCard(it, visitorStaticId, chatId)
        }


        NetHelper.startNet(
                call, object : NetCallback<VisitorCardBean>() {
            override fun onFailure(error: HttpError) {
                MyToast.showText("请您检查当前的网络是否正常")
            }

            // A null response, or a card whose visitorInfo is null, leaves the list unchanged. Any
            // adapter already attached stays in place.
            override fun onSuccess(responseData: VisitorCardBean?) {
                if (responseData != null) {
                    visitorCard = responseData
                    if (visitorCard.visitorInfo != null) {
                        // The same visitorStaticId fills both visitorId and visitorStaticId. For
                        // example, loadData("v1", "c9") yields chatId "c9" and both visitor fields
                        // "v1".
                        visitorCard.card.chatId = chatId
                        visitorCard.card.visitorId=visitorStaticId
                        visitorCard.card.visitorStaticId=visitorStaticId
                        // This relies on the fragment still being attached to an activity when the
                        // response arrives.
                        visitorAdapter = IMVisitorAdapter(activity!!, visitorCard.visitorInfo, visitorCard.card)

                        listVisitorCard.adapter = visitorAdapter

                        visitorAdapter.notifyDataSetChanged()
                    }

                }

            }
        }, getTAG())

    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun onClick(positionInt: Int, bean: VisitorCardBean.VisitorInfoBean) {

    }

    override fun getTAG() = TAG

    companion object {
        private val TAG = "IMVisitorCardFragment"

    }


}
