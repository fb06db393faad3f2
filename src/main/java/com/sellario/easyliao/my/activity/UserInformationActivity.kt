/*
 * Shows a user's profile from a UserBean passed in the launching intent, filling the item rows and
 * either loading a circular avatar or showing the first character of the name. Tapping the header
 * opens a single-image picker. The result returns to onActivityResult, which compresses the picked
 * image and uploads it against the stored company and user ids. On success the local file is drawn
 * as the avatar. Upload callbacks post their UI work through the title bar view so that it runs on
 * the main thread.
 */
package com.sellario.easyliao.my.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.widget.ImageView
import android.widget.TextView
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.home.model.UploadRecordBean
import com.sellario.easyliao.http.net.ConfigUtil
import com.sellario.easyliao.http.net.UploadFile
import com.sellario.easyliao.my.model.UploadImgBean
import com.sellario.easyliao.my.model.UserBean
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.GlideUtil
import com.sellario.easyliao.utils.JudgeUtil
import com.sellario.easyliao.utils.PhotoUtils
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MySetItemView
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.TitleBar
import com.sellario.easyliao.view.photo.PhotoPickerActivity
import java.io.File

class UserInformationActivity : BaseActivity() {

    /**
     * Stays null when the screen is opened with skipTo(activity), which passes no data; initView
     * then fills no profile rows.
     */
    private var data: UserBean? = null

    override fun initView() {

        // Reads the extra stored under "DATA" by skipTo(activity, data); the nullable cast yields
        // null when that extra is missing.
        data = intent.getSerializableExtra("DATA") as UserBean?

        findViewById<TitleBar>(R.id.titleBar).setTitleContent("个人资料")
        data?.apply {
            findViewById<MySetItemView>(R.id.tv_phone).apply {
                setRightText(mobileNumber)
            }
            findViewById<MySetItemView>(R.id.tv_firm).apply {
                setRightText(companyName)
            }
            findViewById<MySetItemView>(R.id.tv_firm_id).apply {
                setRightText(companyId)
            }
            findViewById<MySetItemView>(R.id.tv_in_name).apply {
                setRightText(userName)
            }
            findViewById<MySetItemView>(R.id.tv_client).apply {
                setRightText(userId)
            }
            // Copies the property into a local so the null check below smart-casts it for
            // loadCircle.
            val headImageUrl = headImageUrl
            if (headImageUrl != null && headImageUrl != ""){
                // Clears the placeholder initial so it does not show alongside the loaded image.
                findViewById<TextView>(R.id.default_head_text).text = ""
                val view = findViewById<ImageView>(R.id.tv_user_head)
                GlideUtil.loadCircle(this@UserInformationActivity,headImageUrl,view)
            }else{
                // No avatar: show the first character of the user name instead
                findViewById<TextView>(R.id.default_head_text).text = userName?.take(1)
            }
        }


        // The picker's result comes back through onActivityResult tagged with SINGLE_CODE.
        findViewById<ConstraintLayout>(R.id.cl_header).setOnClickListener {
            PhotoPickerActivity.skipSingleResultTo(this, true, SINGLE_CODE)
        }

    }


    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_information
    }

    override fun getTAG(): String {
        return TAG
    }


    /**
     * Acts only on RESULT_OK with SINGLE_CODE; cancelled picks and other request codes are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SINGLE_CODE) {
                // The non-null assertion throws if a RESULT_OK arrives with no intent.
                val pathList = data!!.getStringArrayListExtra("picker_result")
                // Uploads only when JudgeUtil.valid accepts the list, and uses only its first
                // path.
                if (JudgeUtil.valid(pathList)) {
                    // The endpoint combines the base URL with the stored company id, and the
                    // stored user id is sent under the key "userId".
                    UploadFile.upLoadFile(
                        ConfigUtil.baseUrl + "webcall-app/" + SpUtil.getString(Constant.COMPANY_ID) + "/user/update-image",
                        "userId",
                        SpUtil.getString(Constant.USER_ID),
                        File(PhotoUtils.compressImageUpload(pathList[0])),
                        object : UploadFile.CallBack {

                            // Shows the locally picked path, not anything from the response data.
                            override fun successful(data: UploadImgBean?) {
                                findViewById<TitleBar>(R.id.titleBar).post {
                                    GlideUtil.loadCircle(
                                        this@UserInformationActivity,
                                        pathList[0],
                                        findViewById<ImageView>(R.id.tv_user_head)
                                    )

                                }
                            }


                            override fun fail(msg: String?) {
                                // A null message shows no toast; inside apply, this is the message
                                // string.
                                msg?.apply {
                                    findViewById<TitleBar>(R.id.titleBar).post {
                                        MyToast.showText(this)
                                    }
                                }
                            }

                            override fun successful(data: UploadRecordBean?) {}
                        })

                }

            }

        }
    }

    companion object {

        /**
         * Request code that links the picker's result back to this screen.
         */
        private const val SINGLE_CODE = 0x1111

        private const val TAG = "UserInformationActivity"


        fun skipTo(activity: Activity) {
            activity.startActivity(Intent(activity, UserInformationActivity::class.java))
        }

        fun skipTo(activity: Activity, data: UserBean) {
            val intent = Intent(activity, UserInformationActivity::class.java)
            intent.putExtra("DATA", data)
            activity.startActivity(intent)
        }
    }

}
