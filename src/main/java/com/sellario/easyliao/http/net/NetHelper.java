/*
 * Runs RxJava network calls on the io scheduler, delivers results on the Android main thread, and
 * groups each subscription under a caller-chosen tag so it can be cancelled later. The two
 * startNet overloads differ only in callback type; both stamp the tag on the callback, subscribe
 * it, then file its disposable in a shared tag-keyed map. dispose removes one disposable or clears
 * a whole tag. loadImage instead fetches one image with a blocking OkHttp call on a new thread and
 * decodes it into a Bitmap.
 */
package com.sellario.easyliao.http.net;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sellario.easyliao.R;
import com.sellario.easyliao.base.MyApplication;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Description:
 * 网络辅助类
 */
public class NetHelper {

    /**
     * Shared by all tags: each tag maps to one CompositeDisposable that collects every request
     * started under it until dispose(tag) removes the entry.
     */
    private static Map<String, CompositeDisposable> disposableMap = new HashMap<>();

    /**
     * 开启网络请求
     */
    @SuppressLint("CheckResult")
    public static <T> void startNet(Observable<T> observable, final NetCallback callback, String tag) {
        // The callback gets the tag before subscribing, presumably so it can later call
        // dispose(tag, disposable) on itself.
        callback.setTag(tag);
        observable
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .doOnSubscribe(action -> {
                    //订阅时先判断网络连接
                    if (!NetUtils.INSTANCE.isNetworkConnected()) {
                        // With no connection the callback is told immediately through onFailure
                        // with the not-connected code and a localized message.
                        callback.onFailure(new HttpError(ErrorCode.INSTANCE.getNET_NOT_CONNECTED()
                                , MyApplication.app.getResources().getString(R.string.str_check_your_network_is_works), null));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(callback);
        // Creates the tag's CompositeDisposable on first use; a second request with the same tag
        // joins the existing group.
        CompositeDisposable listCompositeDisposable = disposableMap.get(tag);
        if (listCompositeDisposable == null) {
            listCompositeDisposable = new CompositeDisposable();
            disposableMap.put(tag, listCompositeDisposable);
        }
        // Expects the callback to hold its disposable once subscribe returns; if it is null,
        // requireNonNull throws NullPointerException.
        listCompositeDisposable.add(Objects.requireNonNull(callback.getDisposable()));
    }

    public static void dispose(String tag, Disposable disposable){
        CompositeDisposable listCompositeDisposable = disposableMap.get(tag);
        if (listCompositeDisposable != null){
            // CompositeDisposable.remove also disposes the removed item; the tag's entry stays in
            // the map even if it becomes empty.
            listCompositeDisposable.remove(disposable);
        }
    }
    /**
     * 取消请求
     *
     * @param tag 请求唯一绑定
     */
    public static void dispose(String tag) {
        CompositeDisposable listCompositeDisposable = disposableMap.get(tag);
        if (listCompositeDisposable != null) {
            // clear disposes every request in the group; removing the entry means a later startNet
            // with this tag starts a fresh group.
            listCompositeDisposable.clear();
            disposableMap.remove(tag);
        }
    }

    /**
     * Same flow as the NetCallback overload, for login requests that use LoginNetCallback.
     */
    @SuppressLint("CheckResult")
    public static <T> void startNet(Observable<T> observable, final LoginNetCallback callback, String tag) {
        callback.setTag(tag);
        observable
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .doOnSubscribe(action -> {
                    //订阅时先判断网络连接
                    if (!NetUtils.INSTANCE.isNetworkConnected()) {
                        callback.onFailure(new HttpError(ErrorCode.INSTANCE.getNET_NOT_CONNECTED()
                                , MyApplication.app.getResources().getString(R.string.str_check_your_network_is_works), null));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(callback);
        CompositeDisposable listCompositeDisposable = disposableMap.get(tag);
        if (listCompositeDisposable == null) {
            listCompositeDisposable = new CompositeDisposable();
            disposableMap.put(tag, listCompositeDisposable);
        }
        listCompositeDisposable.add(Objects.requireNonNull(callback.getDisposable()));
    }

    /**
     * 获取图片
     *
     * @param iconUrl url
     * @param observer 回调
     */
    public static void loadImage(String iconUrl, final BitmapObserver observer) {
        // Not tracked in the tag map, so these image loads cannot be cancelled through dispose.
        Observable.create((ObservableOnSubscribe<Bitmap>) emitter -> {
            //订阅时先判断网络连接
            if (!NetUtils.INSTANCE.isNetworkConnected()) {
                // Reports the missing connection as an error and returns before any request is
                // built.
                emitter.onError(new HttpError(ErrorCode.INSTANCE.getNET_NOT_CONNECTED(), MyApplication.app.getResources().getString(R.string.str_check_your_network_is_works), null));
                emitter.onComplete();
                return;
            }
            // A new client per image, with 4-second connect, read and write timeouts, so a slow
            // host fails after about 4 seconds per phase.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(4, TimeUnit.SECONDS)
                    .readTimeout(4, TimeUnit.SECONDS)
                    .writeTimeout(4, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder().url(iconUrl).build();
            Call call = httpClient.newCall(request);
            Response response = null;
            try {
                // 阻塞
                response = call.execute();
            } catch (IOException e) {
                // Any IOException, including a timeout, is reported with the same not-connected
                // error as a missing network.
                emitter.onError(new HttpError(ErrorCode.INSTANCE.getNET_NOT_CONNECTED(), MyApplication.app.getResources().getString(R.string.str_check_your_network_is_works), null));
                emitter.onComplete();
                return;
            }

            if (response != null) {
                // A missing body passes a null stream to decodeStream.
                Bitmap bitmap = BitmapFactory.decodeStream(response.body() != null ? response.body().byteStream() : null);
                emitter.onNext(bitmap);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(observer);
    }

}
