/*
 * Lets the user choose a date filter, either one of thirteen preset ranges or a custom start and
 * end date, and keeps the choice through SpUtil instead of returning it in a result. A preset
 * button stores its id and label under DATE_ID and DATE_TEXT and then closes the screen; twelve of
 * the thirteen also remove any custom dates first. Choosing a custom date first clears the preset
 * keys, then stores START_TIME, and closes the screen once END_TIME is picked. onResume reads
 * these keys back to mark the stored preset or to show the stored custom dates. The reset action
 * goes back to the first preset and clears the custom dates.
 */
package com.sellario.easyliao.crm.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.icu.text.SimpleDateFormat
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.content.ContextCompat
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import kotlinx.android.synthetic.main.activity_choose_date.*
import java.util.Calendar
import java.util.Locale

class ChooseDateActivity : BaseActivity() {

    /**
     * Read once when the activity is created; year, month and day below are taken from it, so the
     * picker range is fixed while this activity stays open.
     */
    var selectedDate: Calendar = Calendar.getInstance()
    var year = selectedDate.get(Calendar.YEAR)
    /**
     * Calendar months start at zero, so January is 0 and December is 11.
     */
    var month = selectedDate.get(Calendar.MONTH)
    var day = selectedDate.get(Calendar.DAY_OF_MONTH)

