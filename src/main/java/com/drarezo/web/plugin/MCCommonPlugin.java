/*
 * Cordova plugin that handles the compress action and passes any other action to
 * ConnectCommonPlugin. Compress turns each argument string into a Uri and runs Luban on an IO
 * thread to write compressed files into a sketch directory under URL.PACKAGE_PATH. The results go
 * back to the caller on the main thread as a JSON array of file URI strings. Errors reach the
 * caller through callbackContext.error from doOnError.
 */
package com.drarezo.web.plugin;

import android.net.Uri;
import android.text.TextUtils;

import com.drarezo.web.camera.luban.Luban;
import com.branoro.common.sdk.util.URL;
import com.branoro.web.plugin.ConnectCommonPlugin;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * description：Weex混合模式的通用Plugin
 */
public class MCCommonPlugin extends ConnectCommonPlugin {
    private static final String ACTION_NAME = "compress";
    private static final String SAVE_DIR = "/sketch";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, ACTION_NAME)) {
            try {
                compress(args, callbackContext);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reports the action as handled even when compress threw IOException, in which case no
            // callback is called.
            return true;
        }
        return super.execute(action, args, callbackContext);
    }

    /**
     * 压缩传入的图片，结果以文件uri数组返回
     */
    private void compress(final JSONArray args, final CallbackContext callbackContext) throws IOException {
        if (args == null) {
            // Null args return without calling either callback.
            return;
        }
        final String filePath = URL.PACKAGE_PATH + SAVE_DIR + File.separator;
        File file = new File(filePath);
        if (!file.exists()) {
            // mkdir creates only the last path element, so its parent must already exist.
            file.mkdir();
        }
        final int count = args.length();
        final List<Uri> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // optString yields an empty string for a missing index, and that still becomes a Uri
            // in the list.
            String uriPath = args.optString(i);
            photos.add(Uri.parse(uriPath));
        }
        Observable.just(photos)
                .subscribeOn(Schedulers.io())
                .map(new Function<List<Uri>, List<String>>() {
                    @Override
                    public List<String> apply(List<Uri> uris) throws Exception {
                        // Runs on the IO scheduler chosen by subscribeOn; the returned files are
                        // turned into file URI strings in the same order.
                        List<File> files = Luban.with(context)
                                .loadUris(uris)
                                .ignoreBy(200)
                                .setTargetDir(filePath)
                                .get();
                        List<String> list = new ArrayList<>();
                        for (File f : files) {
                            Uri uri = Uri.fromFile(f);
                            list.add(uri.toString());
                        }
                        return list;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        callbackContext.error(throwable.getMessage());
                    }
                })
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> files) throws Exception {
                        JSONArray jsonArray = new JSONArray();
                        for (String f : files) {
                            jsonArray.put(f);
                        }
                        callbackContext.success(jsonArray);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // 错误已在doOnError中回调
                    }
                });
    }
}
