/*
 * Hosts a WebView page and runs a call-and-record flow for it. The page asks WebJsInterface to
 * dial. MyPhoneListener sees the call go off-hook and then idle, finds the recording for that
 * window and uploads it. The upload callbacks then post the call record and step logs to the
 * server. One call's data travels between the bridge, the listener and the callbacks in shared
 * fields, so a second call started early overwrites them. Two handlers hold separate delayed
 * retries: handler for records, cleared by cancel(), and handlerLog for logs, cleared by remove().
 */
package com.sellario.easyliao.view.webview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.example.zhouwei.library.CustomPopWindow;
import com.google.gson.JsonObject;
import com.sellario.easyliao.R;
import com.sellario.easyliao.base.BaseActivity;
import com.sellario.easyliao.base.MyApplication;
import com.sellario.easyliao.crm.model.RecordLogBean;
import com.sellario.easyliao.http.apis.UpdateApi;
import com.sellario.easyliao.http.apis.UserApi;
import com.sellario.easyliao.http.net.ApiHelper;
import com.sellario.easyliao.http.net.ConfigUtil;
import com.sellario.easyliao.http.net.HttpError;
import com.sellario.easyliao.http.net.NetCallback;
import com.sellario.easyliao.http.net.NetHelper;
import com.sellario.easyliao.http.net.NetUtils;
import com.sellario.easyliao.http.net.UploadFile;
import com.sellario.easyliao.utils.Constant;
import com.sellario.easyliao.utils.DeviceUtil;
import com.sellario.easyliao.utils.EventBusUtils;
import com.sellario.easyliao.utils.JudgeUtil;
import com.sellario.easyliao.utils.Keyboard;
import com.sellario.easyliao.utils.NameThreadFactory;
import com.sellario.easyliao.utils.RecordUtil;
import com.sellario.easyliao.utils.SpUtil;
import com.sellario.easyliao.utils.TimeUtil;
import com.sellario.easyliao.utils.statubar.Eyes;
import com.sellario.easyliao.view.MyToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebViewCommonActivity extends BaseActivity {
	private static final String TAG="WebViewCommonActivity";
	private String url;
	NWebView webView;
	private AlertDialog mDialog;
	private ScheduledThreadPoolExecutor executor;
	String phoneType = DeviceUtil.INSTANCE.getPhoneBrand();
	/**
	 * Loaded when the activity is built. autoUpload reloads it; the idle handler appends to it and
	 * saves the whole list back with putLogList.
	 */
	List<RecordLogBean> logBeanList = SpUtil.INSTANCE.getLogList();

	@Override
	public @NotNull String getTAG() {
		return TAG;
	}

	@Override protected int getLayoutId() {
		Eyes.INSTANCE.translucentStatusBar(this, true);
		Eyes.INSTANCE.setStatusTextColor(true, this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		return R.layout.activity_web_view_common;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(String action) {
		// Posting the string "OPEN_URL" on the event bus closes this screen; any other string is
		// ignored.
		if (action.equals("OPEN_URL")) {
			finish();
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		EventBusUtils.INSTANCE.register(this);

		// tm and phoneListener must exist before notificationRecord replies, because its callback
		// registers the listener, and because onDestroy uses both without a null check.
		tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		phoneListener = new MyPhoneListener();

		super.onCreate(savedInstanceState);
		Keyboard.assistActivity(this);
		//接口查看是否有通知影藏
		new Thread(() -> {
			try {
				// The recording-switch query runs off the main thread after a 100 ms pause. Its
				// reply decides whether call-state listening is turned on.
				Thread.sleep(100);
				notificationRecord();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}).start();

		if (!NetUtils.INSTANCE.isWifiConnected()) {
			Toast.makeText(this, "非WIFI环境，注意流量消耗", Toast.LENGTH_LONG).show();
		}
	}

	final void upLoadVoiceOnly(File file) {//只上传语音
		// The URL is built at call time from the configured base URL and the company id stored in
		// SpUtil.
		String api = ConfigUtil.INSTANCE.getBaseUrl() + "webcall-app/" + SpUtil.INSTANCE.getString(Constant.INSTANCE.getCOMPANY_ID()) + "/audio/uploadFile";
		UploadFile.INSTANCE.upLoadVoiceFile(api, file, new VoiceUploadCallback(this, file));

	}


	String phoneNumber;//电话号码
	String dataId;//数据id
	String dataType;//数据类型
	private File file;//音频文件
	String recordIds;
	long startCallTime;//精确到毫秒
	private long callTime;
	private long endCallTime;
	String uptype;//上传类型
	/**
	 * Created while the activity is being constructed on the main thread, so delayed tasks posted
	 * to it run on the main thread.
	 */
	Handler handler = new Handler();
	JsonObject jsonInfo;
	/**
	 * One delay shared by the record resend in scheduleTimeout and the log retry in handLog.
	 */
	private static final long TIMEOUT_MILLS = 5000;

	public void scheduleTimeout(JsonObject jsonInfo) {
		//延时重传，表示超时
		handler.postDelayed(() -> {
			jsonInfo.addProperty("errorReason", "网络异常");
			upLoadAudio(jsonInfo);
			jsonLog = new JsonObject();
			jsonLog.addProperty("dataId", dataId);
			jsonLog.addProperty("phone", phoneNumber);
			jsonLog.addProperty("model", phoneType);
			jsonLog.addProperty("upstatus", false);
			jsonLog.addProperty("errtype", "1");
			jsonLog.addProperty("uptype", uptype);
			jsonLog.addProperty("callId", recordIds);
			jsonLog.addProperty("step", "2-录音上传失败");
			upLoadAudioLog(jsonLog);
		}, TIMEOUT_MILLS);

	}

	/**
	 * 取消超时
	 */
	public void cancel() {
		// A null token removes every pending callback and message on this handler, not just one
		// resend.
		handler.removeCallbacksAndMessages(null);
	}

	final void upLoadAudio(JsonObject info) {
		String compId = SpUtil.INSTANCE.getString(Constant.INSTANCE.getCOMPANY_ID());
		UpdateApi api = Objects.requireNonNull(ApiHelper.INSTANCE.getApi(UpdateApi.class));

		// Each upload gets its own AudioUploadCallback that holds info, so a failure resends
		// exactly the object that was posted.
		NetHelper.startNet(api.uploadAudio(Objects.requireNonNull(compId), info), new AudioUploadCallback(this, info), TAG);


	}

	JsonObject jsonLog;
	/**
	 * The set compares by identity. Logs with equal JSON stay separate entries, and a log that is
	 * changed after being added, as onFailure does with errtype, is still found. JsonObject's
	 * content-based hashCode would not allow that.
	 */
	final Set<JsonObject> retriedLogs = Collections.newSetFromMap(new IdentityHashMap<>());//已重传过一次的日志

	public void handLog(JsonObject jsonLog) {

		// Each call queues its own retry; remove() cancels all of them when any log reply arrives.
		handlerLog.postDelayed(() -> upLoadAudioLog(jsonLog), TIMEOUT_MILLS);
	}

	Handler handlerLog = new Handler();

	public void remove() {
		handlerLog.removeCallbacksAndMessages(null);
	}

	final void upLoadAudioLog(JsonObject jsonLog) {
		String compId = SpUtil.INSTANCE.getString(Constant.INSTANCE.getCOMPANY_ID());
		UpdateApi api = Objects.requireNonNull(ApiHelper.INSTANCE.getApi(UpdateApi.class));

		NetHelper.startNet(api.uploadAudioLog(Objects.requireNonNull(compId), jsonLog), new AudioLogUploadCallback(this, jsonLog), TAG);


	}

	@Override protected void initView() {
		// A single worker thread, used by back().
		executor = new ScheduledThreadPoolExecutor(1, new NameThreadFactory(TAG));

		url = getIntent().getStringExtra("PATH_URL");
		// A missing or invalid PATH_URL extra falls back to a fixed default page.
		if (!JudgeUtil.INSTANCE.valid(url)) {
			url = "http://dev.example/app/zhuanlanDetail.do?id=1311&reqtime=1575357042312&vcode=VCODE_PLACEHOLDER";
		}
		webView = findViewById(R.id.web_view);

		webView.setWebChromeClient(webChromeClient);
		webView.loadUrl(url);
		// Page scripts reach WebJsInterface under the name "android", for example
		// android.callFrom(...).
		webView.addJavascriptInterface(new WebJsInterface(this), "android");

	}

	CustomPopWindow popWindow;


	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, so it needs no CALL_PHONE
	 * permission, unlike the ACTION_CALL path in callPhoneNumber.
	 */
	public void callPhone(String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + number));
		startActivity(intent);
	}

	private String pendingNumber;//等待授权的号码

	/**
	 * Dials at once when there is a SIM and CALL_PHONE is granted. Without the permission, the
	 * number waits in pendingNumber until onRequestPermissionsResult. Without a SIM, a failed
	 * record and a step-0 log are sent instead. An empty number only shows a toast.
	 */
	public void callPhoneNumber(String number) {

		if (!number.isEmpty()) {
			requestPermission();//不管有无权限，电话拨打都要有
			if (NetUtils.INSTANCE.hasSimCard(this)) {//有SIM卡
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					pendingNumber = number;//授权后再拨打
					return;
				}
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + number));
				startActivity(intent);
			} else {//没有SIM卡
				MyToast.Companion.showText("手机无SIM卡");
				// The record uses the phoneNumber field that the bridge set, not the number
				// argument. The two match when the call comes from callFrom or from the pending
				// redial.
				jsonInfo = new JsonObject();
				jsonInfo.addProperty("calledNumber", phoneNumber);
				jsonInfo.addProperty("callingNumber", "");
				jsonInfo.addProperty("callTime", TimeUtil.INSTANCE.timeStr(System.currentTimeMillis()));
				jsonInfo.addProperty("callDuration", "0");
				jsonInfo.addProperty("communicationType", "主叫");
				jsonInfo.addProperty("dataId", dataId);
				jsonInfo.addProperty("dataType", dataType);
				jsonInfo.addProperty("callResultId", "2");
				jsonInfo.addProperty("audioUrl", "");
				jsonInfo.addProperty("model", phoneType);
				jsonInfo.addProperty("uptype", uptype);
				jsonInfo.addProperty("callId", recordIds);
				jsonInfo.addProperty("errorReason", "手机无SIM卡");
				// The record is sent after 300 ms and the log after 200 ms, each on its own
				// thread. Each lambda reads its field when it runs.
				new Thread(() -> {
					try {
						Thread.sleep(300);
						upLoadAudio(jsonInfo);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}).start();
				jsonLog = new JsonObject();
				jsonLog.addProperty("dataId", dataId);
				jsonLog.addProperty("phone", phoneNumber);
				jsonLog.addProperty("model", phoneType);
				jsonLog.addProperty("upstatus", false);
				jsonLog.addProperty("errtype", "2");
				jsonLog.addProperty("uptype", uptype);
				jsonLog.addProperty("callId", recordIds);
				jsonLog.addProperty("step", "0-没有SIM卡");
				new Thread(() -> {
					try {
						Thread.sleep(200);
						upLoadAudioLog(jsonLog);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}).start();
			}
		} else {
			MyToast.Companion.showText("号码不能为空");
		}

	}

	@Override protected void initData(@Nullable Bundle savedInstanceState) {

	}

	private static final int FILE_CHOOSER_RESULT_CODE = 10000;

	private void openImageChooserActivity() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only the chooser request answers the page with a real pick. Any other request code, such
		// as the settings screen opened with code 2, resolves a waiting page callback with null.
		if (requestCode == FILE_CHOOSER_RESULT_CODE) {
			if (null == uploadMessage && null == uploadMessageAboveL) {
				return;
			}
			// A cancelled pick or a missing intent gives null, which tells the single-Uri callback
			// that nothing was chosen.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			if (uploadMessageAboveL != null) {
				onActivityResultAboveL(requestCode, resultCode, intent);
			} else if (uploadMessage != null) {
				uploadMessage.onReceiveValue(result);
				uploadMessage = null;
			}
		} else {
			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(null);
				uploadMessage = null;
			} else if (uploadMessageAboveL != null) {
				uploadMessageAboveL.onReceiveValue(null);
				uploadMessageAboveL = null;

			}
		}

	}

	@Override protected void onPause() {
		if (webView != null) {
			webView.onpause();
		}

		super.onPause();

	}

	@Override protected void onResume() {
		if (webView != null) {
			webView.onresume();
		}

		super.onResume();

	}

	private void back() {
		// Instrumentation.sendKeyDownUpSync cannot be called on the main thread, so the injected
		// back key is sent from the executor's worker.
		executor.execute(() -> {
			try {
				if (isFinishing()) {
					return;
				}
				new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		});
	}

	@Override protected void onDestroy() {
		// The phone listener is detached with LISTEN_NONE below even if notificationRecord never
		// registered it. That stops idle events from starting uploads after the screen is gone.
		EventBusUtils.INSTANCE.unregister(this);

		//取消监听通话状态
		tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);

		if (webView != null) {
			webView.ondestory();
			webView = null;
		}
		super.onDestroy();
	}

	/**
	 * Builds the Uri array for the Lollipop-and-later chooser callback. A multi-select ClipData
	 * fills it one item at a time, but a non-null data string then replaces it with that single
	 * Uri. A cancelled pick passes null. The callback is then cleared, because WebView expects
	 * each chooser callback to be answered once.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP) private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {
			return;
		}

		Uri[] results = null;
		if (resultCode == RESULT_OK && intent != null) {
			String dataString = intent.getDataString();
			ClipData clipData = intent.getClipData();
			if (clipData != null) {
				results = new Uri[clipData.getItemCount()];
				for (int i = 0; i < clipData.getItemCount(); i++) {
					ClipData.Item item = clipData.getItemAt(i);
					results[i] = item.getUri();
				}
			}
			if (dataString != null) {
				results = new Uri[] { Uri.parse(dataString) };
			}
		}
		uploadMessageAboveL.onReceiveValue(results);
		uploadMessageAboveL = null;
	}

	/**
	 * The openFileChooser overloads are not overrides; older WebView builds find them by name.
	 * onShowFileChooser serves API 21 and up, and returning true promises that the callback will
	 * be answered. Each of them stores its callback and opens the same chooser for any file type.
	 */
	private WebChromeClient webChromeClient = new WebChromeClient() {
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			uploadMessage = uploadMsg;
			openImageChooserActivity();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			uploadMessage = uploadMsg;
			openImageChooserActivity();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			uploadMessage = uploadMsg;
			openImageChooserActivity();
		}

		@Override public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadFile, FileChooserParams fileChooserParams) {
			uploadMessageAboveL = uploadFile;
			openImageChooserActivity();
			return true;
		}
	};

	private ValueCallback<Uri> uploadMessage;
	private ValueCallback<Uri[]> uploadMessageAboveL;

	public static void skipTo(Activity activity, String url) {
		Intent intent = new Intent(activity, WebViewCommonActivity.class);
		intent.putExtra("PATH_URL", url);
		activity.startActivity(intent);
	}

	/**
	 * Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
	 */
	public static void skipTo(MyApplication app, String url) {
		Intent intent = new Intent(app, WebViewCommonActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("PATH_URL", url);

		app.startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (webView != null) {
			// Back first walks the page's history. Only when the WebView has none does the key
			// close the activity.
			if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * requestPermission asks only for the first missing entry, so order sets the prompt sequence.
	 * INTERNET is a normal permission granted at install, so in practice storage is asked for
	 * first and CALL_PHONE last.
	 */
	private String[] permissions = new String[] {//动态授权一下权限
		Manifest.permission.INTERNET,
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.CALL_PHONE,
	};

	private void requestPermission() {

		for (String permission : permissions) {
			int per = ContextCompat.checkSelfPermission(this, permission);
			if (per != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] { permission }, 1);
				break;//只要有一个没授权获取第一个没有授权就行
			}
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Example: storage is missing, so requestPermission asked for it while the number waited.
		// That grant passes this check, so callPhoneNumber runs again, asks for CALL_PHONE and
		// parks the number once more. The next grant dials.
		if (requestCode == 1 && pendingNumber != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			String number = pendingNumber;
			pendingNumber = null;
			callPhoneNumber(number);//授权后拨打，仍缺的权限接着申请
			return;
		}
		// Any other result for request 1 shows a dialog, including a grant with no number waiting.
		// permissions[0] here is the parameter, the single permission just requested, not the
		// field array.
		if (requestCode == 1) {
			// This is true after a plain denial, so the dialog asks again in place. After the user
			// picks never ask again it is false, and the other dialog opens the app's settings
			// page instead.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {

				AlertDialog.Builder mRationaleDialog = new AlertDialog.Builder(this);
				mRationaleDialog.setTitle("授权");
				mRationaleDialog.setMessage("需要允许授权才可使用");
				mRationaleDialog.setPositiveButton("去允许", (dialog, which) -> {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					requestPermission();
				});
				mRationaleDialog.setNegativeButton("已经允许", (dialog, which) -> mDialog.dismiss());

				mDialog = mRationaleDialog.create();
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.show();

			} else {
				AlertDialog.Builder mRationaleDialog = new AlertDialog.Builder(this);
				mRationaleDialog.setTitle("授权");
				mRationaleDialog.setMessage("需要允许授权才可使用");
				mRationaleDialog.setPositiveButton("去授权", (dialog, which) -> {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}

					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					// Request code 2 sends onActivityResult down its non-chooser branch when the
					// user returns.
					startActivityForResult(intent, 2);
				});
				mRationaleDialog.setNegativeButton("已经允许", (dialog, which) -> mDialog.dismiss());

				mDialog = mRationaleDialog.create();
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.show();
			}
		}
	}

	private TelephonyManager tm;//用来初始化TelephonyManager变量
	private MyPhoneListener phoneListener;
	/**
	 * True from off-hook until the next idle, so an idle event with no off-hook before it does
	 * nothing.
	 */
	private boolean isCall = false;
	boolean isCallIn = false;