    /**
     * android.icu.text.SimpleDateFormat, used in both picker callbacks, exists only from API 24
     * (N).
     */
    @RequiresApi(Build.VERSION_CODES.N)
    override fun initView() {
        date_titleBar.setTitle("选择时间")
        date_titleBar.setRightTitle("重置")
        date_titleBar.setRightColor(Color.parseColor("#3478F6"))

        initOnclick()

        //时间选择器的可选范围：近三个月
        val startDate = Calendar.getInstance()
        // Calendar is lenient by default, so a month below zero rolls back into the previous year:
        // with month 1 (February), month - 3 is -2, which becomes November of the year before. Day
        // overflow rolls forward as well, so on 31 May the start becomes 31 February, which is
        // read as early March.
        startDate.set(year, month - 3, day)
        val endDate = Calendar.getInstance()
        endDate.set(year, month, day)
        // Picking a custom start date first clears any stored preset, so the two kinds of filter
        // are never stored together by this path.
        tv_start_time.setOnClickListener {
            clearRb()
            val pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->//选中事件回调
                val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                val dateStr = format.format(date)
                tv_start_time.text = dateStr
                // Only the start date is stored here, and the screen stays open so the user can go
                // on to pick the end date.
                SpUtil.putString(Constant.START_TIME, dateStr)
            })
                .setRangDate(startDate, endDate)
                .setTitleText("时间选择")
                .build()
            pvTime.show()
        }

        // The end picker gets the same range as the start picker, but nothing checks that the end
        // date is on or after the stored start date.
        tv_end_time.setOnClickListener {
            clearRb()
            val pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->//选中事件回调
                val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                val dateStr = format.format(date)
                tv_end_time.text = dateStr
                SpUtil.putString(Constant.END_TIME, dateStr)
                // Picking the end date finishes the custom selection, so the activity closes at
                // once, with both dates in storage.
                finish()
            })
                .setRangDate(startDate, endDate)
                .build()
            pvTime.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // The !! requires SpUtil to return a non-null value for DATE_TEXT; an empty string is read
        // as no preset chosen.
        val dateText = SpUtil.getString(Constant.DATE_TEXT)!!
        if (dateText.isNotEmpty()) {
            // DATE_ID holds "1" to "13", as written by initOnclick and resetRb, and picks which
            // button gets the selected background. Other buttons keep the background they already
            // have, and an unknown id marks none.
            if (SpUtil.getString(Constant.DATE_ID) == "1") {
                rb_1.setBackgroundResource(R.mipmap.icon_crm_date_selected)
            } else if (SpUtil.getString(Constant.DATE_ID) == "2") {
                rb_2.setBackgroundResource(R.mipmap.icon_crm_date_selected)
            } else if (SpUtil.getString(Constant.DATE_ID) == "3") {
                rb_3.setBackgroundResource(R.mipmap.icon_crm_date_selected)
            } else if (SpUtil.getString(Constant.DATE_ID) == "4") {
                rb_4.setBackgroundResource(R.mipmap.icon_crm_date_selected)
            } else if (SpUtil.getString(Constant.DATE_ID) == "5") {
                rb_5.setBackgroundResource(R.mipmap.icon_crm_date_selected)
            } else if (SpUtil.getString(Constant.DATE_ID) == "6") {
                rb_6.setBackgroundResource(R.mipmap.icon_crm_date_selected)
            } else if (SpUtil.getString(Constant.DATE_ID) == "7") {
                rb_7.setBackgroundResource(R.mipmap.icon_crm_date_selected)
            } else if (SpUtil.getString(Constant.DATE_ID) == "8") {
                rb_8.setBackgroundResource(R.mipmap.icon_crm_date_selected)
            } else if (SpUtil.getString(Constant.DATE_ID) == "9") {
                rb_9.setBackgroundResource(R.mipmap.icon_crm_date_selected)
            } else if (SpUtil.getString(Constant.DATE_ID) == "10") {
                rb_10.setBackgroundResource(R.mipmap.icon_crm_date_selected)
            } else if (SpUtil.getString(Constant.DATE_ID) == "11") {
                rb_11.setBackgroundResource(R.mipmap.icon_crm_date_selected)
            } else if (SpUtil.getString(Constant.DATE_ID) == "12") {
                rb_12.setBackgroundResource(R.mipmap.icon_crm_date_selected)
            } else if (SpUtil.getString(Constant.DATE_ID) == "13") {
                rb_13.setBackgroundResource(R.mipmap.icon_crm_date_selected)
            }
        } else {
            // Custom dates are shown only when no preset label is stored. The end text is copied
            // whenever a start date exists, even if no end date has been stored yet.
            val startDate = SpUtil.getString(Constant.START_TIME)
            if (startDate?.isNotEmpty()!!) {
                tv_start_time.text = SpUtil.getString(Constant.START_TIME)
                tv_end_time.text = SpUtil.getString(Constant.END_TIME)
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The right title button, labelled as reset in initView, marks the first preset as chosen
        // and then removes the custom dates and shows placeholder text again.
        date_titleBar.rightView.setOnClickListener {
            resetRb()
            clearDate()
        }
        date_titleBar.leftView.setOnClickListener { finish() }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_date
    }

    override fun getTAG(): String {
        return TAG
    }

    companion object {
        private const val TAG = "ChooseDateActivity"

        /**
         * The caller receives request code 1; the DATA extra is not read anywhere in this class.
         */
        fun skipTo(activity: Activity, data: String) {
            val intent = Intent(activity, ChooseDateActivity::class.java)
            intent.putExtra("DATA", data)
            activity.startActivityForResult(intent, 1)
        }

        fun skipTo(activity: Activity) {
            val intent = Intent(activity, ChooseDateActivity::class.java)
            activity.startActivity(intent)
        }
    }

    @SuppressLint("ResourceAsColor")
    private fun clearDate() {
        // Removes both custom-date keys in one edit and applies it before the labels are changed
        // back.
        SpUtil.spEditor.remove(Constant.START_TIME).remove(Constant.END_TIME).apply()
        tv_start_time.text = "请选择开始时间"
        // The placeholder text is shown in the R.color.c_cc color, which is resolved through
        // ContextCompat.
        tv_start_time.setTextColor(ContextCompat.getColor(this, R.color.c_cc))
        tv_end_time.text = "请选择结束时间"
        tv_end_time.setTextColor(ContextCompat.getColor(this, R.color.c_cc))
    }

    /**
     * Each listener ignores its arguments, so any change to a button's checked state stores that
     * button's id and label and then closes the screen.
     */
    private fun initOnclick() {
        //今天
        rb_1.setOnCheckedChangeListener { _, _ ->
            SpUtil.putString(Constant.DATE_ID, "1")
            SpUtil.putString(Constant.DATE_TEXT, "今天")
            finish()
        }
        //昨天
        rb_2.setOnCheckedChangeListener { _, _ ->
            clearDate()
            SpUtil.spEditor.remove(Constant.START_TIME).remove(Constant.END_TIME).apply()
            SpUtil.putString(Constant.DATE_ID, "2")
            SpUtil.putString(Constant.DATE_TEXT, "昨天")
            finish()
        }
        //近三天
        rb_3.setOnCheckedChangeListener { _, _ ->
            SpUtil.spEditor.remove(Constant.START_TIME).remove(Constant.END_TIME).apply()
            SpUtil.putString(Constant.DATE_ID, "3")
            SpUtil.putString(Constant.DATE_TEXT, "近3天")
            finish()
        }
        //近七天
        rb_4.setOnCheckedChangeListener { _, _ ->
            SpUtil.spEditor.remove(Constant.START_TIME).remove(Constant.END_TIME).apply()
            SpUtil.putString(Constant.DATE_ID, "4")
            SpUtil.putString(Constant.DATE_TEXT, "近7天")
            finish()
        }
        //近三十天
        rb_5.setOnCheckedChangeListener { _, _ ->
            SpUtil.spEditor.remove(Constant.START_TIME).remove(Constant.END_TIME).apply()
            SpUtil.putString(Constant.DATE_ID, "5")
            SpUtil.putString(Constant.DATE_TEXT, "近30天")
            finish()
        }
        //近90天
        rb_6.setOnCheckedChangeListener { _, _ ->
            SpUtil.spEditor.remove(Constant.START_TIME).remove(Constant.END_TIME).apply()
            SpUtil.putString(Constant.DATE_ID, "6")
            SpUtil.putString(Constant.DATE_TEXT, "近90天")
            finish()
        }
        //本周
        rb_7.setOnCheckedChangeListener { _, _ ->
            SpUtil.spEditor.remove(Constant.START_TIME).remove(Constant.END_TIME).apply()
            SpUtil.putString(Constant.DATE_ID, "7")
            SpUtil.putString(Constant.DATE_TEXT, "本周")
            finish()
        }
        //上周
        rb_8.setOnCheckedChangeListener { _, _ ->
            SpUtil.spEditor.remove(Constant.START_TIME).remove(Constant.END_TIME).apply()
            SpUtil.putString(Constant.DATE_ID, "8")
            SpUtil.putString(Constant.DATE_TEXT, "上周")
            finish()
        }
        //本月
        rb_9.setOnCheckedChangeListener { _, _ ->
            SpUtil.spEditor.remove(Constant.START_TIME).remove(Constant.END_TIME).apply()
            SpUtil.putString(Constant.DATE_ID, "9")
            SpUtil.putString(Constant.DATE_TEXT, "本月")
            finish()
        }
        //上月
        rb_10.setOnCheckedChangeListener { _, _ ->
            SpUtil.spEditor.remove(Constant.START_TIME).remove(Constant.END_TIME).apply()
            SpUtil.putString(Constant.DATE_ID, "10")
            SpUtil.putString(Constant.DATE_TEXT, "上月")
            finish()
        }
        //本季度
        rb_11.setOnCheckedChangeListener { _, _ ->
            SpUtil.spEditor.remove(Constant.START_TIME).remove(Constant.END_TIME).apply()
            SpUtil.putString(Constant.DATE_ID, "11")
            SpUtil.putString(Constant.DATE_TEXT, "本季度")
            finish()
        }
        //上季度
        rb_12.setOnCheckedChangeListener { _, _ ->
            SpUtil.spEditor.remove(Constant.START_TIME).remove(Constant.END_TIME).apply()
            SpUtil.putString(Constant.DATE_ID, "12")
            SpUtil.putString(Constant.DATE_TEXT, "上季度")
            finish()
        }
        //本年度
        rb_13.setOnCheckedChangeListener { _, _ ->
            SpUtil.spEditor.remove(Constant.START_TIME).remove(Constant.END_TIME).apply()
            SpUtil.putString(Constant.DATE_ID, "13")
            SpUtil.putString(Constant.DATE_TEXT, "本年度")
            finish()
        }
    }

    /**
     * Used only by the reset action: it stores the first preset as the current choice and updates
     * the backgrounds to match, so onResume will mark the first button next time.
     */
    private fun resetRb() {
        rb_1.setBackgroundResource(R.mipmap.icon_crm_date_selected)
        SpUtil.putString(Constant.DATE_ID, "1")
        SpUtil.putString(Constant.DATE_TEXT, "今天")

        rb_2.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        rb_3.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        rb_4.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        rb_5.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        rb_6.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        rb_7.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        rb_8.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        rb_9.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        rb_10.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        rb_11.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        rb_12.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        rb_13.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
    }

    /**
     * Removes the stored preset and clears every button's background. A later onResume then finds
     * DATE_TEXT empty and shows the custom dates instead.
     */
    fun clearRb() {
        SpUtil.spEditor.remove(Constant.DATE_ID).remove(Constant.DATE_TEXT).apply()
        rb_1.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        rb_2.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        rb_3.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        rb_4.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        rb_5.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        rb_6.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        rb_7.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        rb_8.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        rb_9.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        rb_10.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        rb_11.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        rb_12.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
        rb_13.setBackgroundResource(R.mipmap.icon_crm_date_select_null)
    }


}
