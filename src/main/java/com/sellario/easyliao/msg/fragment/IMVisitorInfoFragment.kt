package com.sellario.easyliao.msg.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseFragment
import com.sellario.easyliao.http.apis.MsgApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.msg.model.AllMsgBean
import com.sellario.easyliao.msg.model.VisitorInfoBean
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MySetItemView
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.visitor.model.VisitorBean
import io.reactivex.Observable

class IMVisitorInfoFragment : BaseFragment() {

    private var page = 0

    private var isVisitor: Boolean? = null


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

    private lateinit var myInfo14: MySetItemView

    private lateinit var myInfo15: MySetItemView

    private lateinit var myInfo16: MySetItemView

    private lateinit var myInfo17: MySetItemView

    private lateinit var myInfo18: MySetItemView

    private lateinit var chatsBean: VisitorBean.ChatsBean

    private lateinit var data:AllMsgBean

    override fun getLayoutId(): Int {
        return R.layout.fragment_visitor_info
    }

    /**
     * This builds a new fragment rather than configuring this one. onCreate reads "PAGE" with !!,
     * so any instance must carry an arguments bundle.
     */
    fun instance(page: Int): IMVisitorInfoFragment {
        val fragment = IMVisitorInfoFragment()
        val bundle = Bundle()
        bundle.putInt("PAGE", page)
        fragment.arguments = bundle
        return fragment
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        page = arguments!!.getInt("PAGE")
    }

    override fun createView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            parentView: View,
            savedInstanceState: Bundle?
    ) {
        // The host activity's intent decides which payload is read. A missing "isVisitor" extra
        // reads as false. With no activity attached, isVisitor stays null and the cast below
        // throws.
        isVisitor = activity?.intent?.getBooleanExtra("isVisitor",false)
        if(isVisitor as Boolean){
            // Only one of chatsBean and data is ever initialised. loadData branches on the same
            // isVisitor flag, so the uninitialised one is never read.
            chatsBean = activity?.intent?.getSerializableExtra("VISITOR_DATA") as VisitorBean.ChatsBean
        }else{
            data = activity?.intent?.getSerializableExtra("DATA") as AllMsgBean
        }

        // The numbering of myInfo1..myInfo18 is fixed by these view ids. The onSuccess handlers
        // rely on this order when filling rows.
        myInfo1 = parentView.findViewById(R.id.tv_visit_time)
        myInfo2 = parentView.findViewById(R.id.tv_stay_time)
        myInfo3 = parentView.findViewById(R.id.tv_visit_count)
        myInfo4 = parentView.findViewById(R.id.tv_visit_type)
        myInfo5 = parentView.findViewById(R.id.tv_visit_id)
        myInfo6 = parentView.findViewById(R.id.tv_visit_group)
        myInfo7 = parentView.findViewById(R.id.tv_browser_type)
        myInfo8 = parentView.findViewById(R.id.tv_system_type)
        myInfo9 = parentView.findViewById(R.id.tv_talk_page)
        myInfo10 = parentView.findViewById(R.id.tv_visit_page)
        myInfo11 = parentView.findViewById(R.id.tv_text_description)
        myInfo12 = parentView.findViewById(R.id.tv_visit_ip)
        myInfo13 = parentView.findViewById(R.id.tv_visit_district)
        myInfo14 = parentView.findViewById(R.id.tv_search_terms)
        myInfo15 = parentView.findViewById(R.id.tv_keywords)
        myInfo16 = parentView.findViewById(R.id.tv_spread_logo)
        myInfo17 = parentView.findViewById(R.id.tv_flow_channel)
        myInfo18 = parentView.findViewById(R.id.tv_item)

        // This must run after the extras and views above are assigned, because loadData reads
        // both.
        loadData()
    }

    private fun loadData() {
        var observable: Observable<BaseEntity<VisitorInfoBean>>? =null
        // Both branches send the same request and fill the same rows. They differ only in whether
        // the visitor ids come from the chat record or the message record.
        if(isVisitor!!){
            // If no company id is stored, the request is never built and observable is handed to
            // startNet as null.
            SpUtil.getString(Constant.COMPANY_ID)?.let {
                observable=ApiHelper.getApi(MsgApi::class.java)!!
                        .getVisitorInfo(it,chatsBean.visitorStaticId.toString(),chatsBean.visitorId.toString())
            }
            NetHelper.startNet(
                    observable,
                    object : NetCallback<VisitorInfoBean>() {
                        override fun onFailure(error: HttpError) {
                            MyToast.showText("请您检查当前的网络是否正常")
                        }

                        override fun onSuccess(t: VisitorInfoBean?) {
                            // A null body leaves every row showing whatever text it already had.
                            if (t != null) {
                                myInfo1.setRightText(t.createTime)
                                myInfo2.setRightText(t.stayTime)
                                myInfo3.setRightText(t.visitorCount)
                                myInfo4.setRightText(t.type)
                                myInfo5.setRightText(t.visitorStaticId)
                                // Rows 6, 11, 16 and 18 get fixed text here, not values from the
                                // response.
                                myInfo6.setRightText("分组名称")
                                myInfo7.setRightText(t.ie)
                                myInfo8.setRightText(t.os)
                                myInfo9.setRightText(t.lastActiveUrl)
                                myInfo10.setRightText(t.firstActiveUrl)
                                myInfo11.setRightText("普通话")
                                myInfo12.setRightText(t.ip)
                                myInfo13.setRightText(t.location)
                                myInfo14.setRightText(t.searching)
                                myInfo15.setRightText(t.extendKeyword)
                                myInfo16.setRightText("标识")
                                myInfo17.setRightText(t.channelName)
                                myInfo18.setRightText("英语")
                            }
                        }
                    }
                    , getTAG()
            )
        }else{
            // This branch mirrors the one above, so any change to the row mapping must be made in
            // both places.
            SpUtil.getString(Constant.COMPANY_ID)?.let {
                observable=ApiHelper.getApi(MsgApi::class.java)!!
                        .getVisitorInfo(it,data.visitorStaticId.toString(),data.visitorId.toString())
            }
            NetHelper.startNet(
                    observable,
                    object : NetCallback<VisitorInfoBean>() {
                        override fun onFailure(error: HttpError) {
                            MyToast.showText("请您检查当前的网络是否正常")
                        }

                        override fun onSuccess(t: VisitorInfoBean?) {
                            if (t != null) {
                                myInfo1.setRightText(t.createTime)
                                myInfo2.setRightText(t.stayTime)
                                myInfo3.setRightText(t.visitorCount)
                                myInfo4.setRightText(t.type)
                                myInfo5.setRightText(t.visitorStaticId)
                                myInfo6.setRightText("分组名称")
                                myInfo7.setRightText(t.ie)
                                myInfo8.setRightText(t.os)
                                myInfo9.setRightText(t.lastActiveUrl)
                                myInfo10.setRightText(t.firstActiveUrl)
                                myInfo11.setRightText("普通话")
                                myInfo12.setRightText(t.ip)
                                myInfo13.setRightText(t.location)
                                myInfo14.setRightText(t.searching)
                                myInfo15.setRightText(t.extendKeyword)
                                myInfo16.setRightText("标识")
                                myInfo17.setRightText(t.channelName)
                                myInfo18.setRightText("英语")
                            }
                        }
                    }
                    , getTAG()
            )
        }
    }


    override fun getTAG(): String {
        return TAG
    }

    companion object {
        private const val TAG = "IMVisitorInfoFragment"
    }


}