/*通话状态监听模块*/

	class MyPhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			Log.e("isCallIn", String.valueOf(isCallIn));
			// Call-state changes are ignored unless callFrom armed tracking.
			if (isCallIn) {
				switch (state) {
					case TelephonyManager.CALL_STATE_IDLE:
						System.err.println("空闲");
						isCallIn = false;
						uptype = "1";
						Log.e("isCallIn", String.valueOf(false));
						callTime = System.currentTimeMillis() - startCallTime;
						endCallTime = System.currentTimeMillis();
						if (isCall) {
							isCall = false;
							try {
								// startCallTime and endCallTime bound the time window that
								// RecordUtil.getFile searches for this number's recording.
								file = RecordUtil.getFile(phoneNumber, startCallTime, endCallTime);
							} catch (IOException e) {
								e.printStackTrace();
							}
							// A found recording is first added to the persisted log list, so
							// autoUpload can retry it later by record id, and it is uploaded one
							// second later.
							if (file != null) {
								RecordLogBean bean = new RecordLogBean();

								bean.setCalledNumber(phoneNumber);
								// The duration stays "0" in this entry; VoiceUploadCallback
								// measures the real length when it builds the record.
								bean.setCallDuration("0");
								bean.setCallTime(
										TimeUtil.INSTANCE.timeStr(file.lastModified()));
								bean.setCommunicationType("主叫");
								bean.setDataId(dataId);
								bean.setCallResultId("1");
								bean.setModel(phoneType);
								bean.setUptype(uptype);
								bean.setRecordIds(recordIds);
								bean.setFilePath(file.getAbsolutePath());
								if (logBeanList == null) {
									logBeanList = new ArrayList<>();
								}
								logBeanList.add(bean);
								SpUtil.INSTANCE.putLogList(logBeanList);
								new Handler().postDelayed(() -> {
									//录音上传
									upLoadVoiceOnly(file);
								}, 1000);
							} else {
								// No recording: a failed record (callResultId "2", no audio URL)
								// and a step-1 log are sent 300 ms and 200 ms later.
								jsonInfo = new JsonObject();
								jsonInfo.addProperty("calledNumber", phoneNumber);
								jsonInfo.addProperty("callingNumber", "");
								jsonInfo.addProperty("callTime", TimeUtil.INSTANCE.timeStr(startCallTime));
								jsonInfo.addProperty("callDuration", "0");
								jsonInfo.addProperty("communicationType", "主叫");
								jsonInfo.addProperty("dataId", dataId);
								jsonInfo.addProperty("dataType", dataType);
								jsonInfo.addProperty("callResultId", "2");
								jsonInfo.addProperty("audioUrl", "");
								jsonInfo.addProperty("model", phoneType);
								jsonInfo.addProperty("uptype", uptype);
								jsonInfo.addProperty("callId", recordIds);
								jsonInfo.addProperty("errorReason", "没有录音文件");
								SpUtil.INSTANCE.putString(Constant.INSTANCE.getRECORD_ID(), recordIds);

								new Thread(() -> {
									try {
										Thread.sleep(300);
										upLoadAudio(jsonInfo);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}).start();
								jsonLog = new JsonObject();
								jsonLog.addProperty("dataId", dataId);
								jsonLog.addProperty("phone", phoneNumber);
								jsonLog.addProperty("model", phoneType);
								jsonLog.addProperty("upstatus", false);
								jsonLog.addProperty("errtype", "2");
								jsonLog.addProperty("uptype", uptype);
								jsonLog.addProperty("callId", recordIds);
								jsonLog.addProperty("step", "1-未找到录音文件");
								new Thread(() -> {
									try {
										Thread.sleep(200);
										upLoadAudioLog(jsonLog);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}).start();

							}
						}
						break;
					case TelephonyManager.CALL_STATE_RINGING:
						System.out.println("发现来电!!!");
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						isCall = true;
						// For an outgoing call, off-hook is reported when dialing starts, not when
						// the other side answers, so the window includes ringing time.
						startCallTime = System.currentTimeMillis();//获取接通时间精确到毫秒
						Log.e("startCallTime", "" + startCallTime);
						System.out.println("通话状态!!!");
						break;
				}
			}
		}
	}

	/**
	 * Starts true and is replaced by notificationRecord's reply; callFrom shows its one-time popup
	 * only while it is true.
	 */
	boolean isShow = true;

	/**
	 * Asks the server for this device and company's recording switch. "0" turns call-state
	 * listening on; any other value turns it off. A null result or a network failure leaves isShow
	 * and the listener as they were.
	 */
	private void notificationRecord() {
		String userId = DeviceUtil.INSTANCE.getAppDeviceId();
		String compId = SpUtil.INSTANCE.getString(Constant.INSTANCE.getCOMPANY_ID());
		UserApi api = ApiHelper.INSTANCE.getApi(UserApi.class);

		NetHelper.startNet(api.queryRecord(compId, userId), new NetCallback<String>() {
			@Override
			public void onSuccess(@Nullable String result) {//查询录音开关正常获取到数据
				//网络正常
				if (result != null) {
					if (result.equals("0")) {
						isShow = true;
						tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);//注册电话状态监听器
					} else {
						isShow = false;
						// Resetting isFirst means the notice shows again if the switch later comes
						// back as "0".
						SpUtil.INSTANCE.putBoolean("isFirst",true);
						tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);//取消电话状态监听

					}
				}

			}

			@Override

			public void onFailure(@NotNull HttpError e) {
				//网络异常

			}
		}, TAG);

	}

}
