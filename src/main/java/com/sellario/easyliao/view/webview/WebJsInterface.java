/*
 * Exposes the bridge that the page calls as "android". Through it the page can close the screen,
 * log out, start a tracked call, retry pending recording uploads and clear history. callFrom and
 * autoUpload copy the number, data id, data type and record id into the activity's fields. The
 * phone listener and the upload callbacks read those fields later, so they must be set before any
 * upload starts. WebView calls JavascriptInterface methods on a background thread, which is why
 * the popup and history work go through runOnUiThread.
 */
package com.sellario.easyliao.view.webview;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.zhouwei.library.CustomPopWindow;
import com.google.gson.JsonObject;
import com.sellario.easyliao.R;
import com.sellario.easyliao.base.MyApplication;
import com.sellario.easyliao.crm.model.RecordLogBean;
import com.sellario.easyliao.home.activity.MainActivity;
import com.sellario.easyliao.utils.ActivityManageUtil;
import com.sellario.easyliao.utils.Constant;
import com.sellario.easyliao.utils.SpUtil;
import com.sellario.easyliao.utils.TimeUtil;
import com.sellario.easyliao.view.MyToast;

import java.io.File;
import java.text.ParseException;
import java.util.Objects;

class WebJsInterface {
    /*
     * 与js互相调用的方法
     * */
    WebJsInterface(WebViewCommonActivity activity) {
        this.activity = activity;
    }

    final WebViewCommonActivity activity;

    @JavascriptInterface
    public void reverseBack() {
        activity.finish();

    }

    @JavascriptInterface
    public void backLogin() {
        SpUtil.INSTANCE.getSpEditor().remove(Constant.INSTANCE.getUSER_REQUESTER_TOKEN())
                .remove(Constant.INSTANCE.getUSER_CHOOSE_ACCOUNT()).apply();
        MainActivity.Companion.skipTo(MyApplication.app);
        ActivityManageUtil.INSTANCE.finishAllActivity();
    }

    @JavascriptInterface
    public void callFrom(String phoneNumber, String dataId, String dataType, String recordIds) {
        activity.phoneNumber = phoneNumber;
        activity.dataId = dataId;
        activity.dataType = dataType;
        activity.recordIds = recordIds;

        // While isCallIn is true, MyPhoneListener acts on state changes. The listener clears the
        // flag when the call returns to idle, so only calls started from the page are tracked.
        activity.isCallIn = true;
        // isShow follows the server's recording switch. When it is on and isFirst is still at its
        // default of true, this call shows a one-time notice instead of dialing, and isFirst is
        // cleared. Each of the popup's three buttons only clears isShow and closes it, so this
        // call is not dialed, and the next callFrom takes the else branch and dials.
        if (activity.isShow) {
            if (SpUtil.INSTANCE.getBoolean("isFirst", true)) {
                SpUtil.INSTANCE.putBoolean("isFirst", false);
                activity.runOnUiThread(() -> {
                View contentView = LayoutInflater.from(activity).inflate(R.layout.popwindow_record, null);
                ImageView iv_back = contentView.findViewById(R.id.iv_back_web);
                TextView adds_btn = contentView.findViewById(R.id.adds_btn);
                TextView never_remind = contentView.findViewById(R.id.never_remind);
                iv_back.setOnClickListener(v -> {
                    activity.isShow = false;
                    activity.popWindow.dissmiss();
                });
                adds_btn.setOnClickListener(v -> {
                    activity.isShow = false;
                    activity.popWindow.dissmiss();
                });
                never_remind.setOnClickListener(v -> {
                    activity.isShow = false;
                    activity.popWindow.dissmiss();
                });
                activity.popWindow = new CustomPopWindow.PopupWindowBuilder(activity)
                        .setView(contentView)
                        .size(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                        .setFocusable(true)
                        .setOutsideTouchable(false)
                        .create()
                        .showAsDropDown(activity.webView, 0, 10);  //显示PopupWindow
                });
            } else {
                activity.callPhoneNumber(phoneNumber);
            }

        } else {
            activity.callPhoneNumber(phoneNumber);
        }

    }

    @JavascriptInterface
    public void autoUpload(String phoneNumber, String dataId, String dataType, String recordIds)
            throws ParseException {
        activity.phoneNumber = phoneNumber;
        activity.dataId = dataId;
        activity.dataType = dataType;
        activity.recordIds = recordIds;
        // Page-triggered retries send uptype "4"; a call ending in MyPhoneListener sets "1".
        activity.uptype = "4";
        //查询本地文件
        activity.logBeanList = SpUtil.INSTANCE.getLogList();
        // With no saved list there is nothing to match, and no log is sent.
        if (activity.logBeanList == null) {
            return;
        }
        for (int i = 0; i < activity.logBeanList.size(); i++) {
            RecordLogBean bean = activity.logBeanList.get(i);
            long nowTime = System.currentTimeMillis();

            long longTime = TimeUtil.INSTANCE.parseStringMillis(Objects.requireNonNull(bean.getCallTime()));

            // Integer division gives whole days. A record made 71 hours ago gives 2 and is kept;
            // one made 72 hours ago gives 3 and is removed.
            long day = (nowTime - longTime) / (1000 * 60 * 60 * 24);

            if (day >= 3) {//大于3天的要删除本地记录
                activity.logBeanList.remove(bean);
                // Removing shifts the next entry into index i, so i steps back to visit it. The
                // list is only changed in memory here; this method does not save it back to
                // SpUtil.
                i--;
            }
            // Every entry whose record id matches is handled, so two saved entries for one id each
            // start an upload.
            if (activity.recordIds.equals(bean.getRecordIds())) {//id相同上传音频
                String path = bean.getFilePath();
                File file = new File(path);
                if (file.exists()) {//文件存在
                    // Only the file is passed. VoiceUploadCallback later builds the record from
                    // the activity fields set above.
                    new Handler().postDelayed(() -> activity.upLoadVoiceOnly(file), 500);
                } else {
                    MyToast.Companion.showText("未找到录音文件");
                    //上传错误
                    activity.jsonLog = new JsonObject();
                    activity.jsonLog.addProperty("dataId", activity.dataId);
                    activity.jsonLog.addProperty("phone", activity.phoneNumber);
                    activity.jsonLog.addProperty("model", activity.phoneType);
                    activity.jsonLog.addProperty("upstatus", false);
                    activity.jsonLog.addProperty("errtype", "2");
                    activity.jsonLog.addProperty("uptype", activity.uptype);
                    activity.jsonLog.addProperty("step", "1-未找到录音文件");
                    activity.jsonLog.addProperty("callId", activity.recordIds);
                    // The step-1 log is sent 800 ms later and reads activity.jsonLog when it runs.
                    new Handler().postDelayed(() -> activity.upLoadAudioLog(activity.jsonLog), 800);
                }
            }

        }
    }

    @JavascriptInterface
    public void clearCatch() {
        // WebView methods must run on its UI thread, and bridge calls arrive on another thread, so
        // the call is posted.
        activity.runOnUiThread(() -> activity.webView.clearHistory());
    }


}
