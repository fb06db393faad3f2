/*
 * Shows a chat party's details in a two-tab pager, an info tab and an editable card tab, for
 * whichever payload a skipTo overload put into the intent. initView clears earlier card edits from
 * shared preferences, then reads the launch flags to pick the title and the info-tab fragment, and
 * wires the title bar and pager. Card edits live in preferences as the "MY_MAP" map plus an
 * "isUpdate" flag. saveData uploads that map and clears the flag when the server answers code 0.
 * The back button checks the flag to ask before leaving, and the save button is visible only on
 * the card tab.
 */
package com.sellario.easyliao.msg.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View

import com.hjq.bar.TitleBar
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.http.apis.MsgApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.msg.fragment.IMVisitorCardFragment
import com.sellario.easyliao.msg.fragment.IMVisitorInfoFragment
import com.sellario.easyliao.msg.fragment.IMVisitorInfoHistoryFragment
import com.sellario.easyliao.msg.model.AllMsgBean
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.Keyboard
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.ExitAlertDialog
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.contact.search.Contact
import com.sellario.easyliao.visitor.model.VisitorBean

import io.reactivex.Observable

import java.util.Objects

import kotlinx.android.synthetic.main.activity_im_card.*

class IMCardActivity : BaseActivity() {
    // Left empty; the intent's extras are read in initView instead.
    override fun initData(savedInstanceState: Bundle?) {

    }


    private val TAG="IMCardActivity"
    private var titleBar: TitleBar?=null
    // Both flags are nullable but are set in initView from extras that default to false, so they
    // are compared with == true.
    private var isVisitor:Boolean?=null
    private var isHistory:Boolean?=null
    private var data: AllMsgBean?=null
    private var contact: Contact?=null
    private var chatsBean: VisitorBean.ChatsBean?=null
    // getCount returns this array's size, so the pager has exactly two pages, and the order must
    // match the positions handled in getItem.
    private var mTitles = kotlin.arrayOf("访客信息","访客名片")
    private var visitorInfoFragment: IMVisitorInfoFragment? = null
    private var visitorInfoHistoryFragment: IMVisitorInfoHistoryFragment? = null
    private var visitorCardFragment: IMVisitorCardFragment? = null
    private var adapter: FragmentPagerAdapter? = null
    private var mapData: MutableMap<String, String>?=null

    override fun getLayoutId(): Int {
        return R.layout.activity_im_card
    }

    override fun getTAG(): String {
        return TAG
    }

    // Each overload writes a different extra key, and initView tests isHistory first, then
    // isVisitor, then falls back to "DATA". The Contact overload sets no isVisitor, and the other
    // two set no isHistory, which then reads as false.
    companion object {
        fun skipTo(activity:Activity, data: AllMsgBean, isVisitor:Boolean){
            val intent=Intent(activity, IMCardActivity::class.java)
            intent.putExtra("DATA",data)
            intent.putExtra("isVisitor",isVisitor)
            activity.startActivity(intent)
        }
        fun skipTo(activity:Activity, data: VisitorBean.ChatsBean, isVisitor:Boolean){
            val intent=Intent(activity, IMCardActivity::class.java)
            intent.putExtra("VISITOR_DATA",data)
            intent.putExtra("isVisitor",isVisitor)
            activity.startActivity(intent)
        }
        fun skipTo(activity:Activity, contact: Contact, isHistory:Boolean){
            val intent=Intent(activity, IMCardActivity::class.java)
            intent.putExtra("CONTACT",contact)
            intent.putExtra("isHistory",isHistory)
            activity.startActivity(intent)
        }
        fun skipTo(activity:Activity){
            val intent=Intent(activity, IMCardActivity::class.java)
            activity.startActivity(intent)
        }
    }


