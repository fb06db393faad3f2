/*
 * Shows the stored company's contact cards as an alphabetically grouped list with sticky headers
 * and a letter index bar. initView wires up the list, the search entry and the index bar, and
 * initData requests the cards. The network callback wraps each Contact in a CNPinyin, sorts the
 * result and fills contactLists, which the index bar, the search screen and the adapter all read.
 * Tapping a card calls onItemClick, which opens IMCardActivity, and the label row opens
 * CardLabelActivity.
 */
package com.sellario.easyliao.msg.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.google.gson.JsonObject
import com.hjq.bar.TitleBar
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.http.apis.MsgApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MySetItemView
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.contact.SearchActivity
import com.sellario.easyliao.view.contact.adapter.ContactAdapter
import com.sellario.easyliao.view.contact.adapter.TestUtils
import com.sellario.easyliao.view.contact.cn.CNPinyin
import com.sellario.easyliao.view.contact.cn.CNPinyinFactory
import com.sellario.easyliao.view.contact.search.CharIndexView
import com.sellario.easyliao.view.contact.search.Contact
import com.sellario.easyliao.view.contact.stickyheader.StickyHeaderDecoration
import com.sellario.easyliao.view.recycle.BaseRefreshLayout

import io.reactivex.Observable

import java.util.ArrayList
import java.util.Collections

