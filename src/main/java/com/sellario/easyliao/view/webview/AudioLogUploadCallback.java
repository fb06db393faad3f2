/*
 * Handles the server's reply to a call-log upload that upLoadAudioLog sends. Every reply first
 * calls remove(), which cancels any log retry still queued. A code of 0 reloads the page through
 * its webReload script. Any other code resends the same log object once. A transport failure tags
 * the log with errtype "1" and passes it to handLog, which retries it five seconds later.
 */
package com.sellario.easyliao.view.webview;

import com.google.gson.JsonObject;
import com.sellario.easyliao.http.net.BaseEntity;
import com.sellario.easyliao.http.net.HttpError;
import com.sellario.easyliao.http.net.NetCallback;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AudioLogUploadCallback extends NetCallback<Objects> {
    /**
     * 上传日志
     */
    AudioLogUploadCallback(WebViewCommonActivity activity, JsonObject jsonLog) {
        this.activity = activity;
        this.jsonLog = jsonLog;
    }

    final WebViewCommonActivity activity;
    final JsonObject jsonLog;

    //返回的json
    @Override
    public void onNext(@NotNull BaseEntity<Objects> objectsBaseEntity) {
        activity.remove();
        //网络正常
        if (objectsBaseEntity.getCode() != null && objectsBaseEntity.getCode() == 0) {
            activity.webView.loadUrl("javascript:webReload()");
        } else if (activity.retriedLogs.add(jsonLog)) {//同一条日志只重传一次
            // The resend goes through upLoadAudioLog again, with the same object, after 500 ms. If
            // that reply also has a non-zero code, the object is already in retriedLogs, so
            // nothing more is sent.
            new Thread(() -> {
                try {
                    Thread.sleep(500);
                    activity.upLoadAudioLog(jsonLog);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }).start();

        }

    }

    @Override
    public void onFailure(@NotNull HttpError error) {
        activity.remove();

        //网络异常
        jsonLog.addProperty("errtype", "1");
        // Unlike the server-error branch, retriedLogs does not limit this path, so each transport
        // failure queues another attempt.
        activity.handLog(jsonLog);
    }

    @Override
    public void onSuccess(@Nullable Objects result) {

    }
}