    @SuppressLint("ResourceAsColor")
    override fun initView() {
        titleBar = findViewById(R.id.titleBar)
        // card edits are kept in global prefs: start this visitor's card without another's edits
        SpUtil.getSpEditor().remove("MY_MAP").putBoolean("isUpdate", false).apply()
        isVisitor=intent.getBooleanExtra("isVisitor",false)
        isHistory=intent.getBooleanExtra("isHistory",false)
        // History wins over visitor: a Contact launch takes this branch whatever isVisitor reads.
        if(isHistory==true){
            contact=intent.getSerializableExtra("CONTACT") as Contact?
            titleBar!!.setTitle(contact!!.name.toString())
        }else{
            if(isVisitor==true){
                chatsBean=intent.getSerializableExtra("VISITOR_DATA") as VisitorBean.ChatsBean?
                titleBar!!.setTitle(chatsBean!!.messageTypeName.toString())
            }else{
                // the Activity-only skipTo puts no payload: there is no card to show, so close
                data=intent.getSerializableExtra("DATA") as AllMsgBean? ?: return finish()
                // The elvis return above guarantees data is non-null here.
                titleBar!!.setTitle(data!!.messageTypeName.toString())
            }
        }
        titleBar!!.leftView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Unsaved card edits prompt before leaving
                if (SpUtil.getBoolean("isUpdate", false)) {
                    // The flag is cleared before the dialog opens. If the user cancels the dialog
                    // and taps back again, the activity finishes without a second prompt.
                    SpUtil.putBoolean("isUpdate", false)

                    ExitAlertDialog.Builder(this@IMCardActivity)
                        .setCancelable(true)
                        .setTitle(R.string.title_dialog)
                        .setMessage("您有名片信息修改未保存，是否保存？")
                        .setPositiveButton("保存") { dialog, which ->
                            saveData()
                            // Saving from the dialog only dismisses it; the activity stays open
                            // and the result arrives later through saveData's callback.
                            dialog.dismiss()
                        }
                        .setNegativeButton("取消") { dialog, which ->
                            dialog.dismiss()
                            finish()
                        }
                        .show()
                } else {
                    finish()
                }
            }
        })
        titleBar!!.rightView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The keyboard is hidden before the request starts.
                Keyboard.hideSoftKeyboard(this@IMCardActivity, titleBar!!.rightView)

                saveData()
            }
        })

        // Hidden at start because the pager opens on page 0. onPageSelected runs only when the
        // page changes, so it does not set this first state.
        titleBar!!.rightView.visibility=View.INVISIBLE
        // FragmentPagerAdapter asks getItem only for pages it has not yet attached. The fields
        // still cache each instance so repeated calls return the same fragment.
        adapter = object : FragmentPagerAdapter(getSupportFragmentManager()) {
            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> {
                        // Page 0 shows the history-info fragment for Contact launches and the
                        // live-info fragment otherwise. Page 1 is the card in both cases.
                        if(isHistory==true){
                            if (visitorInfoHistoryFragment == null) {
                                visitorInfoHistoryFragment = IMVisitorInfoHistoryFragment().instance(0)
                            }
                            visitorInfoHistoryFragment!!


                        }else{
                            if (visitorInfoFragment == null) {
                                visitorInfoFragment = IMVisitorInfoFragment().instance(0)
                            }
                            visitorInfoFragment!!

                        }

                    }
                    1 -> {
                        if (visitorCardFragment == null) {
                            visitorCardFragment = IMVisitorCardFragment().instance(1)
                        }
                        visitorCardFragment!!

                    }
                    else ->  visitorInfoFragment!!

                }
            }

            override fun getCount(): Int {
                return mTitles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return mTitles.get(position)
            }
        }
        im_viewPager.adapter = adapter!!
        im_viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // For example, swiping to position 1 shows the save button, and returning to 0 hides
            // it again.
            override fun onPageSelected(position: Int) {
                // Save button is only shown on the card page
                if (position == 0) {
                    titleBar!!.rightView.visibility=View.INVISIBLE
                } else {
                    titleBar!!.rightView.visibility=View.VISIBLE
                }
            }
        })
        // The tabs are created from getPageTitle, so their labels come from mTitles.
        titleLayout.setupWithViewPager(im_viewPager)
    }

    // Uploads the card edits stored in preferences under "MY_MAP" for the stored company id. If no
    // company id is stored, observable stays null and is still handed to NetHelper.startNet.
    fun saveData() {
        var map=SpUtil.getMap("MY_MAP")
        var companyId=SpUtil.getString(Constant.COMPANY_ID)
        var observable: Observable<BaseEntity<Objects>>?=null
        if(companyId!=null){
            val msgApi = ApiHelper.getApi(MsgApi::class.java)!!
            observable = msgApi.saveCard(companyId,map!!)
        }
        NetHelper.startNet(
            observable,
            object : NetCallback<Objects>() {
                // A transport failure only shows a toast; "isUpdate" keeps its value, so edits the
                // user makes afterwards still trigger the prompt on back.
                override fun onFailure(error: HttpError) {
                    MyToast.showText("请您检查当前的网络是否正常")
                }

                override fun onSuccess(t: Objects?) {

                }

                // Success is judged here by the entity's code, not in onSuccess. Code 0 toasts and
                // clears "isUpdate", so the next back tap finishes without a prompt. Any other
                // code shows nothing and leaves the flag as it was.
                override fun onNext(value: BaseEntity<Objects>) {
                    super.onNext(value)
                    if (value.code== 0) {
                        MyToast.showText("保存成功")
                        SpUtil.putBoolean("isUpdate", false)
                    }
                }
            },
            getTAG()
        )
    }
}
