/*
 * Exposes native features to a Cordova web page through one execute dispatcher keyed by action
 * name: AES and RSA helpers, a signed key-request URL builder, string storage in the app's
 * SharedPreferences, version and update calls over an AIDL bridge, and camera-based activities for
 * live detection, ID card and bank card scanning, plus a payment page. Actions that launch an
 * activity store the caller's CallbackContext in mCallbackContext and complete it later in
 * onActivityResult, matched by request code. Only one such pending callback is held, so a second
 * launch replaces the first. Debug or release mode is decided from the package name and selects
 * the RSA key and key identifiers. Token login and the end of live detection are relayed through
 * small EventBus helper classes.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.drarezo.http.result.Result;
import com.branoro.IApplication;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.event.FinanceEvent;
import com.branoro.commonui.event.WTokenEvent;
import com.branoro.commonui.event.WTokenStartEvent;
import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.VersionInfo;
import com.branoro.map.sdk.rest.result.CheckUpdate;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.web.ICountly;
import com.branoro.web.WebAidlManger;
import com.branoro.web.cb.IPermissionCallback;
import com.branoro.web.finace.utils.AESCoderUtil;
import com.branoro.web.finace.utils.RSACoderUtil;
import com.branoro.wrap.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.security.SecureRandom;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaFinancePlugin extends CordovaPlugin {
    /**
     * Request code for the live detection activity, used by both bioassay actions;
     * onActivityResult answers any result other than RESULT_OK with a JSON error object.
     */
    private final static int START_LIVEDETECT = 100;
    /**
     * Request code for the wallet page launched by openPayPage; its result carries the return URL
     * sent back to the page.
     */
    private final static int OPENPAYPAGE = 110;
    /**
     * Callback of the most recent activity-launching action. It is overwritten by each launch and
     * read in onActivityResult, so only the latest launch gets answered.
     */
    private CallbackContext mCallbackContext;

    /**
     * Returns true for handled actions so Cordova does not treat them as unknown; unrecognised
     * actions reach the final return false. Several actions reply after execute has returned, from
     * permission callbacks, Rx observers or onActivityResult.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        if (TextUtils.equals(action, "AESEncrypt")) {
            try {
                // optJSONObject gives null when the first argument is missing or is not an object.
                // The NullPointerException that follows is caught below and reported like any
                // other failure.
                JSONObject jsonObject = args.optJSONObject(0);
                String key = jsonObject.optString("key");
                String iv = jsonObject.optString("iv");
                String data = jsonObject.optString("data");
                // key, iv and data reach AESCoderUtil as plain strings; optString turns absent
                // fields into empty strings instead of failing here.
                callbackContext.success(AESCoderUtil.encrypt(key, iv, data));
            } catch (Exception e) {
                e.printStackTrace();
                // Every failure, including a missing argument object, produces the same empty
                // error message, so the page cannot tell the causes apart.
                callbackContext.error("");
            }
            return true;
        } else if (TextUtils.equals(action, "AESDecrypt")) {
            try {
                JSONObject jsonObject = args.optJSONObject(0);
                String key = jsonObject.optString("key");
                String iv = jsonObject.optString("iv");
                String data = jsonObject.optString("data");
                callbackContext.success(AESCoderUtil.decrypt(key, iv, data));
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        } else if (TextUtils.equals(action, "RSAEncrypt")) {
            try {
                JSONObject jsonObject = args.optJSONObject(0);
                // The key is never taken from the page; getRSAPublicKey picks one of two built-in
                // keys by build mode.
                String publicKey = getRSAPublicKey();
                String data = jsonObject.optString("data");
                callbackContext.success(RSACoderUtil.encryptByPublicKey(publicKey, data));
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        } else if (TextUtils.equals(action, "RSADecrypt")) {
            try {
                JSONObject jsonObject = args.optJSONObject(0);
                // Decryption here also uses the built-in public key, through decryptByPublicKey,
                // rather than a private key.
                String publicKey = getRSAPublicKey();
                String data = jsonObject.optString("data");
                callbackContext.success(RSACoderUtil.decryptByPublicKey(publicKey, data));
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        } else if (TextUtils.equals(action, "getSecurityKeyUrl")) {
            try {
                JSONObject jsonObject = args.optJSONObject(0);
                String baseUrl = jsonObject.optString("baseUrl");
                String keygroup = jsonObject.optString("keygroup");
                String keyversion = jsonObject.optString("keyversion");

                // The key group and key version sent to the server are chosen by the same
                // isDebugMode test as getRSAPublicKey, so the identifiers and the key always come
                // from the same build mode.
                String asymmkeygroup = isDebugMode() ? "10001" : "100000";
                String asymmkeyversion = isDebugMode() ? "1467264864886" : "1470624475451";
                String asymmkeyPublicKey = getRSAPublicKey();
                // A fresh source string is made per call; it is sent in clear, and its RSA
                // encryption under the built-in key is sent as signature in the same query.
                String source = getRandomSource();
                String signature = RSACoderUtil.encryptByPublicKey(asymmkeyPublicKey, source);

                StringBuffer sb = new StringBuffer();
                sb.append(baseUrl);
                sb.append("?asymmkeygroup=" + asymmkeygroup);
                sb.append("&asymmkeyversion=" + asymmkeyversion);
                sb.append("&source=" + source);
                // Only signature is URL-encoded. source holds only digits and lowercase letters,
                // and baseUrl, keygroup and keyversion are appended as given, so a baseUrl that
                // already has a query string would gain a second '?'. In release mode a baseUrl of
                // "/key" gives
                // "/key?asymmkeygroup=100000&asymmkeyversion=1470624475451&source=…&signature=…&keygroup=…&keyversion=…".
                sb.append("&signature=" + URLEncoder.encode(signature, "UTF-8"));
                sb.append("&keygroup=" + keygroup);
                sb.append("&keyversion=" + keyversion);

                callbackContext.success(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        } else if (TextUtils.equals(action, "saveJson")) {
            try {
                // The key is the first argument and the value the second. The value is stored as a
                // raw string and is not parsed as JSON.
                String key = args.optString(0);
                String value = args.optString(1);
                Context context = cordova.getActivity().getBaseContext();
                // The preferences file is named after the package and is shared with getJson, so a
                // value saved under a key is read back under the same key. apply writes to disk in
                // the background, but later reads in this process see the new value at once.
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                sharedPreferences.edit().putString(key, value).apply();
                callbackContext.success();
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        } else if (TextUtils.equals(action, "getJson")) {
            try {
                String key = args.optString(0);
                Context context = cordova.getActivity().getBaseContext();
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                // A key that was never saved comes back as an empty string rather than as an
                // error.
                String json = sharedPreferences.getString(key, "");
                callbackContext.success(json);
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("");
            }
        } else if (TextUtils.equals(action, "getVersionInfo")) {
            try {
                // Current build and version come from the application interface over AIDL.
                // newVersion and newBuild are added only when the cached version info reports a
                // newer release, so their absence tells the page that no update is known.
                IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                VersionInfo latestVersion = iApplication.getVersionInfo();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("curBuild", iApplication.getAppBuild());
                jsonObject.put("curVersion", iApplication.getAppVersion());
                if (latestVersion != null && latestVersion.hasNewVersion()) {
                    jsonObject.put("newVersion", latestVersion.getVersion());
                    jsonObject.put("newBuild", latestVersion.getBuildNo());
                }
                callbackContext.success(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        } else if (TextUtils.equals(action, "getLatestAppVersion")) {
            // Runs the update check on an io thread and delivers results on the main thread. The
            // filter rejects null, unsuccessful or data-less results and reports the error from
            // inside the filter, on the io thread, so the observer below only sees usable results.
            MapSDK.provideMapRestClient(cordova.getActivity())
                    .checkUpdate()
                    .subscribeOn(Schedulers.io())
                    .filter(new Predicate<Result<CheckUpdate>>() {
                        @Override
                        public boolean test(Result<CheckUpdate> checkUpdateResult) throws Exception {
                            boolean valid = checkUpdateResult != null && checkUpdateResult.isSuccess() && checkUpdateResult.getData() != null;
                            if (!valid) {
                                callbackContext.error("");
                            }
                            return valid;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MapObserver<Result<CheckUpdate>>() {
                        @Override
                        public void onSuccess(Result<CheckUpdate> checkUpdateResult) throws Exception {
                            try {
                                IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                                VersionInfo latestVersion = checkUpdateResult.getData().getLatestVersion();
                                JSONObject jsonObject = new JSONObject();
                                // When the server reports no newer version, the installed version
                                // and build are returned instead, so both keys are present in
                                // every successful reply.
                                if (latestVersion != null && latestVersion.hasNewVersion()) {
                                    jsonObject.put("latestVersion", latestVersion.getVersion());
                                    jsonObject.put("latestBuildNo", latestVersion.getBuildNo());
                                } else {
                                    jsonObject.put("latestVersion", iApplication.getAppVersion());
                                    jsonObject.put("latestBuildNo", iApplication.getAppBuild());
                                }
                                callbackContext.success(jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callbackContext.error(e.getMessage());
                            }
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            MLog.e(e);
                            callbackContext.error("");
                        }
                    });
            return true;
        } else if (TextUtils.equals(action, "getUpdateAppTask")
                || TextUtils.equals(action, "updateApp")) {
            // Both action names post the same update event; success only means the event was
            // posted, not that an update ran.
            try {
                IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                iApplication.postUpdateAppEvent();
                callbackContext.success();
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        } else if (TextUtils.equals(action, "uploadUserActionData")) {
            try {
                ICountly countly = WebAidlManger.getInterface().getICountly();
                // The first argument is forwarded as a string to the analytics interface over
                // AIDL. Only RemoteException is caught on this path.
                countly.h5ExtraAction(args.optString(0));
                callbackContext.success();
            } catch (RemoteException e) {
                e.printStackTrace();
                callbackContext.error("report h5action error");
            }
            return true;
        } else if (TextUtils.equals(action, "bioassay")) {
            // Asks for camera permission through RxPermissions. When it is granted, the live
            // detection activity starts with sound turned off, and its outcome is returned through
            // onActivityResult under START_LIVEDETECT.
            final String[] permissions = new String[]{Manifest.permission.CAMERA};
            requestPermissions(permissions, new RequestPermissionsCallback() {
                @Override
                public void onResult(Boolean granted) {
                    if (granted) {
                        Intent mIntent = new Intent();
                        Bundle mBundle = new Bundle();
                        mBundle.putBoolean("openSound", false);
                        mIntent.putExtra("comprehensive_set", mBundle);
                        mIntent.setComponent(new ComponentName(cordova.getActivity(), "com.livedetect.LiveDetectActivity"));
                        // The callback is stored right before the launch, so onActivityResult
                        // answers this request and not an earlier one.
                        mCallbackContext = callbackContext;
                        cordova.startActivityForResult(MideaFinancePlugin.this, mIntent, START_LIVEDETECT);
                    } else {
                        callbackContext.error(cordova.getActivity().getString(R.string.permission_camera_failed));
                    }
                }
            });
            return true;
        } else if (TextUtils.equals(action, "bioassayLoginPay")) {
            final String[] permissions = new String[]{Manifest.permission.CAMERA};
            try {
                // Unlike bioassay, the permission is requested through the remote permission
                // service from the AIDL interface. The same activity is then launched with extra
                // detection settings in the same bundle key.
                WebAidlManger.getInterface().getIPermissions().request(permissions, new IPermissionCallback.Stub() {
                    @Override
                    public void onResult(boolean success) throws RemoteException {
                        if (success) {
                            Intent mIntent = new Intent();
                            Bundle mBundle = new Bundle();
                            // These settings are only passed through in the bundle; their meaning
                            // is decided by the detection activity, not here.
                            mBundle.putBoolean("isRandomable", true);
                            mBundle.putString("actions", "09");
                            mBundle.putString("selectActionsNum", "1");
                            mBundle.putString("singleActionDectTime", "5");
                            mBundle.putBoolean("openSound", false);
                            mIntent.putExtra("comprehensive_set", mBundle);
                            mIntent.setComponent(new ComponentName(cordova.getActivity(), "com.livedetect.LiveDetectActivity"));
                            mCallbackContext = callbackContext;
                            cordova.startActivityForResult(MideaFinancePlugin.this, mIntent, START_LIVEDETECT);
                        } else {
                            callbackContext.error(cordova.getActivity().getString(R.string.permission_camera_failed));
                        }
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return true;
        } else if (TextUtils.equals("openPayPage", action)) {
            // With no arguments nothing is launched, and execute still returns true.
            if (args != null && args.length() > 0) {
                JSONObject jsonObject = args.optJSONObject(0);
                H5WalletInfo h5WalletInfo = new H5WalletInfo();
                h5WalletInfo.setUrl(jsonObject.optString("url"));
                h5WalletInfo.setMethod(jsonObject.optString("method"));
                try {
                    String paramsStr = jsonObject.optString("params");
                    // Builds an encoded query from the params JSON string. Empty keys and empty
                    // values are skipped, and only values are URL-encoded. For example {"a":"1
                    // 2","b":""} becomes "a=1+2&", and the trailing '&' is removed below.
                    if (h5WalletInfo.getMethod() != null && !TextUtils.isEmpty(paramsStr)) {

                        StringBuilder params = new StringBuilder();

                        JSONObject paramsObject = new JSONObject(paramsStr);
                        Iterator<String> keys = paramsObject.keys();
                        String key;
                        String value;
                        while (keys.hasNext()) {
                            key = keys.next();
                            if (TextUtils.isEmpty(key)) {
                                continue;
                            }
                            value = paramsObject.optString(key);
                            if (TextUtils.isEmpty(value)) {
                                continue;
                            }
                            params.append(key);
                            params.append("=");
                            params.append(URLEncoder.encode(value, "UTF-8"));
                            params.append("&");
                        }
                        // When every entry was skipped the builder is empty, substring throws, the
                        // catch logs it and the page opens with the URL unchanged.
                        String pp = params.substring(0, params.length() - 1);

                        // The method is matched case-insensitively. With post, the query becomes
                        // the request body; with get, it is appended to the URL after '?'. Any
                        // other method leaves the built string unused.
                        if (TextUtils.equals(h5WalletInfo.getMethod().toLowerCase(), "post")) {
                            h5WalletInfo.setParams(pp);
                        } else if (TextUtils.equals(h5WalletInfo.getMethod().toLowerCase(), "get")) {
                            h5WalletInfo.setUrl(h5WalletInfo.getUrl() + "?" + pp);
                        }
                    }
                } catch (Exception e) {
                    MLog.e(e);
                } finally {
                    // Runs in finally, so the wallet page opens even when building the parameters
                    // failed, using whatever URL and method were set by then.
                    Intent intent = WebHelper.intent(cordova.getActivity())
                            .from(From.WEB_WALLET)
                            .h5WalletInfo(h5WalletInfo)
                            .title(null)
                            .get();
                    mCallbackContext = callbackContext;
                    cordova.startActivityForResult(MideaFinancePlugin.this, intent, OPENPAYPAGE);
                }
            }
            return true;
        } else if (TextUtils.equals("discernIDcard", action)) {//身份证识别
            final String[] permissions = new String[]{Manifest.permission.CAMERA};
            requestPermissions(permissions, new RequestPermissionsCallback() {
                @Override
                public void onResult(Boolean granted) {
                    if (granted) {
                        Intent intent = new Intent();
                        // Request code 101 pairs with the branch in onActivityResult that reads
                        // the EXIDCardResult cache file.
                        ComponentName componentName = new ComponentName(cordova.getActivity(), "com.branoro.web.finace.identification.IdCardActivity");
                        intent.setComponent(componentName);
                        mCallbackContext = callbackContext;
                        cordova.startActivityForResult(MideaFinancePlugin.this, intent, 101);
                    } else {
                        callbackContext.error(cordova.getActivity().getString(R.string.permission_camera_failed));
                    }
                }
            });
            return true;
        } else if (TextUtils.equals("discernBank", action)) {
            final String[] permissions = new String[]{Manifest.permission.CAMERA};
            requestPermissions(permissions, new RequestPermissionsCallback() {
                @Override
                public void onResult(Boolean granted) {
                    if (granted) {
                        Intent intent = new Intent();
                        // Request code 102 pairs with the branch in onActivityResult that reads
                        // the EXBankCardInfo cache file.
                        ComponentName componentName = new ComponentName(cordova.getActivity(), "com.branoro.web.finace.identification.BankMainActivity");
                        intent.setComponent(componentName);
                        mCallbackContext = callbackContext;
                        cordova.startActivityForResult(MideaFinancePlugin.this, intent, 102);
                    } else {
                        callbackContext.error(cordova.getActivity().getString(R.string.permission_camera_failed));
                    }
                }
            });
            return true;
        } else if (TextUtils.equals("userLogin", action)) {
            // WToken registers itself with EventBus and keeps the callback until a WTokenEvent
            // arrives; the EventBus registration is what keeps the instance reachable, since no
            // field here holds it.
            new WToken(callbackContext);
            return true;
        }
        return false;
    }

    private boolean isDebugMode() {
        // A package name containing ".test" selects the debug key and identifiers. The name is
        // read again on every call.
        return cordova.getActivity().getPackageName().contains(".test");
    }

    private void requestPermissions(final String[] permissions, final RequestPermissionsCallback callback) {
        // RxPermissions is created and subscribed on the UI thread because execute may be called
        // off it. The error consumer only logs, so the callback is not invoked when the request
        // itself fails.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RxPermissions rxPermissions = new RxPermissions(cordova.getActivity());
                rxPermissions.request(permissions)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                // request emits one combined value for all permissions, true only
                                // when every requested permission is granted.
                                if (callback != null) {
                                    callback.onResult(granted);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                MLog.e(throwable);
                            }
                        });
            }
        });
    }

    /**
     * Returns one of two built-in key strings, chosen by isDebugMode; the string is passed
     * unchanged to RSACoderUtil.
     */
    private String getRSAPublicKey() {
        return isDebugMode() ? "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCc3gv4N+wMpVNZDsFeAsIrFGrPL6p5HVN+8fHiB+Oq6sVT5czvwPLPTgA2VR7dFBg3ngSmlZrfoz5X9jPnblqJ2pDQEkNjqDpXLP6hpBV4zJg7dgBe4LFE92akbeKOvXaEcE2su+1tddDMxSi97oyjJapZB1st8EYorbjjnNhTWwIDAQAB" : "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCoQVGC10RGfxeIUiadDzT6+2ueqOGbbSt4pM4VJzfTxuPTFlSI+8EbB5suqIDan73pJ4fDa3gyYCx4VM5VYYKhyGlNbFEeUhPbJVeUHUAN48XF0LaC318GmiEfgIgLeuk/N3fRXCE5o3sxkXEOuhLYH1+ljV/wfvN8JR4rAZHLqwIDAQAB";
    }

    /**
     * The result is the current time in milliseconds followed by three characters drawn from a
     * 36-character alphabet; nextInt(36) yields 0 to 35, which covers every index of keysource. A
     * 13-digit millisecond count followed by "k3x" is a typical result.
     */
    private static String getRandomSource() {
        String keysource = "abcdefghijklmnopqrstuvwxyz" + "0123456789";
        SecureRandom rand = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        sb.append(System.currentTimeMillis());
        for (int i = 0; i < 3; i++) {
            int number = rand.nextInt(36);
            sb.append(keysource.charAt(number));
        }
        return sb.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Live detection is answered only while a callback is pending. A non-OK result becomes a
        // JSON error with isSuccess false and errCode 1; otherwise FinanceEvent.handleResult
        // converts the returned intent.
        if (requestCode == START_LIVEDETECT && mCallbackContext != null) {
            if (resultCode != Activity.RESULT_OK) {
                JSONObject errorJson = new JSONObject();
                try {
                    errorJson.put("isSuccess", false);
                    errorJson.put("message", "检测失败");
                    errorJson.put("errCode", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mCallbackContext.error(errorJson.toString());
            } else {
                mCallbackContext.success(FinanceEvent.handleResult(data));
            }
            // Runs after either outcome. LiveDetect posts a FinanceEvent that every FinanceEvent
            // subscriber receives, then unregisters itself when its own copy arrives.
            new LiveDetect();
        } else if (requestCode == OPENPAYPAGE) {
            if (resultCode != Activity.RESULT_OK) {
                mCallbackContext.error("获取失败");
            } else if (data != null) {
                // The extra key is spelled "retrun_url" and must match the key used by the sending
                // activity exactly. An empty or missing value is reported with the same failure
                // message as a cancelled page.
                String retrun_url = data.getStringExtra("retrun_url");
                if (TextUtils.isEmpty(retrun_url)) {
                    mCallbackContext.error("获取失败");
                    return;
                }
                mCallbackContext.success(retrun_url);
            } else {
                mCallbackContext.error("获取失败");
            }
        } else if (requestCode == 101) {
            try {
                // The scan result is read from a fixed cache file regardless of resultCode. The
                // file is deleted after a successful read, so the next scan starts without the
                // previous result.
                File file = new File(URL.CACHE_PATH + File.separator + "EXIDCardResult");
                mCallbackContext.success(readFile(file));
                file.delete();
            } catch (Exception e) {
                MLog.e(e);
                mCallbackContext.error("识别错误");
            }
        } else if (requestCode == 102) {
            try {
                File file = new File(URL.CACHE_PATH + File.separator + "EXBankCardInfo");
                mCallbackContext.success(readFile(file));
                file.delete();
            } catch (Exception e) {
                MLog.e(e);
                mCallbackContext.error("识别错误");
            }
        }
    }

    /**
     * Joins all lines of the file without line separators. Read errors are printed, and whatever
     * was read before the error is returned.
     */
    public String readFile(File file) {
        String line;
        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Lets a FinanceEvent be posted once from onActivityResult, with a registered object that
     * removes itself after receiving it.
     */
    public static class LiveDetect {


        public LiveDetect() {
            // Registration comes before the post so this instance receives its own event and can
            // unregister in onEvent.
            EventBus.getDefault().register(this);
            EventBus.getDefault().post(new FinanceEvent());
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(FinanceEvent event) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Bridges userLogin to the token flow over EventBus: it announces a start, then answers the
     * page once with the token from the first WTokenEvent.
     */
    public static class WToken {
        private CallbackContext callbackContext;

        public WToken(CallbackContext callbackContext) {

            // Registers and sets the callback before posting the start event, so a WTokenEvent
            // delivered in response finds the callback already set.
            EventBus.getDefault().register(this);
            this.callbackContext = callbackContext;

            EventBus.getDefault().post(new WTokenStartEvent());
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(WTokenStartEvent event) {

        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(WTokenEvent event) {
            // Replies with the token, then clears the callback and unregisters, so a later
            // WTokenEvent is not answered again. Each WToken still registered receives the same
            // event.
            callbackContext.success(event.getToken());
            callbackContext = null;
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Callback for requestPermissions; granted is the combined result for all requested
     * permissions and is delivered on the main thread.
     */
    interface RequestPermissionsCallback {
        void onResult(Boolean granted);
    }
}
