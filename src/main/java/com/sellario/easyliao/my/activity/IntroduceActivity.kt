/*
 * Shows an introduction image and a contact button that places a phone call. The image URL and the
 * phone number both arrive as Intent extras from the three-argument skipTo. On start,
 * requestPermission asks for the first ungranted permission in the list, using request code 1.
 * Each grant then comes back through onRequestPermissionsResult, which asks for the next one, so
 * the permissions are requested one at a time in list order. A denial opens a dialog that either
 * asks again or sends the user to the app's system settings page.
 */
package com.sellario.easyliao.my.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.hjq.bar.TitleBar
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.http.net.NetUtils
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.Keyboard
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.utils.permission.AndPermission
import com.sellario.easyliao.utils.permission.PermissionsChecker
import com.sellario.easyliao.view.MyToast

class IntroduceActivity : BaseActivity(){
    private var titleBar: TitleBar? = null
    /**
     * These "0" defaults are always replaced in initView, either by the extras or by an empty
     * string.
     */
    private var inUrl = "0"
    private var phoneNumber = "0"
    private var mDialog: AlertDialog? = null
    /**
     * This code goes only to the CALL_PHONE request made from the contact button. It is separate
     * from code 1, which requestPermission and the settings screen use.
     */
    private val REQUEST_CODE: Int = 273
    /**
     * Checked in this order. Only the first missing permission is requested on each pass.
     */
    private val permissions = arrayOf(
    Manifest.permission.CALL_PHONE,
    Manifest.permission.INTERNET,
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    )
    override fun initView() {
        titleBar = findViewById(R.id.title_introduce)
        titleBar?.setTitle("易聊介绍")
        // Before closing, the back button hides the keyboard and stores IS_SHOW as true.
        titleBar?.leftView?.setOnClickListener {
            Keyboard.hideSoftKeyboards(this)
            SpUtil.putBoolean(Constant.IS_SHOW, true)
            finish()
        }

        requestPermission()

        // These extras are put by the three-argument skipTo; the one-argument skipTo puts none.
        inUrl = intent.getStringExtra("inUrl") ?: ""
        phoneNumber = intent.getStringExtra("phoneNumber") ?: ""
        findViewById<TextView>(R.id.tv_contact_us).setOnClickListener {
            if (phoneNumber.isNotEmpty()) {
                // If CALL_PHONE is missing, the permission screen opens with REQUEST_CODE and no
                // call is made; otherwise contactUs runs.
                if (PermissionsChecker.instance.lacksPermissions(Manifest.permission.CALL_PHONE)) {
                    AndPermission.startActivityForResult(
                            this, REQUEST_CODE, Manifest.permission.CALL_PHONE)
                } else
                contactUs()
            } else {
                MyToast.showText("电话号码为空")
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Loads whatever initView read into inUrl, so it relies on initView having already run.
        Glide.with(this).load(inUrl).into(findViewById<ImageView>(R.id.iv_introduce))
    }

    override fun getLayoutId() = R.layout.activity_introduce

    override fun getTAG() = TAG

    private fun contactUs() {
        // With no SIM card only a toast is shown. Otherwise ACTION_CALL dials the number straight
        // away rather than opening the dialer, which is why CALL_PHONE is checked before this
        // runs.
        if (!NetUtils.hasSimCard(this)) {
            MyToast.showText("手机无SIM卡")

        } else {
            var intent = Intent(Intent.ACTION_CALL);
            var data = Uri.parse("tel:" + phoneNumber);
            intent.data = data;
            startActivity(intent)
        }
    }

    private fun requestPermission() {
        // The break stops after one request, and the next permission is asked for once this one is
        // granted.
        for (permission in permissions) {

            if (ContextCompat.checkSelfPermission(this,
                            permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(permission),
                        1)
                break
            }

        }
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The first result is checked whatever the request code is. Any grant restarts the scan,
        // and the scan ends once no permission is missing.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) { requestPermission(); return }
        when (requestCode) {
            // permissions[0] is the single permission asked for by requestPermission; a grant has
            // returned above. A true rationale means it was denied but can be asked for again
            // in-app. False means further prompts were refused, so that branch opens the app's
            // system settings page.
            1 ->
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                permissions[0])) {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("授权")
                    builder.setMessage("需要拨打电话权限才可使用")
                    // Dismisses the dialog if it is showing, then asks for the first missing
                    // permission again.
                    builder.setPositiveButton("去允许") { _, _ ->
                        if (mDialog != null && mDialog!!.isShowing) {
                            mDialog!!.dismiss()
                        }
                        requestPermission()
                    }
                    // Only closes the dialog; permissions are not checked again.
                    builder.setNegativeButton("已经授权") { _, _ -> mDialog!!.dismiss() }
                    mDialog = builder.create()
                    mDialog?.setCanceledOnTouchOutside(false)
                    mDialog?.show()

                } else {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("授权")
                    builder.setMessage("需要拨打电话权限才可使用")
                    builder.setPositiveButton("去授权") { _, _ ->
                        if (mDialog != null && mDialog!!.isShowing) {
                            mDialog!!.dismiss()
                        }
                        // This opens this app's details page in system settings. The result comes
                        // back with code 1, but it is not handled here.
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.fromParts("package", packageName,
                                null)
                        startActivityForResult(intent, 1)
                    }
                    builder.setNegativeButton("已经授权") { _, _ -> mDialog!!.dismiss() }
                    mDialog = builder.create()
                    mDialog?.setCanceledOnTouchOutside(false)
                    mDialog?.show()
                }
        }

    }
    companion object {
        private const val TAG = "IntroduceActivity"

        fun skipTo(activity: Activity) {
            activity.startActivity(Intent(activity, IntroduceActivity::class.java))
        }

        /**
         * Supplies the two extras that initView reads; an empty phone leads to the "电话号码为空" toast.
         */
        fun skipTo(activity: Activity, inUrl: String, phone: String) {
            var intent = Intent(activity, IntroduceActivity::class.java)
            intent.putExtra("inUrl", inUrl)
            intent.putExtra("phoneNumber", phone)
            activity.startActivity(intent)
        }
    }

}
