/*
 * Lists the company's common phrases and hands a tapped one to other screens. createView sets up
 * the list views, and initData calls loadData, which requests the phrases for the stored company
 * id. A non-null result gets a new CommonWordsAdapter, and a null one shows the empty image
 * instead. The callbacks use the lateinit views, so createView must have run before a response
 * arrives. A tap saves the phrase in shared storage under "words" and then posts "1" on the event
 * bus.
 */
package com.sellario.easyliao.msg.fragment

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseFragment
import com.sellario.easyliao.http.apis.MsgApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.msg.adapter.CommonWordsAdapter
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.EventBusUtils
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.recycle.BaseRefreshLayout

import io.reactivex.Observable

/**
 * 公司常用语
 */
class CompanyCommonWordsFragment : BaseFragment(), CommonWordsAdapter.OnclickListen {
    private lateinit var wordsRecyclerView: RecyclerView
    /**
     * onCreate replaces this with the PAGE argument that instance puts in the bundle.
     */
    private var page: Int = 1
    private lateinit var wordsAdapter: CommonWordsAdapter
    private lateinit var wordsList: MutableList<String>
    private lateinit var imgNull: ImageView
    private lateinit var baseList: BaseRefreshLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This throws if the fragment was created without arguments, so the fragment has to come
        // from instance.
        page = arguments!!.getInt("PAGE")
    }

    // 实例化
    fun instance(page: Int): CompanyCommonWordsFragment {
        // Returns a fresh fragment, not the receiver.
        val fragment = CompanyCommonWordsFragment()
        val bundle = Bundle()
        bundle.putInt("PAGE", page)
        fragment.arguments = bundle
        return fragment
    }

    override fun initData(savedInstanceState: Bundle?) {
        loadData()
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, parentView: View, savedInstanceState: Bundle?) {
        baseList = parentView.findViewById(R.id.base_refresh_words)
        // Pull-to-refresh is off, so the list is loaded only when initData calls loadData.
        baseList.setEnableRefresh(false)
        wordsRecyclerView = parentView.findViewById(R.id.recyclerView_words)
        imgNull = parentView.findViewById(R.id.iv_common_words_null)

        val manager = LinearLayoutManager(activity)
        wordsRecyclerView.layoutManager = manager
        val itemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(resources.getDrawable(R.drawable.list_divider))
        wordsRecyclerView.addItemDecoration(itemDecoration)
        wordsList = mutableListOf()

    }

    /**
     * 加载数据
     */
    private fun loadData() {
        val companyId = SpUtil.getString(Constant.COMPANY_ID)
        var observable: Observable<BaseEntity<List<String>>>? = null
        // Without a stored company id, the observable stays null and is still passed to
        // NetHelper.startNet.
        if(companyId!=null) {
            observable = ApiHelper.getApi(MsgApi::class.java)!!.getCommonWords(companyId, "company")
        }
        NetHelper.startNet(observable, object : NetCallback<MutableList<String>>() {
            override fun onSuccess(t: MutableList<String>?) {
                // An empty but non-null list still takes this branch: the list is shown with no
                // rows and the empty image stays hidden.
                if (t != null) {
                    baseList.visibility = View.VISIBLE
                    imgNull.visibility = View.GONE
                    wordsList = t
                    // A new adapter over the response list replaces any earlier one. activity!!
                    // throws if the fragment is detached when the response lands.
                    wordsAdapter = CommonWordsAdapter(activity!!, wordsList)
                    wordsAdapter.setOnClickListen(this@CompanyCommonWordsFragment)
                    wordsRecyclerView.adapter = wordsAdapter
                    wordsAdapter.notifyDataSetChanged()
                } else {
                    baseList.visibility = View.GONE
                    imgNull.visibility = View.VISIBLE
                }
            }

            override fun onFailure(error: HttpError) {
                // Only a toast is shown, and view visibility stays as it was.
                MyToast.showText("请您检查当前的网络是否正常")
            }

        }, getTAG())
    }

    override fun onClick(positionInt: Int, bean: String) {
        // The phrase is saved before the event goes out, so a subscriber reacting to "1" can read
        // it from "words". The position is not used.
        SpUtil.putString("words", bean)
        EventBusUtils.post("1")
    }

    override fun getLayoutId(): Int = R.layout.fragment_common_word_list

    override fun getTAG(): String = TAG
    companion object {
        private val TAG = "CompanyCommonWordsFragment"
    }
}
