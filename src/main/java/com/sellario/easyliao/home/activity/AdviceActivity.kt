/*
 * Feedback screen: the user picks one of four feedback types, writes text whose length is counted
 * and capped as it changes, and submits it. Each type button sets feeBackType and marks itself as
 * the selected one. The submit button is rate-limited by a timestamp in SpUtil, which commitAdvice
 * writes only after the server answers with code 0. That answer opens AdviceSuccessActivity, while
 * validation, network and server errors show toasts.
 */
package com.sellario.easyliao.home.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.widget.TextView

import com.google.gson.JsonObject
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.http.apis.UserApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.DeviceUtil
import com.sellario.easyliao.utils.JudgeUtil
import com.sellario.easyliao.utils.Keyboard
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.utils.TimeUtil
import com.sellario.easyliao.view.MyToast

import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_advice.*

class AdviceActivity : BaseActivity() {

    /**
     * AdviceActivity页面.
     */

    private var feeBackType = ""
    // It is reloaded from SpUtil on every submit click before the check, so the initial 1 is never
    // compared; it is set to the send time after a successful submission.
    var lastCommitTime: Long? = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_advice
    }

    override fun getTAG(): String {
        return TAG
    }

    override fun initView() {
        title_advice.setTitle("意见反馈")
        title_advice.leftView.setOnClickListener {

            Keyboard.hide(this)
            finish()
        }
        // Each type button stores its code "1" to "4" and resets the other three backgrounds, so
        // only the tapped one looks selected; until one is tapped feeBackType stays empty and
        // commitAdvice refuses to send.
        advice_type_one.setOnClickListener {
            feeBackType = "1"
            advice_type_one.setBackgroundResource(R.mipmap.icon_crm_date_selected)
            advice_type_two.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
            advice_type_three.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
            advice_type_four.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        }
        advice_type_two.setOnClickListener {
            feeBackType = "2"
            advice_type_one.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
            advice_type_two.setBackgroundResource(R.mipmap.icon_crm_date_selected)
            advice_type_three.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
            advice_type_four.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        }
        advice_type_three.setOnClickListener {
            feeBackType = "3"
            advice_type_one.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
            advice_type_two.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
            advice_type_three.setBackgroundResource(R.mipmap.icon_crm_date_selected)
            advice_type_four.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        }
        advice_type_four.setOnClickListener {
            feeBackType = "4"
            advice_type_one.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
            advice_type_two.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
            advice_type_three.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
            advice_type_four.setBackgroundResource(R.mipmap.icon_crm_date_selected)
        }

        tv_commit_advice.setOnClickListener {
            // The window is 5 * 60 * 1000 = 300000 ms from the last stored successful send: a
            // click 200000 ms after it only shows the too-frequent toast, while one at 300001 ms
            // calls commitAdvice.
            lastCommitTime = SpUtil.getLong(Constant.ADVICE_TIME)
            val currentTime = System.currentTimeMillis()
            // 5分钟后才能再次提交
            if (currentTime - lastCommitTime!! > 5 * 60 * 1000)
                commitAdvice()
            else
                MyToast.showText("反馈过于频繁，请稍后再提交")
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        et_advice_text.addTextChangedListener(object : TextWatcher {
            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val editable = et_advice_text.text
                val str = editable.toString()
                // 去掉首尾空白字符
                var strSubStart = 0; var strSubEnd = str.length - 1; var flag = false
                // Manual trim: while flag is false the start index skips characters <= ' ' from
                // the left, then the end index moves left the same way; for "   " the start runs
                // to 3, past the end of 2, and the substring below is empty.
                while (strSubStart <= strSubEnd) {
                    val blank = str[if (!flag) strSubStart else strSubEnd] <= ' '
                    if (!flag) {
                        if (!blank) {
                            flag = true
                        } else {
                            strSubStart++
                        }
                    } else {
                        if (!blank) break
                        strSubEnd--
                    }
                }
                val subStrLast = str.subSequence(strSubStart, strSubEnd + 1).toString()
                // The cursor end is read before any setText so it can be restored after
                // truncation.
                var selectEndIndex = Selection.getSelectionEnd(editable)
                var length = 0
                // Characters below ' ' or above 'z', which includes Chinese characters, count 2
                // units and others 1, and the counter shows units / 2 out of 200; "ab好" gives 1 +
                // 1 + 2 = 4 units and "2/200".
                for (index in 0..subStrLast.length - 1) {
                    val char = subStrLast[index]
                    if (char < ' ' || char > 'z') {
                        length = length + 2
                    } else {
                        length++
                    }
                    val lengthChinese = length / 2
                    val adviceNumber = findViewById<TextView>(R.id.advice_number)
                    // A single ASCII character gives 1 unit, which is shown as "0/200".
                    if (length > 1) {
                        adviceNumber.setText("$lengthChinese/200")
                    } else {
                        adviceNumber.setText("0/200")
                    }
                    // Past 400 units the text is replaced by the trimmed characters before the
                    // overflowing one, so outer blanks are dropped too, and setText fires this
                    // watcher again with the shorter text; the saved cursor is clamped to the new
                    // length.
                    if (length > 400) {
                        val temp = subStrLast.substring(0, index)
                        et_advice_text.setText(temp)
                        val newEdit = et_advice_text.text
                        if (selectEndIndex > newEdit.length) {
                            selectEndIndex = newEdit.length
                        }
                        Selection.setSelection(newEdit, selectEndIndex)
                        MyToast.showText("最大长度为200个汉字！")
                        break
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
    }

    /**
     * 网络请求
     */
    private fun commitAdvice() {
        if (!JudgeUtil.valid(feeBackType) || !JudgeUtil.valid(et_advice_text.text.toString())) {
            MyToast.showText("反馈类型与内容不能为空")
            return
        }
        val jsonObject = JsonObject()
        // The raw, untrimmed text is sent, with createTime as the formatted send time and
        // phoneSystem fixed at "0".
        jsonObject.addProperty("content", et_advice_text.text.toString())
        jsonObject.addProperty("createTime", TimeUtil.timeStr(System.currentTimeMillis()))
        jsonObject.addProperty("feeBackType", feeBackType)
        jsonObject.addProperty("phoneSystem", "0")
        jsonObject.addProperty("phoneType", DeviceUtil.getPhoneBrand())

        val companyId = SpUtil.getString(Constant.COMPANY_ID)
        val networkApi: Observable<BaseEntity<Int>>?
        if (companyId != null) {
            networkApi = ApiHelper.getApi(UserApi::class.java)!!.commitAdvice(companyId, jsonObject)
        } else {
            networkApi = null
        }
        NetHelper.startNet(networkApi, object : NetCallback<Int>() {
            override fun onSuccess(data: Int?) {
            }

            override fun onFailure(e: HttpError) {
                MyToast.showText("请检查网络是否正常")
            }

            // The outcome is judged here from the entity code, not in onSuccess: code 0 stores the
            // send time under Constant.ADVICE_TIME, which starts the five-minute limit, and opens
            // the success screen; any other code shows a failure toast.
            override fun onNext(t: BaseEntity<Int>) {
                super.onNext(t)
                if (t.code == 0) {//反馈成功
                    lastCommitTime = System.currentTimeMillis()
                    SpUtil.putLong(Constant.ADVICE_TIME, lastCommitTime!!)
                    AdviceSuccessActivity.skipTo(this@AdviceActivity)
                } else {
                    MyToast.showText("反馈失败,请稍后再试")
                }
            }
        }, TAG)
    }

    companion object {
        private val TAG = "AdviceActivity"
        fun skipTo(activity: Activity) {
            activity.startActivity(Intent(activity, AdviceActivity::class.java))
        }
    }
}
