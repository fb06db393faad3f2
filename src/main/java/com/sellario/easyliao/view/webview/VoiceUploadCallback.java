/*
 * Receives the result of the recording-file upload that upLoadVoiceOnly starts, and drives the
 * next step. When the upload replies, the code measures the file with MediaPlayer and builds the
 * call record, with the returned URL, in the activity's shared jsonInfo. A code of 0 sends that
 * record through upLoadAudio. Any other code uploads a step-2 failure log and dumps the saved log
 * list to elLog.txt. On transport failure, a zero-length record is saved to SpUtil and elLog.txt
 * and still sent with the failure message as errorReason.
 */
package com.sellario.easyliao.view.webview;

import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sellario.easyliao.crm.model.RecordBean;
import com.sellario.easyliao.http.net.UploadFile;
import com.sellario.easyliao.utils.Constant;
import com.sellario.easyliao.utils.SpUtil;
import com.sellario.easyliao.utils.TimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

class VoiceUploadCallback implements UploadFile.CallBacks {
    /**
     * 只上传录音文件
     */
    VoiceUploadCallback(WebViewCommonActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    final WebViewCommonActivity activity;
    final File file;

    @Override
    public void successful(@Nullable RecordBean result) {
        // The data field of the server's reply is used as the audio URL in the record below.
        String voiceUrl = result.getData();

        MediaPlayer mp = new MediaPlayer();
        int duration = 0;
        try {
            mp.setDataSource(file.getPath());
            mp.prepare();
            // getDuration returns milliseconds, and the integer division drops the remainder, so a
            // 65,800 ms file becomes "65". If setDataSource or prepare throws, the duration stays
            // 0 and the record is built anyway.
            duration = mp.getDuration() / 1000;

        } catch (IOException e) {
            e.printStackTrace();
        }

        activity.jsonInfo = new JsonObject();
        activity.jsonInfo.addProperty("calledNumber", activity.phoneNumber);
        activity.jsonInfo.addProperty("callingNumber", "");
        // The time is taken from the recording's last-modified time; fail() uses the activity's
        // startCallTime instead.
        activity.jsonInfo.addProperty("callTime", TimeUtil.INSTANCE.timeStr(file.lastModified()));
        activity.jsonInfo.addProperty("callDuration", String.valueOf(duration));
        activity.jsonInfo.addProperty("communicationType", "主叫");
        activity.jsonInfo.addProperty("dataId", activity.dataId);
        activity.jsonInfo.addProperty("dataType", activity.dataType);
        activity.jsonInfo.addProperty("callResultId", "1");
        activity.jsonInfo.addProperty("audioUrl", voiceUrl);
        activity.jsonInfo.addProperty("model", activity.phoneType);
        activity.jsonInfo.addProperty("uptype", activity.uptype);
        activity.jsonInfo.addProperty("callId", activity.recordIds);

        // jsonInfo is rebuilt before this check, so the field is replaced on both branches even
        // though only code 0 sends it.
        if (result.getCode() == 0) {

            // The lambda reads activity.jsonInfo when it runs after the pause, not at the moment
            // it is created.
            new Thread(() -> {
                try {
                    Thread.sleep(500);
                    activity.upLoadAudio(activity.jsonInfo);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }).start();
        } else {
            activity.jsonLog = new JsonObject();
            activity.jsonLog.addProperty("dataId", activity.dataId);
            activity.jsonLog.addProperty("phone", activity.phoneNumber);
            activity.jsonLog.addProperty("model", activity.phoneType);
            activity.jsonLog.addProperty("upstatus", false);
            activity.jsonLog.addProperty("errtype", "2");
            activity.jsonLog.addProperty("uptype", activity.uptype);
            activity.jsonLog.addProperty("callId", activity.recordIds);
            activity.jsonLog.addProperty("step", "2-录音上传失败");
            SpUtil.INSTANCE.putString(Constant.INSTANCE.getRECORD_ID(), activity.recordIds);
            new Thread(() -> {
                try {
                    Thread.sleep(200);
                    activity.upLoadAudioLog(activity.jsonLog);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
                    File file = new File(sdcard, "elLog.txt");
                    // The stream is opened without the append flag, so this truncates elLog.txt
                    // and replaces it with the current log list.
                    FileOutputStream out = new FileOutputStream(file);

                    out.write(Objects.requireNonNull(activity.logBeanList.toString()).getBytes());


                    Log.e("存的文件", file.getAbsolutePath());
                    out.close();
                } catch (java.io.IOException e) {

                    e.printStackTrace();
                }
            }).start();
        }
    }

    /**
     * Builds the record for a failed file upload: callResultId "2", no audio URL and a duration of
     * "0", with the time taken from startCallTime. It also stores the file path and record id
     * under their SpUtil keys.
     */
    @Override
    public void fail(String msg) {
        activity.jsonInfo = new JsonObject();
        activity.jsonInfo.addProperty("calledNumber", activity.phoneNumber);
        activity.jsonInfo.addProperty("callingNumber", "");
        activity.jsonInfo.addProperty("callTime", TimeUtil.INSTANCE.timeStr(activity.startCallTime));
        activity.jsonInfo.addProperty("callDuration", "0");
        activity.jsonInfo.addProperty("communicationType", "主叫");
        activity.jsonInfo.addProperty("dataId", activity.dataId);
        activity.jsonInfo.addProperty("dataType", activity.dataType);
        activity.jsonInfo.addProperty("callResultId", "2");
        activity.jsonInfo.addProperty("audioUrl", "");
        activity.jsonInfo.addProperty("model", activity.phoneType);
        activity.jsonInfo.addProperty("uptype", activity.uptype);
        activity.jsonInfo.addProperty("callId", activity.recordIds);
        activity.jsonInfo.addProperty("errorReason", "网络异常");

        String path = file.getAbsolutePath();

        SpUtil.INSTANCE.putString(Constant.INSTANCE.getRECORD_FILE_PATH(), path);
        SpUtil.INSTANCE.putString(Constant.INSTANCE.getRECORD_ID(), activity.recordIds);
        Log.e("存的File路径", SpUtil.INSTANCE.getString(Constant.INSTANCE.getRECORD_FILE_PATH()));

        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        try {
            File file = new File(sdcard, "elLog.txt");
            //通过FileOutputStream来打开一个输出流
            FileOutputStream out = new FileOutputStream(file);
            //将录音路径和通话记录写入到文件中
            out.write(Objects.requireNonNull(SpUtil.INSTANCE.getString(Constant.INSTANCE.getRECORD_FILE_PATH())).getBytes());
            // The path and the JSON are written back to back with no separator. Opening without
            // append overwrites whatever an earlier write left in the file.
            out.write(activity.jsonInfo.toString().getBytes());

            //关闭文件开关
            out.close();
        } catch (java.io.IOException e) {

            e.printStackTrace();
        }

        // Stored as a string snapshot, so the errorReason change made later on the worker thread
        // does not reach the saved copy.
        SpUtil.INSTANCE.putString(Constant.INSTANCE.getRECORD_INFO(), activity.jsonInfo.toString());
        Log.e("存的json串", SpUtil.INSTANCE.getString(Constant.INSTANCE.getRECORD_INFO()));

        new Thread(() -> {
            try {
                // Only the copy sent now carries the upload library's message; the SpUtil copy
                // keeps the generic reason set above.
                activity.jsonInfo.addProperty("errorReason", msg);
                Thread.sleep(500);
                activity.upLoadAudio(activity.jsonInfo);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }
}