import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class NameCardActivity : BaseActivity(),ContactAdapter.OnItemClickListener{

    /**
     * Sorted pinyin-wrapped contacts shared by the adapter, the index jump and SearchActivity. It
     * must stay sorted by first character so the index lookup lands on the start of each group.
     */
    private var contactLists: ArrayList<CNPinyin<Contact>> = ArrayList()
    private var adapters: ContactAdapter? = null
    private var ivContact: CharIndexView? = null
    private var tvIndex: TextView? = null
    private var moreBase: BaseRefreshLayout? = null

    private var subscription: Subscription? = null
    companion object {
        private const val TAG = "NameCardActivity"
        /**
         * Starts this screen from the given activity with no extras.
         */
        fun skipTo(activity: Activity) {
            val intent = Intent(activity, NameCardActivity::class.java)
            activity.startActivity(intent)
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_name_card
    }

    override fun getTAG(): String {
        return TAG
    }

    /**
     * Calls init() first to set up the title bar, then looks up the views. Pull-to-refresh is
     * turned off, so the list only changes through getCardList.
     */
    override fun initView() {
        init()
        moreBase = findViewById<BaseRefreshLayout>(R.id.base_refresh_contact)
        ivContact = findViewById<com.sellario.easyliao.view.contact.search.CharIndexView>(R.id.iv_contact)
        tvIndex = findViewById(R.id.tv_center)
        moreBase!!.setEnableRefresh(false)
        val linearLayoutManager = LinearLayoutManager(this)
        val contactList = findViewById<RecyclerView>(R.id.contact_list)
        contactList!!.layoutManager = linearLayoutManager
        findViewById<View>(R.id.ll_search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Passes the current list reference, which is still empty until the card request
                // succeeds.
                SearchActivity.lanuch(this@NameCardActivity, contactLists)
            }
        })
        ivContact!!.setOnCharIndexChangedListener(object : com.sellario.easyliao.view.contact.search.CharIndexView.OnCharIndexChangedListener
        {
            override fun onCharIndexSelected(currentIndex: String?)
            {

                // A null index means no letter is selected, so the centered letter is hidden.
                // INVISIBLE keeps its layout space.
                if (currentIndex == null) {
                    tvIndex!!.visibility = View.INVISIBLE
                } else {
                    tvIndex!!.visibility = View.VISIBLE
                    tvIndex!!.text = currentIndex
                }
            }

            override fun onCharIndexChanged(currentIndex: Char)
            {
                // Jump to the first contact whose initial matches the touched index letter
                for (i in 0 until contactLists.size) {
                    // This depends on the sorted order. With firstChars A, A, B, touching B
                    // scrolls to position 2 and puts it at the top (offset 0). A letter with no
                    // contacts leaves the scroll position unchanged.
                    if (contactLists.get(i).firstChar == currentIndex) {
                        linearLayoutManager.scrollToPositionWithOffset(i, 0)
                        return
                    }
                }
            }
        })
    }
    /**
     * Sets the title text and right-side color, and makes the title bar's left view close the
     * screen. If leftView is null, no listener is set.
     */
    private fun init() {
        findViewById<TitleBar>(R.id.name_card_title).setTitle("名片夹")
        findViewById<TitleBar>(R.id.name_card_title).setRightColor(Color.parseColor("#3478F6"))
        findViewById<TitleBar>(R.id.name_card_title).leftView?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }
    /**
     * Starts the card request, then makes the label row open CardLabelActivity.
     */
    override fun initData(savedInstanceState: Bundle?) {
        getCardList()
        findViewById<MySetItemView>(R.id.my_label).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
              CardLabelActivity.skipTo(this@NameCardActivity)
            }
        })
    }
    private fun getCardList() {
        val jobj = JsonObject()
        jobj.addProperty("name", "")
        jobj.addProperty("ntagId", "")
        val companyId = SpUtil.getString(Constant.COMPANY_ID)
        var observable: Observable<BaseEntity<List<Contact>>>? = null
        // The API call is only built when a company id is stored in SpUtil, and the two filter
        // arguments are empty strings. Without an id, observable is still null when it is handed
        // to NetHelper.startNet along with this screen's tag.
        companyId?.let {
            observable = ApiHelper.getApi(MsgApi::class.java)!!.getCardList(it,"","")
        }
        NetHelper.startNet(observable,object :
            NetCallback<List<Contact>>() {
            override fun onFailure(error: HttpError) {
                MyToast.showText("请您检查当前的网络是否正常")
            }

            override fun onSuccess(data: List<Contact>?) {
                // Null or empty data leaves the list and adapter untouched, so the screen stays
                // empty and shows no message.
                if (data!=null&&data.isNotEmpty()) {
                    val contacts = CNPinyinFactory.createCNPinyinList(data)
                    // Sorting before the add is what lets onCharIndexChanged treat the first match
                    // as the start of a letter group.
                    Collections.sort(contacts)
                    // addAll appends rather than replaces, so entries already in the list are kept
                    // alongside the new ones.
                    contactLists.addAll(contacts)
                    // The adapter, its click listener and the StickyHeaderDecoration are only
                    // created here, after the data arrives. The decoration is built from this same
                    // adapter.
                    adapters = ContactAdapter(contactLists)
                    findViewById<RecyclerView>(R.id.contact_list).adapter = adapters
                    adapters!!.setOnItemClickListener(this@NameCardActivity)
                    findViewById<RecyclerView>(R.id.contact_list)
                        .addItemDecoration(
                            StickyHeaderDecoration(
                                adapters
                            )
                        )
                    adapters!!.notifyDataSetChanged()
                }
            }

        },getTAG())

    }

    private fun getPinyinLists() {
        subscription = rx.Observable.create(object : rx.Observable.OnSubscribe<List<CNPinyin<Contact>>> {
            override fun call(subscriber: Subscriber<in List<CNPinyin<Contact>>>?) {
                if (subscriber == null || subscriber.isUnsubscribed) {
                    return
                }

                val contacts = CNPinyinFactory.createCNPinyinList(TestUtils.contactList(this@NameCardActivity))
                Collections.sort(contacts)
                subscriber.onNext(contacts)
                subscriber.onCompleted()
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object :
            Subscriber<List<CNPinyin<Contact>>>() {
            override fun onCompleted() {

            }
            override fun onError(e: Throwable) {
            }

            override fun onNext(t: List<CNPinyin<Contact>>?) {
                contactLists.addAll(t!!)
            }


        })
    }

    /**
     * A null contact is ignored. Otherwise IMCardActivity opens for the tapped contact, with true
     * passed as the third argument.
     */
    override fun onItemClick(view: View?, contact: Contact?) {
        contact?.let {
            IMCardActivity.skipTo(this,it,true)
        }
    }

}
