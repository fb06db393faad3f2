/*
 * Shows a chat visitor's details in a fragment. When the view is created, it reads either a
 * visitor record or a message record from the host activity's intent, binds eighteen labelled rows
 * from the layout, then asks the message API for that visitor's info. The request is keyed by the
 * stored company id plus the record's visitorStaticId and visitorId. The response fills each row's
 * right-hand text, and four rows get fixed literals. The "isVisitor" flag set in createView
 * decides which record field is initialised and which branch loadData takes, so createView must
 * run before loadData.
 */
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

    /**
     * Position passed in through the "PAGE" argument by instance and restored in onCreate; nothing
     * else in this class reads it.
     */
    private var page = 0

    /**
     * Copied from the intent's "isVisitor" extra in createView, defaulting to false when the extra
     * is absent; loadData reads it with !!, so it must be set first.
     */
    private var isVisitor: Boolean? = null


    /**
     * Rows bound in createView and written only in the network success callbacks; being lateinit,
     * they must be bound before any response arrives.
     */
    private lateinit var tvVisitTime: MySetItemView

    private lateinit var tvStayTime: MySetItemView

    private lateinit var tvVisitCount: MySetItemView

    private lateinit var tvVisitType: MySetItemView

    private lateinit var tvVisitId: MySetItemView

    private lateinit var tvVisitGroup: MySetItemView

    private lateinit var tvBrowserType: MySetItemView

    private lateinit var tvSystemType: MySetItemView

    private lateinit var tvTalkPage: MySetItemView

    private lateinit var tvVisitPage: MySetItemView

    private lateinit var tvTextDescription: MySetItemView

    private lateinit var tvVisitIp: MySetItemView

    private lateinit var tvVisitDistrict: MySetItemView

    private lateinit var tvSearchTerms: MySetItemView

    private lateinit var tvKeywords: MySetItemView

    private lateinit var tvSpreadLogo: MySetItemView

    private lateinit var tvFlowChannel: MySetItemView

    private lateinit var tvItem: MySetItemView

    /**
     * Set only when isVisitor is true; reading it in the other case would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var chatsBean: VisitorBean.ChatsBean

    /**
     * Set only when isVisitor is false; it is the counterpart of chatsBean, so exactly one of the
     * two is initialised per fragment.
     */
    private lateinit var data:AllMsgBean

    override fun getLayoutId(): Int {
        return R.layout.fragment_visitor_info
    }

    /**
     * Builds a new fragment whose arguments carry page under "PAGE", the key onCreate reads back;
     * because this is a member function, calling it needs an existing instance.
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
        // Uses !!, so a fragment created without arguments (for example, not through instance)
        // fails here.
        page = arguments!!.getInt("PAGE")
    }

    override fun createView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            parentView: View,
            savedInstanceState: Bundle?
    ) {
        // The extra comes from the activity that hosts this fragment, not from the fragment's own
        // arguments.
        isVisitor = activity?.intent?.getBooleanExtra("isVisitor",false)
        if(isVisitor as Boolean){
            // The cast expects the "VISITOR_DATA" extra to be a serialized VisitorBean.ChatsBean;
            // any other type throws ClassCastException.
            chatsBean = activity?.intent?.getSerializableExtra("VISITOR_DATA") as VisitorBean.ChatsBean
        }else{
            // The message path uses the "DATA" extra, which must hold an AllMsgBean.
            data = activity?.intent?.getSerializableExtra("DATA") as AllMsgBean
        }

        tvVisitTime = parentView.findViewById(R.id.tv_visit_time)
        tvStayTime = parentView.findViewById(R.id.tv_stay_time)
        tvVisitCount = parentView.findViewById(R.id.tv_visit_count)
        tvVisitType = parentView.findViewById(R.id.tv_visit_type)
        tvVisitId = parentView.findViewById(R.id.tv_visit_id)
        tvVisitGroup = parentView.findViewById(R.id.tv_visit_group)
        tvBrowserType = parentView.findViewById(R.id.tv_browser_type)
        tvSystemType = parentView.findViewById(R.id.tv_system_type)
        tvTalkPage = parentView.findViewById(R.id.tv_talk_page)
        tvVisitPage = parentView.findViewById(R.id.tv_visit_page)
        tvTextDescription = parentView.findViewById(R.id.tv_text_description)
        tvVisitIp = parentView.findViewById(R.id.tv_visit_ip)
        tvVisitDistrict = parentView.findViewById(R.id.tv_visit_district)
        tvSearchTerms = parentView.findViewById(R.id.tv_search_terms)
        tvKeywords = parentView.findViewById(R.id.tv_keywords)
        tvSpreadLogo = parentView.findViewById(R.id.tv_spread_logo)
        tvFlowChannel = parentView.findViewById(R.id.tv_flow_channel)
        tvItem = parentView.findViewById(R.id.tv_item)

        // Runs only after every row is bound and the matching record is set, since the callbacks
        // write to the rows and the request reads the record.
        loadData()
    }

    private fun loadData() {
        // Stays null when SpUtil returns no company id, because the let block is then skipped; the
        // null is still handed to startNet.
        var observable: Observable<BaseEntity<VisitorInfoBean>>? =null
        if(isVisitor!!){
            // Company id, visitorStaticId and visitorId are all sent as strings; for example, ids
            // 12 and 34 become "12" and "34".
            SpUtil.getString(Constant.COMPANY_ID)?.let {
                observable=ApiHelper.getApi(MsgApi::class.java)!!
                        .getVisitorInfo(it,chatsBean.visitorStaticId.toString(),chatsBean.visitorId.toString())
            }
            NetHelper.startNet(
                    observable,
                    object : NetCallback<VisitorInfoBean>() {
                        override fun onFailure(error: HttpError) {
                            // Any HttpError gives the same fixed toast; the rows keep their layout
                            // text.
                            MyToast.showText("请您检查当前的网络是否正常")
                        }

                        override fun onSuccess(t: VisitorInfoBean?) {
                            // A null body is ignored silently. Otherwise each row's right text
                            // comes from one response field, except the group, description, logo
                            // and item rows, which always get fixed literals.
                            if (t != null) {
                                tvVisitTime.setRightText(t.createTime)
                                tvStayTime.setRightText(t.stayTime)
                                tvVisitCount.setRightText(t.visitorCount)
                                tvVisitType.setRightText(t.type)
                                tvVisitId.setRightText(t.visitorStaticId)
                                tvVisitGroup.setRightText("分组名称")
                                tvBrowserType.setRightText(t.ie)
                                tvSystemType.setRightText(t.os)
                                tvTalkPage.setRightText(t.lastActiveUrl)
                                tvVisitPage.setRightText(t.firstActiveUrl)
                                tvTextDescription.setRightText("普通话")
                                tvVisitIp.setRightText(t.ip)
                                tvVisitDistrict.setRightText(t.location)
                                tvSearchTerms.setRightText(t.searching)
                                tvKeywords.setRightText(t.extendKeyword)
                                tvSpreadLogo.setRightText("标识")
                                tvFlowChannel.setRightText(t.channelName)
                                tvItem.setRightText("英语")
                            }
                        }
                    }
                    , getTAG()
            )
        }else{
            // Same request as the visitor branch, but the ids come from the AllMsgBean passed as
            // "DATA".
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

                        // Fills the rows with the same field-to-row mapping as the visitor branch,
                        // so a change to one mapping must be made in both.
                        override fun onSuccess(t: VisitorInfoBean?) {
                            if (t != null) {
                                tvVisitTime.setRightText(t.createTime)
                                tvStayTime.setRightText(t.stayTime)
                                tvVisitCount.setRightText(t.visitorCount)
                                tvVisitType.setRightText(t.type)
                                tvVisitId.setRightText(t.visitorStaticId)
                                tvVisitGroup.setRightText("分组名称")
                                tvBrowserType.setRightText(t.ie)
                                tvSystemType.setRightText(t.os)
                                tvTalkPage.setRightText(t.lastActiveUrl)
                                tvVisitPage.setRightText(t.firstActiveUrl)
                                tvTextDescription.setRightText("普通话")
                                tvVisitIp.setRightText(t.ip)
                                tvVisitDistrict.setRightText(t.location)
                                tvSearchTerms.setRightText(t.searching)
                                tvKeywords.setRightText(t.extendKeyword)
                                tvSpreadLogo.setRightText("标识")
                                tvFlowChannel.setRightText(t.channelName)
                                tvItem.setRightText("英语")
                            }
                        }
                    }
                    , getTAG()
            )
        }
    }


    /**
     * Returns the constant from the companion object, so every instance reports the same tag.
     */
    override fun getTAG(): String {
        return TAG
    }

    companion object {
        private const val TAG = "IMVisitorInfoFragment"
    }


}
