/*
 * Handles the server's reply to a call-record upload that upLoadAudio sends. Every reply first
 * calls cancel(), which drops any timed resend still queued. A missing or non-zero code builds a
 * new step-3 failure log in the activity's shared jsonLog and uploads it one second later. The
 * page is reloaded whatever the code is. A transport failure instead calls scheduleTimeout, which
 * resends this same record with an errorReason after five seconds.
 */
package com.sellario.easyliao.view.webview;

import com.google.gson.JsonObject;
import com.sellario.easyliao.http.net.BaseEntity;
import com.sellario.easyliao.http.net.HttpError;
import com.sellario.easyliao.http.net.NetCallback;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AudioUploadCallback extends NetCallback<Objects> {
    /*
     * 上传电话记录
     * */
    AudioUploadCallback(WebViewCommonActivity activity, JsonObject jsonInfo) {
        this.activity = activity;
        this.jsonInfo = jsonInfo;
    }

    final WebViewCommonActivity activity;
    final JsonObject jsonInfo;

    @Override
    public void onNext(@NotNull BaseEntity<Objects> response) {
        // cancel() removes every pending callback on the activity's main handler. That includes a
        // resend queued by an earlier scheduleTimeout, so a late reply to one upload stops all
        // pending record resends.
        activity.cancel();
        //网络正常
        if (response.getCode() == null || response.getCode() != 0) {
            activity.jsonLog = new JsonObject();
            activity.jsonLog.addProperty("dataId", activity.dataId);
            activity.jsonLog.addProperty("phone", activity.phoneNumber);
            activity.jsonLog.addProperty("model", activity.phoneType);
            activity.jsonLog.addProperty("upstatus", false);
            activity.jsonLog.addProperty("errtype", "2");
            activity.jsonLog.addProperty("uptype", activity.uptype);
            activity.jsonLog.addProperty("callId", activity.recordIds);
            activity.jsonLog.addProperty("step", "3-通话记录上传失败");
            new Thread(() -> {
                try {
                    Thread.sleep(1000);
                    // The lambda reads activity.jsonLog when the thread runs, not when it is
                    // created.
                    activity.upLoadAudioLog(activity.jsonLog);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }).start();

        }
        activity.webView.loadUrl("javascript:webReload()");

    }

    @Override
    public void onFailure(@NotNull HttpError error) {
        activity.cancel();
        //网络异常
        activity.scheduleTimeout(jsonInfo);

    }

    @Override
    public void onSuccess(@Nullable Objects result) {

    }
}
