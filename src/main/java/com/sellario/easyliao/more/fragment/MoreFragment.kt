/*
 * Shows menu groups fetched from the server in a list, or an empty-state prompt when there is
 * nothing to show. createView binds the views and attaches an adapter over the shared listMore.
 * Only when a stored requester token passes JudgeUtil.valid does it call getMoreMenu. The network
 * callback either refills listMore and installs a fresh adapter, or reveals the empty-state image
 * and two texts with part of the hint colored. initData wires the edit button to the menu editor
 * or the login screen, and row clicks come back through onReplaceClick.
 */
package com.sellario.easyliao.more.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseFragment
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.home.model.MenuEntity
import com.sellario.easyliao.http.apis.UpdateApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.login.activity.LoginActivity
import com.sellario.easyliao.more.activity.EditMenuActivity
import com.sellario.easyliao.more.adapter.MoreMenuAdapter
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.JudgeUtil
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.recycle.BaseRefreshLayout
import com.sellario.easyliao.view.recycle.util.SimpleItemDecoration

/**
 * 首页的更多界面
 */
class MoreFragment : BaseFragment(), MoreMenuAdapter.OnItemClickListen {

    private val TAG = "MoreFragment"
    /**
     * The outer list holds menu groups and the inner lists hold their entries. The same list
     * object is handed to every adapter, so getMoreMenu refills it in place with clear then addAll
     * instead of replacing it.
     */
    private var listMore: MutableList<MutableList<MenuEntity>>? = ArrayList()
    /**
     * Assigned in createView and reassigned after each non-empty load; touching it before
     * createView runs throws.
     */
    private lateinit var moreAdapter: MoreMenuAdapter
    private var tvEdit: TextView? = null
    private var notDataImg : ImageView?= null
    private var notDataTv1 : TextView?= null
    private var notDataTv2 : TextView?= null
    private var tvMore: TextView? = null
    private var moreBase: BaseRefreshLayout? = null
    private var moreList: RecyclerView? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_more
    }

    override fun getTAG(): String {
        return TAG
    }

    /**
     * Builds a new fragment on each call; as a member function it needs an existing instance to be
     * called on.
     */
    fun instance(): MoreFragment {
        return MoreFragment()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // tvEdit is set only in createView; if this runs earlier, the safe call leaves the button
        // without a listener. The token is checked on each click rather than once, so a login
        // after the view was built takes effect.
        tvEdit?.setOnClickListener {
            if (JudgeUtil.valid(SpUtil.getString(Constant.USER_REQUESTER_TOKEN))) {
                startActivity(
                    Intent()
                        .setClass(activity, EditMenuActivity::class.java)
                )
            } else {
                LoginActivity.skipTo(MyApplication.app)
            }
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, parentView: View, savedInstanceState: Bundle?) {
        val builder: SpannableStringBuilder
        // The span covers index 5 up to but not including 7, so two characters of the hint are
        // colored. The same three values are repeated in each empty-state branch of getMoreMenu
        // and must be changed together.
        val firstClick = 5
        val lastClick = 7
        val clickTextColor = Color.parseColor("#3478f6")

        tvEdit = parentView.findViewById(R.id.tv_edit)
        tvMore = parentView.findViewById(R.id.tv_title_more)
        notDataImg = parentView.findViewById(R.id.img_default)
        notDataTv1 = parentView.findViewById(R.id.tv_default)
        notDataTv2 = parentView.findViewById(R.id.tv_default_two)
        tvMore!!.setOnClickListener { }
        moreList = parentView.findViewById(R.id.more_list)
        moreBase = parentView.findViewById(R.id.base_refresh_more)
        // Refresh is turned off on this layout, so the list is fetched only from here, once per
        // createView.
        moreBase!!.setEnableRefresh(false)

        // Without a valid token no request is made, and the empty-state prompt is shown straight
        // away.
        if (JudgeUtil.valid(SpUtil.getString(Constant.USER_REQUESTER_TOKEN))) {
            getMoreMenu()
        } else {
            notDataImg?.setVisibility(View.VISIBLE)
            notDataTv1?.setVisibility(View.VISIBLE)
            notDataTv2?.setVisibility(View.VISIBLE)

            builder = SpannableStringBuilder("您可以点击编辑调整自己的导航哟")
            builder.setSpan(
                ForegroundColorSpan(clickTextColor),
                firstClick,
                lastClick,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            notDataTv2?.setText(builder)
        }
        // The adapter is attached even while listMore is still empty, so the list is in place
        // before any response fills it.
        moreList!!.layoutManager = LinearLayoutManager(activity)
        val dividerItemDecoration =
            SimpleItemDecoration.getInstance(context).setPaddingLeft(25).setPaddingRight(25)
        moreList!!.addItemDecoration(dividerItemDecoration)
        moreList!!.setHasFixedSize(true)
        moreList!!.isFocusable = false
        moreAdapter = MoreMenuAdapter(activity!!, listMore)
        moreAdapter.setOnItemClickListen(this)
        moreList!!.adapter = moreAdapter
        moreAdapter.notifyDataSetChanged()
    }

    private fun getMoreMenu() {
        // Both !! here throw at once if no API instance is returned or no company id is stored,
        // before any request starts.
        val getMoreMenuApi = ApiHelper.getApi(UpdateApi::class.java)!!
        NetHelper.startNet(getMoreMenuApi.queryTabMore(SpUtil.getString(Constant.COMPANY_ID)!!),
            object : NetCallback<MutableList<MutableList<MenuEntity>>>() {
                override fun onSuccess(t: MutableList<MutableList<MenuEntity>>?) {

                }

                // Results are handled here while onSuccess stays empty, so the response code can
                // be inspected. Views are looked up afresh through view!!, which requires the
                // fragment's view to still exist when the response arrives.
                override fun onNext(value: BaseEntity<MutableList<MutableList<MenuEntity>>>) {
                    super.onNext(value)
                    // Code 0 with a non-empty list, e.g. two groups, hides the empty state and
                    // shows both groups. Code 0 with null or empty data, any other code, and
                    // onFailure all end with the empty state shown.
                    when (value.code) {
                        0 -> {
                            // Hidden with INVISIBLE rather than GONE, so these views keep their
                            // space in the layout.
                            view!!.findViewById<ImageView>(R.id.img_default).setVisibility(View.INVISIBLE)
                            view!!.findViewById<TextView>(R.id.tv_default)
                                .setVisibility(View.INVISIBLE)
                            view!!.findViewById<TextView>(R.id.tv_default_two)
                                .setVisibility(View.INVISIBLE)
                            if(value.data !=null&&value.data!!.isNotEmpty()) {
                                listMore?.clear()
                                listMore?.addAll(value.data!!)
                                // A new adapter is built and attached instead of only notifying
                                // the old one. this@MoreFragment is needed because a plain this
                                // inside the callback object refers to the callback itself.
                                moreAdapter = MoreMenuAdapter(activity!!, listMore)
                                moreAdapter.setOnItemClickListen(this@MoreFragment)
                                moreList!!.adapter = moreAdapter
                                moreAdapter.notifyDataSetChanged()
                            }else{
                                view!!.findViewById<ImageView>(R.id.img_default)
                                    .setVisibility(View.VISIBLE)
                                view!!.findViewById<TextView>(R.id.tv_default)
                                    .setVisibility(View.VISIBLE)
                                view!!.findViewById<TextView>(R.id.tv_default_two)
                                    .setVisibility(View.VISIBLE)

                                var builder: SpannableStringBuilder
                                val firstClick = 5
                                val lastClick = 7
                                val clickTextColor = Color.parseColor("#3478f6")

                                builder = SpannableStringBuilder("您可以点击编辑调整自己的导航哟")
                                builder.setSpan(
                                    ForegroundColorSpan(clickTextColor),
                                    firstClick,
                                    lastClick,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                view!!.findViewById<TextView>(R.id.tv_default_two)
                                    .setText(builder)
                            }
                        }
                        else -> {
                            view!!.findViewById<ImageView>(R.id.img_default)
                                .setVisibility(View.VISIBLE)
                            view!!.findViewById<TextView>(R.id.tv_default)
                                .setVisibility(View.VISIBLE)
                            view!!.findViewById<TextView>(R.id.tv_default_two)
                                .setVisibility(View.VISIBLE)

                            var builder: SpannableStringBuilder
                            val firstClick = 5
                            val lastClick = 7
                            val clickTextColor = Color.parseColor("#3478f6")

                            builder = SpannableStringBuilder("您可以点击编辑调整自己的导航哟")
                            builder.setSpan(
                                ForegroundColorSpan(clickTextColor),
                                firstClick,
                                lastClick,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            view!!.findViewById<TextView>(R.id.tv_default_two)
                                .setText(builder)
                        }
                    }
                }

                // A failed request shows the same prompt as an empty result; nothing in this
                // callback tells the user an error happened.
                override  fun onFailure(error: HttpError) {
                    view!!.findViewById<ImageView>(R.id.img_default)
                        .setVisibility(View.VISIBLE)
                    view!!.findViewById<TextView>(R.id.tv_default)
                        .setVisibility(View.VISIBLE)
                    view!!.findViewById<TextView>(R.id.tv_default_two)
                        .setVisibility(View.VISIBLE)

                    val builder: SpannableStringBuilder
                    val firstClick = 5
                    val lastClick = 7
                    val clickTextColor = Color.parseColor("#3478f6")

                    builder = SpannableStringBuilder("您可以点击编辑调整自己的导航哟")
                    builder.setSpan(
                        ForegroundColorSpan(clickTextColor),
                        firstClick,
                        lastClick,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    view!!.findViewById<TextView>(R.id.tv_default_two).setText(builder)
                }
                },getTAG()
            )
    }

    /**
     * Called by MoreMenuAdapter with the tapped row; it only shows that entry's externalName in a
     * toast.
     */
    override fun onReplaceClick(positionInt: Int, bean: MenuEntity) {
        MyToast.showText(bean.externalName.toString())
    }

}
