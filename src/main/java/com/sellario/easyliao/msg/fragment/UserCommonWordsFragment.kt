/*
 * Loads the company's common phrases for the "user" type over the network and lists them in a
 * RecyclerView, then passes a tapped phrase on to the rest of the app. onCreate reads the page
 * number from the arguments that instance set. createView binds the views, and initData then calls
 * loadData. The success callback of loadData builds a CommonWordsAdapter and registers this
 * fragment as its click listener. That callback writes to wordsRecyclerView, so createView must
 * have run before a response arrives. A tap goes to onClick, which saves the phrase in shared
 * preferences and posts an event.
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

class UserCommonWordsFragment : BaseFragment(), CommonWordsAdapter.OnclickListen {

    companion object {
        private const val TAG = "UserCommonWordsFragment"
    }

    override fun getTAG(): String {
        return TAG
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_common_word_list
    }

    private lateinit var baseList: BaseRefreshLayout
    private lateinit var wordsRecyclerView: RecyclerView
    private lateinit var wordsAdapter: CommonWordsAdapter
    private lateinit var wordsList: List<String>
    private var page = 1

    /**
     * This is a member function, not a companion one, so an existing fragment is needed to call
     * it. It builds a new fragment that carries the page under "PAGE", which onCreate requires.
     */
    fun instance(page: Int): UserCommonWordsFragment {
        val fragment = UserCommonWordsFragment()
        val bundle = Bundle()
        bundle.putInt("PAGE", page)
        fragment.arguments = bundle

        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if the fragment was created without arguments. A bundle that lacks "PAGE" gives
        // 0.
        page = arguments!!.getInt("PAGE")
    }

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        parentView: View,
        savedInstanceState: Bundle?
    ) {
        baseList = parentView.findViewById(R.id.base_refresh_words)
        // Pull-to-refresh is turned off because the list is fetched only once, from initData.
        baseList.setEnableRefresh(false)
        wordsRecyclerView = parentView.findViewById(R.id.recyclerView_words)
        val manager = LinearLayoutManager(this.activity)
        wordsRecyclerView.layoutManager = manager

        // 设置分割线
        val decoration = DividerItemDecoration(this.activity, DividerItemDecoration.VERTICAL)
        decoration.setDrawable(resources.getDrawable(R.drawable.list_divider))
        wordsRecyclerView.addItemDecoration(decoration)
        // Stays empty until the success callback in loadData replaces it.
        wordsList = ArrayList()
    }

    override fun initData(savedInstanceState: Bundle?) {
        loadData()
    }

    /**
     * 加载常用语
     */
    private fun loadData() {
        var observable: Observable<BaseEntity<List<String>>>? = null
        val companyId = SpUtil.getString(Constant.COMPANY_ID)
        // Without a stored company id, no request is built and startNet receives null.
        if (companyId != null) {
            observable = ApiHelper.getApi(MsgApi::class.java)!!.getCommonWords(companyId, "user")
        }
        NetHelper.startNet(observable, object : NetCallback<List<String>>() {
            override fun onSuccess(t: List<String>?) {
                // A null body leaves the current list and adapter unchanged.
                if (t != null) {
                    wordsList = t
                    //创建常用语适配器
                    wordsAdapter = CommonWordsAdapter(activity!!, wordsList)
                    //点击常用语回调
                    wordsAdapter.setOnClickListen(this@UserCommonWordsFragment)
                    //将适配器绑定到RecyclerView
                    wordsRecyclerView.adapter = wordsAdapter
                    wordsAdapter.notifyDataSetChanged()
                }
            }

            override fun onFailure(error: HttpError) {
                // Every HttpError gets this same network-check toast, whatever its cause.
                MyToast.showText("请您检查当前的网络是否正常")
            }
        }, getTAG())
    }

    /**
     * The phrase is saved under "words" before "1" is posted, so a subscriber that reacts to the
     * event can read it. positionInt is not used.
     */
    override fun onClick(positionInt: Int, bean: String) {
        SpUtil.putString("words", bean)
        EventBusUtils.post("1")
    }

}
