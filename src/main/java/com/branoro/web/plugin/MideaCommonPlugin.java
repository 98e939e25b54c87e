/*
 * Exposes native Android features to web pages through the Cordova bridge. execute receives an
 * action name and JSON arguments from JavaScript, picks a branch by the action string and answers
 * through a CallbackContext. Some answers are sent at once; others come later from a permission
 * result, an AIDL callback, an EventBus event or onActivityResult. The first call runs init, which
 * captures the hosting activity, its base context and, when the activity implements the listener
 * interface, the listener that many title, menu, exit and login actions delegate to. Deferred
 * answers depend on shared fields: mCallbackContext is replaced by each execute call, and the
 * static openUrlCallbackContext and wechatInvoiceContext hold pending callbacks for openUrl and
 * showWXTicket.
 */
package com.branoro.web.plugin;

import com.branoro.common.sdk.util.IOUtils;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.drarezo.util.StringUtils;
import com.drarezo.util.ToastUtils;
import com.branoro.IApplication;
import com.branoro.ICommon;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.common.sdk.util.DeviceInfoUtil;
import com.branoro.common.sdk.util.FileProvider7;
import com.branoro.common.sdk.util.FileUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.DialogUtil;
import com.branoro.commonui.util.PluginUtil;
import com.branoro.commonui.util.WebHelper;
import com.branoro.events.H5CallbackFunctionEvent;
import com.branoro.events.OpenWebviewEvent;
import com.branoro.events.TitleBarEvent;
import com.branoro.events.WxInvoiceEvent;
import com.branoro.glide.GlideApp;
import com.branoro.map.R;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.plugin.MideaCommonListener;
import com.branoro.map.sdk.util.PreferencesUtil;
import com.branoro.map.sdk.util.SystemUtil;
import com.branoro.serviceno.ServiceChatActivity;
import com.branoro.view.WaterMarkDrawable;
import com.branoro.web.ICountly;
import com.branoro.web.IModule;
import com.branoro.web.IPlugin;
import com.branoro.web.ISetting;
import com.branoro.web.WebAidlManger;
import com.branoro.web.impl.IPluginImpl;
import com.branoro.web.cb.IAfterGetWidgets;
import com.branoro.web.cb.IOpenFileCallBack;
import com.branoro.web.cb.IShakeCallBack;
import com.branoro.web.cb.IWeChatCallBack;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a CordovaPlugin, this class has JavaScript exec calls for the plugin routed to execute.
 * Results of activities started through cordova.startActivityForResult come back to
 * onActivityResult here.
 */
public class MideaCommonPlugin extends CordovaPlugin {

    /**
     * Base context of the Cordova activity, set by init. It is used for system services, resources
     * and preferences. Activities started from it carry FLAG_ACTIVITY_NEW_TASK, as sendSms, call
     * and doStartApplicationWithPackageName do.
     */
    protected Context context;

    /**
     * The Cordova activity itself, set by init. It is used where an activity is needed:
     * orientation, windows, dialogs and startActivity calls without a new-task flag.
     */
    protected Activity activity;

    /**
     * 视频录制
     */
    private static final int REQUEST_RECORD = 18232;

    /**
     * 服务号
     */
    private static final int REQUEST_SERVICE_NO = 18233;

    /**
     * 界面代表码
     */
    private static final int FLAG_WIDGET = 1;

    /**
     * Set only when the hosting activity implements the listener interface. The first execute call
     * returns false when it stays null, but init has already set isInit by then, so later calls
     * run with a null listener; that is why the branches test it before use.
     */
    protected MideaCommonListener listener;

    /**
     * Callback of the latest execute call that got past the init checks. Deferred answers reach
     * the page through it: activity results, module refresh events and WeChat share results. If a
     * newer call arrives before such a result, the answer goes to the newer caller.
     */
    protected CallbackContext mCallbackContext;

    /**
     * Holds the action of the first execute call only, because init runs once. onDestroy compares
     * it with "shake" to decide whether to stop shake detection.
     */
    protected String action;

    /**
     * Set to true by init and never cleared, so init and its activity and listener checks run on
     * the first execute call only.
     */
    protected boolean isInit = false;
    /**
     * Extra key read from the result of the FLAG_PATTERN activity. A value of "1" answers
     * authPassword with success; any other value answers with an error carrying that value.
     */
    public static final String EXTRA_LOCK= "lock";
    /**
     * Request code for the pattern check that authPassword starts. onActivityResult matches it
     * only when the result code is RESULT_OK.
     */
    private static final int FLAG_PATTERN = 101;
    /**
     * Module found by the latest getPackageRoot call, or by AfterGetWidget after a widget refresh.
     * The RefreshModule event handlers compare incoming module ids against it before answering.
     */
    private ModuleInfo mModuleInfo;

    /**
     * Stores the callback and action, then reads context and activity from the Cordova activity.
     * Every action branch relies on these fields. isInit is set at the end even if execute then
     * rejects the call because of a null activity or listener.
     */
    protected void init(CallbackContext callbackContext, String action) {
        this.mCallbackContext = callbackContext;
        this.context = cordova.getActivity().getBaseContext();
        this.action = action;
        this.activity = cordova.getActivity();
        // The hosting activity serves as the listener only when it implements the interface; any
        // other activity leaves listener null.
        if (activity instanceof MideaCommonListener) {
            listener = (MideaCommonListener) activity;
        }
        this.isInit = true;
    }

    /**
     * Returning true tells Cordova the action was handled, with the answer sent now or later.
     * Returning false makes Cordova report an unknown action. A JSONException thrown by getString
     * or getJSONObject in a branch leaves this method uncaught.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Runs on the first call only. A missing callback or empty action is rejected before init,
        // so fields stay unset and the next call tries again.
        if (!isInit) {
            if (callbackContext == null || TextUtils.isEmpty(action)) {
                return false;
            }

            init(callbackContext, action);

            if (activity == null) {
                return false;
            }

            // Once init has run, this listener check is skipped on later calls, because isInit is
            // already true.
            if (listener == null) {
                return false;
            }
        }
        // Replaced on every call, so any deferred answer that is still pending goes to this caller
        // from now on.
        mCallbackContext = callbackContext;

        // Debug echo that toasts the first argument. getString throws JSONException when that
        // argument is missing, before any answer is sent.
        if (action.equals("remoteTestToast")) {//调试
            String params = args.getString(0);
            Toast.makeText(context, params, Toast.LENGTH_SHORT).show();
            //发送返回值
            callbackContext.success("接收成功!"); // 通过 success 方法发送成功回调
        } else if (action.equals("copy")) {
            // Writes the first argument to the clipboard with the text-only setText call. When
            // args is null nothing is sent, but true is still returned.
            if (args != null) {
                String copy = args.getString(0);
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(copy);
                callbackContext.success();
            }
            return true;
        } else if (action.equals("paste")) {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence text = cmb.getText();
            // An empty clipboard answers with an empty string instead of null.
            String copy = text == null ? "" : text.toString();
            callbackContext.success(copy);
            return true;
        } else if (action.equals("showWidget")) {
            if (args != null) {
                try {
                    // The first argument is the widget identifier. It must resolve through the
                    // remote module registry before the widget opens; an empty id or an unknown id
                    // answers with the module-id error text.
                    final String widgetId = args.optString(0);
                    if (!TextUtils.isEmpty(widgetId)) {
                        ModuleInfo moduleInfo = WebAidlManger.getInterface().getIModule().queryForIdentifier(widgetId);
                        if (moduleInfo != null) {
                            // Only a call with exactly two arguments gets a success answer. With
                            // one argument the widget still opens, but no answer is sent to the
                            // page.
                            if (args.length() == 2) {
                                try {
                                    // The second argument is a JSON string. Its H5CallBackFunction
                                    // value is posted on EventBus, and the whole object is wrapped
                                    // under showWidgetKey and stored through IPlugin.setExtra.
                                    JSONObject argObject = new JSONObject(args.optString(1));
                                    // 当参数长度为2的时候，第二个参数为要在widget打开后要执行的js函数
                                    String jsCallback = argObject.optString("H5CallBackFunction");
                                    if (!TextUtils.isEmpty(jsCallback) && !TextUtils.isEmpty(jsCallback)) {
                                        EventBus.getDefault().post(new H5CallbackFunctionEvent(jsCallback));
                                    }

                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("showWidgetKey", argObject.toString());
                                    WebAidlManger.getInterface().getIPlugin().setExtra(jsonObject.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Reached even when the second argument failed to parse, because
                                // that exception is only printed above. The page then gets success
                                // and the widget still opens.
                                callbackContext.success();
                            }

                            // Opens the widget by identifier, with From.MAIN as the launch source
                            // passed to WebHelper.
                            WebHelper.intent(context).identifier(widgetId).from(From.MAIN).start();
                        } else {
                            callbackContext.error(context.getString(R.string.tips_module_id_null));
                        }
                    } else {
                        callbackContext.error(context.getString(R.string.tips_module_id_null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error("");
                }
            }
            return true;
        } else if (action.equals("sendSms")) {
            if (args != null) {
                // Opens the SMS composer with an smsto Uri and the body in sms_body, rather than
                // sending the message. The success answer therefore only means the composer was
                // started; the result field carries PluginResult.Status.OK.
                String phoneNumber = args.optString(0);
                String message = args.optString(1);
                sendSms(phoneNumber, message);

                JSONObject json = new JSONObject();
                json.put("result", PluginResult.Status.OK);
                callbackContext.success(json);
            } else {
                String tips = context.getString(R.string.tips_plugin_send_sms_fail);
                callbackContext.error(tips);
            }
            return true;
        } else if (action.equals("callPhone")) {
            // success is sent as soon as call() returns. call only asks for the CALL_PHONE
            // permission at that point, so a denied permission still reads as success to the page.
            if (args != null && args.length() > 0) {
                String number = args.optString(0);
                call(number);

                JSONObject json = new JSONObject();
                json.put("result", PluginResult.Status.OK);
                callbackContext.success(json);
            } else {
                String tips = context.getString(R.string.tips_plugin_call_phone_fail);
                callbackContext.error(tips);
            }
            return true;
        } else if (action.equals("language")) {
            try {
                // Maps the host language value to a short code. Suffixes zh, ja, VN, ID and TH are
                // checked in that order, then the prefix es; anything else gives en. For example,
                // es_MX matches none of the suffixes but starts with es, so it gives es.
                IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                String language = iApplication.getLanguage();
                JSONObject json = new JSONObject();
                if (language.endsWith("zh")) {
                    json.put("language", "cn");
                } else if (language.endsWith("ja")) {
                    json.put("language", "ja");
                } else if (language.endsWith("VN")) {
                    //越南语Tiếng Việt
                    json.put("language", "vi");
                } else if (language.endsWith("ID")) {
                    // 印尼语Bahasa indonesia
                    json.put("language", "id");
                } else if (language.endsWith("TH")) {
                    // 泰语
                    json.put("language", "th");
                } else if (language.startsWith("es")){
                    json.put("language", "es");
                }else{
                    json.put("language", "en");
                }
                callbackContext.success(json);
            } catch (RemoteException e) {
                // When the remote call fails, only a log line is written and the JavaScript
                // callback gets no answer.
                MLog.e(e);
            }
            return true;
        } else if (action.equals("showMenu")) {
            if (listener != null) {
                // Like the other listener-only actions below, this sends no answer to the page.
                listener.showMenu();
            }
            return true;
        } else if (action.equals("showNav")) {
            if (listener != null) {
                listener.showTitle();
                listener.setFrom(false);
            } else {
                // With no listener, the change is posted as a sticky TitleBarEvent. A subscriber
                // that registers later still receives the latest one.
                EventBus.getDefault().postSticky(new TitleBarEvent(true, null));
            }
            return true;
        } else if (action.equals("hideNav")) {
            if (listener != null) {
                listener.hideTitle();
                listener.setFrom(true);
            } else {
                EventBus.getDefault().postSticky(new TitleBarEvent(false, null));
            }
            return true;
        } else if (TextUtils.equals(action, "exit") || TextUtils.equals(action, "exitPreWidgetWeb")) {
            // Both exit and exitPreWidgetWeb call the same listener exit, and neither sends an
            // answer.
            if (listener != null) {
                listener.exit();
            }
            return true;
        } else if (action.equals("goBack")) {
            if (listener != null) {
                listener.goBack();
            }
            return true;
        } else if (action.equals("logout")) {
            // logout and h5logOutSucceed behave the same way: they call logout(true) when a
            // listener exists and answer with success in either case.
            if (listener != null) {
                listener.logout(true);
            }
            callbackContext.success("");
            return true;
        } else if (action.equals("h5logOutSucceed")) {
            if (listener != null) {
                listener.logout(true);
            }
            callbackContext.success("");
            return true;
        } else if (action.equals("webview")) {
            // Reports the default display metrics from the window manager, not the measured size
            // of the web view. The height key is sent as webviewHeigh.
            DisplayMetrics metric = new DisplayMetrics();
            cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);

            JSONObject json = new JSONObject();
            json.put("webviewWidth", metric.widthPixels);
            json.put("webviewHeigh", metric.heightPixels);
            callbackContext.success(json);
            return true;
        } else if (action.equals("screen")) {
            // Same metrics as the webview action, but under the keys width and height.
            DisplayMetrics metric = new DisplayMetrics();
            cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);

            JSONObject json = new JSONObject();
            json.put("width", metric.widthPixels);
            json.put("height", metric.heightPixels);
            callbackContext.success(json);
        } else if (action.equals("getExtra")) {
            try {
                // Passes the argument array as a string to getExtra2 and answers with the returned
                // JSON object. setExtraNull is then called after answering. A returned string that
                // is not a JSON object throws JSONException out of execute.
                IPlugin iPlugin = WebAidlManger.getInterface().getIPlugin();
                JSONObject result = new JSONObject(iPlugin.getExtra2(args.toString()));
                callbackContext.success(result);
                iPlugin.setExtraNull();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            return true;
        } else if (action.equals("authPassword")) {
            // If pattern lock is enabled and isVerifyPwdPattern5Times is false, the unlock
            // activity is started and the answer comes in onActivityResult. Otherwise a password
            // dialog is shown. Answers: "1" success, "0" error for a wrong or empty password, "-1"
            // error when cancelled.
            final ISetting iSetting = WebAidlManger.getInterface().getISetting();

            try {
                if (iSetting.isLockPatternEnable()&& !iSetting.isVerifyPwdPattern5Times()) {
                    // Implicit intent whose action is built from the package name. The host app
                    // must declare an activity with that action, or startActivityForResult fails.
                    Intent intent = new Intent(context.getPackageName() + ".SettingUnlockActivity");
                    intent.putExtra("EXTRA_FROM_COMMON_PLUGING", true);
                    cordova.startActivityForResult(this, intent, FLAG_PATTERN);
                } else {
                    final LayoutInflater inflater = LayoutInflater.from(activity);
                    View layout = inflater.inflate(R.layout.view_plugin_dialog, null);

                    AlertDialog.Builder b = new AlertDialog.Builder(cordova.getActivity());
                    b.setTitle(R.string.midea_plugin_auth_password);
                    b.setView(layout);
                    b.setCancelable(false);
                    final EditText passwordET = (EditText) layout.findViewById(R.id.input_password);

                    b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callbackContext.error("-1");
                        }
                    });

                    b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                                String uid = iApplication.getMapUid();
                                // Without a uid the dialog closes and no answer is sent.
                                if (TextUtils.isEmpty(uid)) {
                                    return;
                                }
                                // 验证密码并调用js
                                final String sPassword = passwordET.getEditableText().toString().trim();
                                // The trimmed input goes through MdCipher.encryptString and is
                                // compared as a string with the stored password value. A match
                                // also resets the pattern-verify flag through
                                // setVerifyPwdPattern(false).
                                String encryptString = AlgorithmUtil.MdCipher.encryptString(sPassword);
                                String UserPassword = iApplication.getUserPassword();
                                if (TextUtils.isEmpty(encryptString) || TextUtils.isEmpty(UserPassword)) {
                                    callbackContext.error("0");
                                    return;
                                }
                                if (encryptString.equals(UserPassword)) {
                                    iSetting.setVerifyPwdPattern(false);
                                    callbackContext.success("1");
                                } else {
                                    callbackContext.error("0");
                                }
                            } catch (RemoteException e) {
                                MLog.e(e);
                            }
                        }

                    });
                    b.create().show();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            return true;
        } else if (action.equals("shake")) {
            try {
                // Answers only when the remote shake detector calls OnFinish. If the remote call
                // fails, only a stack trace is printed and no answer is sent.
                WebAidlManger.getInterface().getIPlugin().shakeStart(new IShakeCallBack.Stub() {
                    @Override
                    public void OnFinish() throws RemoteException {
                        callbackContext.success("");
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            return true;
        } else if (action.equals("shakeStop")) {
            try {
                // Any exception from the remote stop answers with an empty error.
                WebAidlManger.getInterface().getIPlugin().shakeStop();
                callbackContext.success("");//结束摇一摇
            } catch (Exception e) {
                MLog.e(e);
                callbackContext.error("");
            }
            return true;
        } else if (action.equals("selectWidget")) {
            // Accepted, but nothing is done and no answer is sent.
            return true;
        } else if (action.equals("getDeviceInfo")) {

            // Asks for phone-state and Wi-Fi-state permissions. On a true result, app and device
            // fields go into one JSON answer. The Wi-Fi, IMEI and location groups each sit in
            // their own try, so a failure there only drops those keys.
            RxPermissionsUtils.request(context, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE})
                    .subscribe(
                            new Consumer<Boolean>() {
                                @SuppressLint("HardwareIds")
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    if (aBoolean) {
                                        // 存在权限
                                        IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                                        JSONObject json = new JSONObject();
                                        json.put("appKey", iApplication.getAppkey());
                                        json.put("appVersion", iApplication.getAppVersion());
                                        json.put("appName",iApplication.getAppName());
                                        json.put("deviceName", android.os.Build.MANUFACTURER);

                                        String deviceId = DeviceInfoUtil.getDeviceId(context);
                                        // A missing or "unknown" device id only shows a toast; the
                                        // value is still put in the answer.
                                        if(TextUtils.isEmpty(deviceId)||TextUtils.equals(deviceId,"unknown")){
                                            ToastUtils.showShort(context, MideaCommonPlugin.this.context.getString(R.string.no_read_phone_state_tip));
                                        }
                                        json.put("deviceId", deviceId);

                                        json.put("deviceIp", DeviceInfoUtil.getLocalIpAddress(context));
                                        // Putting null removes the mapping in org.json, so
                                        // sessionKey does not appear in the answer.
                                        json.put("sessionKey", null);
                                        json.put("platform", "android");
                                        try {
                                            WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                            if (wifiManager != null) {
                                                // wifi state
                                                boolean wifiState = false;
                                                // ENABLED and ENABLING count as on; DISABLED,
                                                // DISABLING and UNKNOWN count as off. Any other
                                                // value leaves wifiState at its initial false.
                                                int wifiNetworkState = wifiManager.getWifiState();
                                                switch (wifiNetworkState) {
                                                    case WifiManager.WIFI_STATE_DISABLING:
                                                    case WifiManager.WIFI_STATE_DISABLED:
                                                    case WifiManager.WIFI_STATE_UNKNOWN:
                                                        wifiState = false;
                                                        break;
                                                    case WifiManager.WIFI_STATE_ENABLED:
                                                    case WifiManager.WIFI_STATE_ENABLING:
                                                        wifiState = true;
                                                        break;
                                                }
                                                json.put("WifiState", wifiState);

                                                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                                if (wifiInfo != null) {
                                                    json.put("mac", wifiInfo.getMacAddress());
                                                    // getIpAddress packs the IPv4 address with the first
                                                    // octet in the lowest byte, so the shifts read bytes
                                                    // from low to high. For example, 0x0101A8C0 becomes
                                                    // 192.168.1.1.
                                                    int ipInt = wifiInfo.getIpAddress();
                                                    String ipAddress = (ipInt & 0xFF) + "." +
                                                            (ipInt >> 8 & 0xFF) + "." +
                                                            (ipInt >> 16 & 0xFF) + "." +
                                                            (ipInt >> 24 & 0xFF);
                                                    json.put("ip", ipAddress);
                                                }
                                            }
                                        } catch (Exception e) {
                                            MLog.e(e);
                                        }

                                        try {
                                            // The phone-state permission is checked again before
                                            // reading the IMEI. An exception from getDeviceId is
                                            // logged, and the imei key is left out.
                                            if (ActivityCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.READ_PHONE_STATE)==PackageManager.PERMISSION_GRANTED) {
                                                TelephonyManager mTelephonyMgr = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
                                                json.put("imei", mTelephonyMgr.getDeviceId());
                                            }
                                        } catch (Exception e) {
                                            MLog.e(e);
                                        }

                                        json.put("mobileType", android.os.Build.MODEL);
                                        // getCpuName returns null if /proc/cpuinfo cannot be read;
                                        // org.json then drops the cpuName key.
                                        String cpuName = getCpuName();
                                        json.put("cpuName", cpuName);

                                        // GPS State
                                        try {
                                            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                                            boolean isGPSProviderEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                                            boolean isNetworkProviderEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                                            // GpsState is true when either the GPS or the network
                                            // location provider is enabled.
                                            if(isGPSProviderEnable || isNetworkProviderEnable){
                                                json.put("GpsState", true);
                                            }else {
                                                json.put("GpsState", false);
                                            }

                                            boolean isMockLocationOpen;
                                            // Below API 18 the global allow-mock-location setting
                                            // is read. From API 18 on, mockLocation is reported as
                                            // false.
                                            if (android.os.Build.VERSION.SDK_INT < 18) {
                                                isMockLocationOpen = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0;
                                            } else {
                                                isMockLocationOpen = false;
                                            }
                                            json.put("mockLocation", isMockLocationOpen);
                                        } catch (Exception e) {
                                            MLog.e(e);
                                        }
                                        callbackContext.success(json);
                                    } else {
                                        // On a false result, one error is sent for each permission
                                        // that is still not granted, phone state first. If both
                                        // checks show granted, no answer is sent.
                                        boolean b1 = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
                                        boolean b2 = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;

                                        if (!b1) {
                                            callbackContext.error("can not read device info");
                                        }

                                        if (!b2) {
                                            callbackContext.error("can not read wifi info");
                                        }
                                    }
                                }

                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // A failure in the permission stream is only logged, and the
                                    // page gets no answer.
                                    MLog.e(throwable);
                                }
                            }
                    );
            return true;
        } else if (action.equals("orientation")) {
            //方向设置，0 竖屏，1 横屏，2 跟随系统，3 锁定
            if (args != null) {
                // optInt gives 0 for a missing argument, so a bare call locks portrait. Values
                // outside 0 to 3 change nothing. No answer is sent in any case.
                int orientation = args.optInt(0);

                if (orientation == 0) {//竖屏
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientation == 1) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (orientation == 2) {//跟随系统
                    // Writing Settings.System needs the WRITE_SETTINGS permission. A
                    // SecurityException there is not caught in this branch.
                    Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);//写系统设置
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else if (orientation == 3) {
                    // 锁定转向，禁用系统旋转
                    Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);//写系统设置
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

                }
            }
            return true;
        } else if (action.equals("openSysBrowser")) {
            //opensysbrowser 打开系统浏览器
            if (args != null) {
                // For a host whose package name contains a specific id, the file is fetched
                // through IPlugin.openFile behind a non-cancelable progress dialog and previewed
                // by type. Other hosts pass the URL to the system with ACTION_VIEW. No path sends
                // an answer to the page.
                if (cordova.getActivity().getPackageName().contains("com.mideadc.dc")) {
                    final Dialog dialog = DialogUtil.showDialog(cordova.getActivity());
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    final String url = args.optString(0);
                    // Storage permissions are requested first. A denial or a failing remote call
                    // only dismisses the progress dialog.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RequestPermissionsCallback() {
                        @Override
                        public void onResult(Boolean granted) {
                            if (granted) {
                                try {
                                    WebAidlManger.getInterface().getIPlugin().openFile(url, new IOpenFileCallBack.Stub() {
                                        @Override
                                        public void OnFinish() throws RemoteException {
                                            // The dialog is closed when the remote side reports
                                            // OnFinish, separately from the preview launch in
                                            // callBack.
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void callBack(String ext, String filePath, String fileName, String fileUrl) throws RemoteException {
                                            //根据不同文件类型跳转到不同的第三方页面
                                            String targetClz;
                                            // ext is matched case-sensitively with endsWith, so
                                            // ".pdf" and "report.pdf" both match but ".PDF" goes
                                            // to the unsupported branch. Documents are sent by
                                            // class name to viewer activities within this app,
                                            // with the local path in the FILE extra.
                                            if (ext.endsWith(".doc") || ext.endsWith(".docx") || ext.endsWith(".txt")) {
                                                targetClz = "com.olivephone.WordActivity";
                                            } else if (ext.endsWith(".xls") || ext.endsWith(".xlsx")) {
                                                targetClz = "com.olivephone.SpreadsheetActivity";
                                            } else if (ext.endsWith(".ppt") || ext.endsWith(".pptx")) {
                                                targetClz = "com.olivephone.PresentationIMGActivity";
                                            } else if (ext.endsWith(".pdf")) {
                                                targetClz = "com.olivephone.PDFActivity";
                                            } else if (ext.endsWith(".png") || ext.endsWith(".jpg") || ext.endsWith(".jpeg")
                                                    || ext.endsWith(".bmp") || ext.endsWith(".gif")) {
                                                // Images open the picture viewer with a one-element
                                                // list at position 0. FLAG_ACTIVITY_NEW_TASK is
                                                // needed because the start uses the application
                                                // context.
                                                targetClz = "com.branoro.activity.PicViewerActivity";
                                                String[] imgList = new String[]{filePath};
                                                Intent intent = new Intent();
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                ComponentName cn = new ComponentName(CommonApplication.getApp(), targetClz);
                                                intent.setComponent(cn);
                                                intent.putExtra("urls", imgList);
                                                intent.putExtra("url_pos", 0);
                                                CommonApplication.getApp().startActivity(intent);
                                                return;
                                            } else {
                                                // 不支持预览的格式：提示或交给系统打开
                                                if (CommonApplication.getApp().getPackageName().contains("boe")) {
                                                    // Unsupported formats either show a toast or go to
                                                    // the system with ACTION_VIEW on fileUrl, depending
                                                    // on the host package name.
                                                    ToastBean.getInstance().showToast("该文件格式不支持预览");
                                                } else {
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    Uri content_url = Uri.parse(fileUrl);
                                                    intent.setData(content_url);
                                                    CommonApplication.getApp().startActivity(intent);
                                                }
                                                return;
                                            }

                                            // Reached only by the document branches, since the
                                            // image and unsupported branches return before this.
                                            ComponentName cn = new ComponentName(CommonApplication.getApp(), targetClz);
                                            Intent intent = new Intent();
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setComponent(cn);
                                            intent.putExtra("FILE", filePath);
                                            CommonApplication.getApp().startActivity(intent);
                                        }
                                    }, "", "");
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    dialog.dismiss();
                                }
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    // Here the activity starts ACTION_VIEW itself, so no new-task flag is set. The
                    // first argument is parsed as-is into the Uri.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(args.optString(0));
                    intent.setData(content_url);
                    activity.startActivity(intent);
                }
            }
            return true;
        } else if (action.equals("showFloat")) {
            //打开浮标
            if (listener != null) {
                listener.showFloat();
            }
            return true;
        } else if (action.equals("hideFloat")) {
            //关闭浮标
            if (listener != null) {
                listener.hideFloat();
            }
            return true;
        } else if (action.equals("onEvent")) {
            if (args != null) {
                // Each element may be a {key, value} object, which fills the map, or an object
                // with duration, which sets the time; the last duration seen wins. For example,
                // [{"key":"a","value":"1"},{"duration":30}] gives map {a=1} and duration 30.
                // Non-object elements are skipped, and no answer is sent.
                HashMap<String, String> map = new HashMap<String, String>();
                int duration = 0;

                for (int i = 0; i < args.length(); ++i) {
                    JSONObject obj = args.optJSONObject(i);
                    if (obj != null) {
                        if (obj.has("key") && obj.has("value")) {
                            map.put(obj.optString("key"), obj.optString("value"));
                        } else if (obj.has("duration")) {
                            duration = obj.optInt("duration");
                        }
                    }
                }

                if (listener != null) {
                    listener.umengEvent(map, duration);
                }
            }
            return true;
        } else if (action.equals("apk")) {
            //apk(包名)  判断APP是否安装
            if (args != null) {
                // Answers with the string "true" or "false", not a JSON boolean.
                String apkName = args.optString(0);
                callbackContext.success(String.valueOf(SystemUtil.isPkgInstalled(context, apkName)));
            }
            return true;
        } else if (action.equals("startApp")) {
            //startApp(包名, appKey) 通用启动APP入口，如果未安装目标应用则跳转下载
            if (args != null) {
                // Package names containing the app's own prefix go through newVersion with a
                // download URL. Any other package gets an SSO activity started with account data
                // in extras. Only RemoteException is caught here.
                String apkName = args.optString(0);
                String appkey = args.optString(1);

                try {
                    if (apkName.indexOf("com.branoro.") != -1) {
                        // A package name containing "test" selects the appstest host, and any
                        // other selects map.
                        String host = apkName.contains("test")?"appstest":"map";

                        // Placeholders: %1$s is the host, %2$s the package name, %3$s the appKey.
                        String url = String.format("http://%1$s.apps.example/map/mam/apps/download/%2$s/android?appKey=%3$s",
                                host, apkName, appkey);
                        newVersion(apkName, url);
                    } else {
                        // 向目标应用传递账号信息
                        IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                        String password = iApplication.getUserPassword();
                        // The stored password goes through MdCipher.decryptString and is then
                        // re-encrypted with DES.encryptString keyed by the appKey argument. It
                        // travels beside the last uid in the Bundle extras.
                        String originaPassword = AlgorithmUtil.MdCipher.decryptString(password);
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", iApplication.getLastUid());
                        bundle.putString("password", AlgorithmUtil.DES.encryptString(appkey, originaPassword));
                        Intent intent = new Intent();
                        intent.setClassName(apkName, "com.branoro.api.SsoActivity");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                } catch (RemoteException e) {
                    MLog.e(e);
                }
            }
            return true;
        } else if (TextUtils.equals(action, "showSetView")) {
            // Opens the settings activity by class name within this app, without sending an
            // answer.
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(activity, "com.branoro.activity.SettingActivity"));
            cordova.getActivity().startActivity(intent);
            return true;
        } else if (TextUtils.equals(action, "showMyView")) {
            return true;
        } else if (action.equals("saveH5Info")) {
            // Stores page key-value pairs through PreferencesUtil: the key is the first argument,
            // the value the second. optString turns a missing argument into an empty string
            // instead of failing.
            try {
                // saveH5Info
                if (args != null) {
                    //参数保存在配置中
                    PreferencesUtil.setValue(context, args.optString(0), args.optString(1));
                    callbackContext.success("");
                } else {
                    callbackContext.error("");
                }
            } catch (Exception e) {
                MLog.e(e.getLocalizedMessage());
                callbackContext.error("");
            }

            return true;
        } else if (action.equals("getH5Info")) {
            // Reads the value stored by saveH5Info for the key in the first argument and answers
            // with it.
            try {
                //getH5Info
                if (args != null) {
                    //从配置中读取参数
                    String ret = PreferencesUtil.getValue(context, args.optString(0));
                    callbackContext.success(ret);
                } else {
                    callbackContext.error("");
                }
            } catch (Exception e) {
                MLog.e(e.getLocalizedMessage());
                callbackContext.error("");
            }

            return true;
        } else if (action.equals("showAppView")) {
            // showAppView

            try {
                // aboutView and main open activities of this app by class name. messageView does
                // nothing, and messageListView only runs a module lookup. Any view string, even an
                // unknown one, is answered with success unless an exception occurs.
                if (args != null) {
                    // aboutView（关于页） messageView  messageListView（服务号列表） main（首页）
                    String view = args.optString(0);
                    if (TextUtils.equals(view, "aboutView")) {
                        Intent intent = new Intent();
                        ComponentName componentName = new ComponentName(context, "com.branoro.activity.SettingAboutActivity");
                        intent.setComponent(componentName);
                        cordova.getActivity().startActivity(intent);
                    } else if (TextUtils.equals(view, "messageView")) {

                    } else if (TextUtils.equals(view, "messageListView")) {
                        // 传微件id
                        String id = args.optString(1);
                        WebAidlManger.getInterface().getIModule().queryForIdentifier(id);
                    } else if (TextUtils.equals(view, "main")) {
                        IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                        // When not logged in, the exception is thrown on purpose, so the catch
                        // below answers with its message as the error.
                        if (!iApplication.isMapLogin()) {
                            throw new Exception("尚未登录");
                        } else {
                            Intent intent = new Intent();
                            ComponentName componentName = new ComponentName(context, "com.branoro.activity.MainActivity");
                            intent.setComponent(componentName);
                            cordova.getActivity().startActivity(intent);
                        }
                    }
                    callbackContext.success("");
                } else {
                    callbackContext.error("");
                }
            } catch (Exception e) {
                MLog.e(e.getLocalizedMessage());
                callbackContext.error(e.getMessage());
            }

            return true;
        } else if (action.equals("h5LoginCallBack")) {
            // Without arguments the listener gets an empty string. The page gets success whether
            // or not a listener exists.
            if (listener != null) {
                if (args != null) {
                    listener.h5LoginCallBack(args.optString(0));
                } else {
                    listener.h5LoginCallBack("");
                }
            }

            callbackContext.success("");
            return true;
        } else if (action.equals("statusBarColor4Android")) {
            //statusBarColor4Android（rgba一套）
            if (args != null && args.length() == 4) {
                // Expects [r, g, b, alpha] with alpha from 0 to 1. Alpha is scaled to 0–255,
                // truncated and clamped; for example, 0.5 becomes 127 because 127.5 is cast down.
                // Any other argument count does nothing, and no answer is sent.
                double al = args.optDouble(3);
                al = (int) (al * 255);
                if (al > 255) {
                    al = 255;
                } else if (al < 0) {
                    al = 0;
                }
                int nColor = Color.argb((int) al, args.optInt(0), args.optInt(1), args.optInt(2));
                // When all three components are above 230, the requested color is replaced by
                // opaque 0xCDCDCD. The alpha computed above is then unused.
                if (args.optInt(0) > 230 && args.optInt(1) > 230 && args.optInt(2) > 230) {
                    nColor = Color.argb(0xFF, 0xCD, 0xCD, 0xCD);
                    setStatusBarBackgroundColor(nColor);
                } else {
                    setStatusBarBackgroundColor(nColor);
                }
            }
            return true;
        } else if (action.equals("toggleInput")) {
            // toggleInput calls showSoftInput with the web view, while showInput below calls
            // toggleSoftInput; each action does what its body calls.
            SystemUtil.showSoftInput(cordova.getActivity(), webView.getView());
            return true;
        } else if (action.equals("showInput")) {
            SystemUtil.toggleSoftInput(cordova.getActivity());
            return true;
        } else if (action.equals("hideInput")) {
            SystemUtil.hideSoftInput(cordova.getActivity());
            return true;
        } else if (action.equals("getMessageUnread")) {
            //MGetMessageUnread
            return true;
        } else if (action.equals("getBase64s")) {
            if (args != null && args != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // Each argument is a file path or content Uri, and the answer is
                    // {"base64":[...]} in argument order. Any read failure fails the whole call
                    // with the IOException message, including a path that checkNotPrivate refuses.
                    JSONArray base64s = getBase64s(args);
                    jsonObject.put("base64", base64s);
                    callbackContext.success(jsonObject);
                } catch (IOException e) {
                    callbackContext.error(e.getMessage());
                    e.printStackTrace();
                }
            }
            return true;
        } else if (action.equals("getSign")) {
            String url;
            // Builds a fixed prefix followed by the URL in braces, hashes it with MD5 and answers
            // in lower case. A missing or empty URL answers an error object with result false.
            // This branch has no return of its own.
            if (args != null && !TextUtils.isEmpty(url = args.optString(0))) {
                String s = "SIGN_SALT_PLACEHOLDER{" + url + "}";
                String signUrl = AlgorithmUtil.MD5.getMd5(s);
                callbackContext.success(signUrl.toLowerCase());
            } else {
                try {
                    JSONObject resultObj = new JSONObject();
                    resultObj.put("result", false);
                    resultObj.put("msg", "参数错误");
                    callbackContext.error(resultObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (action.equals("openMimeType")) {
            if (args != null) {
                //按文件类型调用系统应用打开
                try {
                    // Only the url field of the first element is used. success is never sent; the
                    // page hears back only when an exception produces the error object.
                    ArrayList<String> jpgarray = new ArrayList<String>(args.length());
                    if (args.length() > 0) {
                        JSONObject object = args.getJSONObject(0);
                        String pdfurl = object.optString("url");
                        openMimeType(pdfurl);
                    }
                } catch (Exception e) {
                    MLog.e(e);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", false);
                    jsonObject.put("msg", e);
                    callbackContext.error(jsonObject);
                }

            }
            return true;
        } else if (action.equals("gotoSystemSetting")) {
            // The type is upper-cased first, so "wifi", "Wifi" and "WIFI" all match the same
            // branch.
            String type = args.optString(0);
            if (!TextUtils.isEmpty(type)) {
                type = type.toUpperCase();
                Intent intent = null;
                if (type.equals("WIFI".toUpperCase())) {//无线网络设置界面
                    intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                } else if (type.equals("CellularNetWork".toUpperCase())) { //数据流量设置界面
                    intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                } else if (type.equals("GPS")) {//GPS设置界面
                    intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                } else if (type.equals("Development".toUpperCase())) {//开发者选项设置界面
                    intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                }
                // An unknown type opens nothing but still returns true. An empty type skips this
                // block and ends at the final false, and no answer is sent in either case.
                if (intent != null) {
                    activity.startActivity(intent);
                }
                return true;
            }
        } else if ("openServiceNo".equals(action)) {//通过服务号id 打开服务号
            // A missing id becomes 0. The answer comes back through onActivityResult with
            // REQUEST_SERVICE_NO, and only when an msg extra is present, as an error.
            int sid = args.optInt(0);
            Intent intent = new Intent(this.context, ServiceChatActivity.class);
            intent.putExtra("sid", sid);
            cordova.startActivityForResult(this, intent, REQUEST_SERVICE_NO);
            return true;
        } else if (action.equals("openUrl")) {
            //微件间链接跳转，能直接跳转至目标页面
            openUrlCallbackContext = callbackContext;
            // The callback is kept in the static openUrlCallbackContext so that a later
            // openUrlResult from the opened page can answer this caller. No answer is sent here.
            String url = args.optString(0);
            JSONObject urlJson = args.optJSONObject(1);
            if (urlJson == null) {
                urlJson = new JSONObject();
            }
            // title 0 opens the page without a title bar; any other value, or the default 1, uses
            // From.WEB.
            int title = urlJson.optInt("title", 1);//webview标题
            int shareRange = urlJson.optInt("shareRange", 2);//分享范围，默认2
            String sharePageTitle = urlJson.optString("mtitle", "这里是标题");//如果需要在标题下显示自定义文字，就在这里传入文字字段
            String jsCallback = urlJson.optString("H5CallBackFunction");
            if (!TextUtils.isEmpty(jsCallback)) {
                EventBus.getDefault().post(new H5CallbackFunctionEvent(jsCallback));
            }
            WebHelper builder = WebHelper.intent(context).url(url);
            if (title == 0) {
                builder.from(From.WEB_NO_TITLE);
            } else {
                builder.from(From.WEB);
            }
            // The default text also means "not given", so a page that passes exactly that text
            // gets no custom title.
            if (!"这里是标题".equals(sharePageTitle)) {
                builder.sharePageTitle(sharePageTitle);
            }
            builder.shareRange(shareRange);
            builder.start();
            return true;
        } else if (action.equals("openUrlResult")) {
            //{"code":200/0, 200：成功， 0：失败， "data":"h5给app的数据1"}
            try {
                // Answers its own call, gives the first argument object to the waiting openUrl
                // caller (or an error when there are no arguments), then clears it. In finally,
                // the hosting activity is told to exit, so the reporting page closes.
                callbackContext.success();//直接返回给到jssdk
                if (args != null && args.length() > 0) {
                    if (openUrlCallbackContext != null) {//结果给到调起openUrl的插件
                        openUrlCallbackContext.success(args.optJSONObject(0));
                    }
                    callbackContext.success();
                } else {
                    if (openUrlCallbackContext != null) {
                        openUrlCallbackContext.error("");
                    }
                    callbackContext.error("");
                }
                openUrlCallbackContext = null;//清空
            } catch (Exception e) {
                MLog.e(e);
            } finally {
                MideaCommonListener listener = (MideaCommonListener) cordova.getActivity();
                if (listener != null) {
                    listener.exit();
                }
            }
            return true;
        } else if (action.equals("showShare")) {
            //{"title":"**","image":"**", "thumb":"**", "content"”：”*“,"url":"","adapter":[]}

            try {
                // showShare catches its own JSONException and only toasts, so a malformed argument
                // still gets success here.
                showShare(args);
                callbackContext.success("");
            } catch (Exception e) {
                callbackContext.error("");
                ToastBean.getInstance().showToast("分享出错" + e.getMessage());
                MLog.e(e);
            }
        } else if (action.equals("setBounces")) {//是否可反弹  IOS独有
            // setBounces and statusBarColor do nothing on Android and answer success.
            callbackContext.success();
            return true;
        } else if (action.equals("statusBarColor")) {//iOS独有
            callbackContext.success();
            return true;
        } else if (action.equals("saveToGallery")) {
            final CallbackContext callback = callbackContext;
            // getString throws JSONException when the argument is missing. Success comes only from
            // PluginUtil's callback, which has no failure path here.
            PluginUtil.getInstance(context).saveImageToGallery(context, args.getString(0),
                    new PluginUtil.SaveGalleryCallback() {
                        @Override
                        public void onResult() {
                            callback.success();
                        }
                    });
            return true;
        } else if (action.equals("videoRecord")) {
            // A missing argument gives 0, which still passes the >= 0 test and is sent as the
            // limit; only a negative value leaves the extra out. The result comes back in
            // onActivityResult under REQUEST_RECORD.
            final int limit = args.optInt(0);
            RxPermissionsUtils.request(cordova.getActivity(), Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (!granted) {
                                callbackContext.error("permission denied");
                                return;
                            }
                            Intent intent = new Intent(cordova.getActivity().getPackageName() + ".VideoRecordActivity");
                            if (limit >= 0) {
                                intent.putExtra("record_time_limit", limit);
                            }
                            cordova.startActivityForResult(MideaCommonPlugin.this, intent, REQUEST_RECORD);
                        }
                    });
            return true;
        } else if (TextUtils.equals(action, "uploadUserActionData")) {
            // 提交h5操作数据
            try {
                // Forwards the first argument as a string to the remote counter. Any failure
                // answers with an error text.
                ICountly countly = WebAidlManger.getInterface().getICountly();
                String data = args.optString(0);
                countly.h5ExtraAction(data);
                callbackContext.success();
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("report h5action error");
            }
            return true;
        } else if (action.equals("launchExternalAPP")) {
            String pkg = args.optString(0);
            // The third argument (index 2) is passed as jumpUrl; the second argument is not read.
            // Without a third argument, a missing app gets no download dialog.
            String appKey = args.length() > 2 ? args.optString(2) : "";
            if (TextUtils.isEmpty(pkg)) {
                callbackContext.error("请传递包名");
            } else {
                doStartApplicationWithPackageName(callbackContext, pkg, appKey, null);
            }
            return true;
        } else if (action.equals("photoBrowser")) {
            // The first argument must be an array of image URLs. The second is the start index,
            // and a value above the list length resets it to 0.
            JSONArray picList = args.optJSONArray(0);//传入一个需要浏览的图片数组 按外网访问地址
            int index = args.optInt(1);//默认打开的index
            if (picList.length() <= 0) {
                callbackContext.error("请传入图片");
                return false;
            } else {
                if (index > picList.length()) {
                    index = 0;
                }
                String[] imgList = new String[picList.length()];
                for (int i = 0; i < picList.length(); i++) {
                    String urlString = picList.optString(i);
                    imgList[i] = urlString;
                }
                Intent intent = new Intent();
                ComponentName component = new ComponentName(activity, "com.branoro.activity.PicViewerActivity");
                intent.setComponent(component);
                intent.putExtra("urls", imgList);
                intent.putExtra("url_pos", index);
                cordova.getActivity().startActivity(intent);
                return true;
            }
        } else if ("closeWaitView".equals(action)) {//关闭微件等待页面
            // Posts OpenWebviewEvent for subscribers and sends no answer.
            EventBus.getDefault().post(new OpenWebviewEvent());
        } else if ("getCacheSize".equals(action)) {
            try {
                // Answers with the size of the cache folder as a decimal string.
                Long size = FileUtil.getAllSize(URL.CACHE_PATH);
                callbackContext.success(size.toString());
            } catch (Exception ei) {
                MLog.e(ei.getMessage());
                callbackContext.error(ei.getMessage());
            }
        } else if ("cleanCache".equals(action)) {//清除缓存
            try {
                // Deletes cache files and clears Glide's disk and memory caches. It answers with
                // the size measured after deletion, that is, what remains.
                FileUtil.deleteFile(URL.CACHE_PATH, false);
                GlideApp.get(context).clearDiskCache();
                Long size = FileUtil.getAllSize(URL.CACHE_PATH);
                GlideApp.get(context).clearMemory();
                callbackContext.success(size.toString());
            } catch (Exception ei) {
                MLog.e(ei.getMessage());
                callbackContext.error(ei.getMessage());
            }
        } else if ("addWaterMark".equals(action)) {
            // Defaults apply when textColor or textSize is missing. getInt truncates a fractional
            // size. Success sends no answer; a missing waterMark answers with an error and returns
            // false.
            JSONObject arg0 = args.getJSONObject(0);
            if (arg0.has("waterMark")) {
                String text;
                String textColor = "#1E010101";
                float textSize = 14;
                if (arg0.has("textColor")) {
                    textColor = arg0.getString("textColor");
                }
                if (arg0.has("textSize")) {
                    textSize = (float) arg0.getInt("textSize");
                }
                text = arg0.getString("waterMark");
                addWaterMark(text, textColor, textSize);
                return true;
            } else {
                callbackContext.error("no necessary parma: waterMark");
                return false;
            }
        } else if ("getPackageRoot".equals(action)) {
            // Registers for module refresh events before answering. A module that is known, not
            // updatable and present on disk answers at once with its folder path. An unknown
            // module waits for AfterGetWidget after the widget list refresh, and any other module
            // starts an update that the RefreshModule handlers answer.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            mCallbackContext = callbackContext;
            String identifier = args.optString(0); // 微件id
            // Local module folder: the external files directory, then /www/, the identifier and a
            // trailing slash. For example, identifier w1 gives ".../www/w1/".
            String modulePath = context.getExternalFilesDir("").getAbsolutePath() + "/www/"
                    + identifier + "/";
            IModule iModule = WebAidlManger.getInterface().getIModule();
            try {
                mModuleInfo = iModule.queryForIdentifier(identifier);
                if (mModuleInfo == null) {
                    iModule.getWidgets(new AfterGetWidget(this, identifier, iModule, callbackContext), true);
                } else {
                    if (!mModuleInfo.isUpdatable() && iModule.isExits(mModuleInfo)) {
                        callbackContext.success(modulePath);
                    } else {
                        iModule.update(mModuleInfo);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return true;
        } else if ("shareToWeChat".equals(action)) {
            // The result arrives through iWeChatCallBack, which answers through mCallbackContext
            // at that time. An empty url answers at once with an empty error.
            mCallbackContext = callbackContext;
            if (args != null && args.length() >= 1
                    ) {

                JSONObject argObj = args.getJSONObject(0);
                if (TextUtils.isEmpty(argObj.optString("url"))) {
                    callbackContext.error("");
                } else {
                    String title = argObj.optString("title");
                    String subTitle = argObj.optString("subTitle");
                    String url = argObj.optString("url");
                    String imageUrl = argObj.optString("imageUrl");
                    int shareType = argObj.optInt("shareType");
                    try {
                        WebAidlManger.getInterface().getIPlugin().weChatAction(url, title, subTitle, imageUrl, shareType, iWeChatCallBack);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        } else if ("showWXTicket".equals(action)) {
            // Registers so that onEvent(WxInvoiceEvent) receives the result. That handler
            // unregisters the whole plugin, which also stops module refresh events from
            // getPackageRoot.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            wechatInvoiceContext = callbackContext;
            //{"timeStamp":"**","nonceStr":"**","appId":"**","ticket":"**""cardSign":"**"}
            JSONObject jsonObject = args.getJSONObject(0);

            // All five fields are read with getString, so a missing one throws JSONException
            // before the invoice request is made.
            String appId = jsonObject.getString("appId");
            String ticket = jsonObject.getString("ticket");
            String timeStamp = jsonObject.getString("timeStamp");
            String nonceStr = jsonObject.getString("nonceStr");
            String cardSign = jsonObject.getString("cardSign");

            try {
                // 调起微信发票
                WebAidlManger.getInterface().getIWallet().wxInvoice(appId, ticket, timeStamp, nonceStr, cardSign);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return true;
        } else if (TextUtils.equals(action,"compress")){
            try {
                // The application answers callbackContext itself. An IOException is only printed.
                CommonApplication.getApp().compressPlugin(args,callbackContext);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        } else if (TextUtils.equals(action, "launchExternalAPPByThird")) {
            String pkg = args.optString(0);
            // The second argument is passed as params and delivered to the target as an extra.
            // jumpUrl is null, so a missing app gets no download dialog.
            String params = args.length() > 1 ? args.optString(1) : "";
            if (TextUtils.isEmpty(pkg)) {
                callbackContext.error("请传递包名");
            } else {
                doStartApplicationWithPackageName(callbackContext, pkg, null, params);
            }
            return true;
        }
        // Unmatched actions, and branches that do not return themselves, end here with false.
        return false;
    }

    /**
     * Answers the pending getPackageRoot call with the module path when the progress event for its
     * module carries state 3. Other states are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        if (mModuleInfo != null
                && mModuleInfo.getIdentifier().equals(event.getModuleId())){
            // Only state 3 answers; any other state leaves the page waiting for a later event.
            if (event.getState() == 3) {
                String modulePath = context.getExternalFilesDir("").getAbsolutePath() + "/www/"
                        + mModuleInfo.getIdentifier() + "/";
                mCallbackContext.success(modulePath);
            }
        }
    }

    /**
     * Matches the failed module by identifier. The page is still answered with success and the
     * same folder path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        //下载失败
        if (mModuleInfo != null && mModuleInfo.getIdentifier().equals(event.getModule().getIdentifier())) {
            String modulePath = context.getExternalFilesDir("").getAbsolutePath() + "/www/"
                    + mModuleInfo.getIdentifier() + "/";
            mCallbackContext.success(modulePath);
        }
    }

    /**
     * Static, so it is shared by every instance of this class. The latest showWXTicket call owns
     * it.
     */
    private static CallbackContext wechatInvoiceContext;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WxInvoiceEvent event) {
        String result = event.getResult();
        MLog.e("------WxInvoiceEvent-------" + result);
        JSONObject jsonObject = new JSONObject();
        try {
            // Success answers {"code":200,"data":result} as a string; failure sends an error with
            // code -2 and the same data.
            if (event.isSucess()) {
                jsonObject.put("code", 200);
                jsonObject.put("data", event.getResult());
                wechatInvoiceContext.success(jsonObject.toString());
            } else {
                jsonObject.put("code", -2);
                jsonObject.put("data", event.getResult());
                wechatInvoiceContext.error(jsonObject.toString());
            }

        } catch (Exception e) {
            wechatInvoiceContext.error(0);
            MLog.e(e.getMessage());
        }
        // Unregisters after any invoice result. Other EventBus handlers of this plugin stop
        // receiving events until the next register.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Static callback of the latest openUrl call. openUrlResult answers it and then sets it to
     * null.
     */
    private static CallbackContext openUrlCallbackContext;

    private void showShare(JSONArray args) {
        try {
            Activity activity = cordova.getActivity();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(activity, "com.branoro.activity.ShareActivity"));

            // The first argument must be a JSON object. Missing keys become empty strings or 0,
            // and subTitle is passed on as content.
            JSONObject json = args.getJSONObject(0);
            intent.putExtra("title", json.optString("title"));
            intent.putExtra("content", json.optString("subTitle"));
            intent.putExtra("action", json.optString("action"));
            intent.putExtra("widgetId", json.optString("widgetId"));
            intent.putExtra("widgetExtra", json.optString("widgetExtra"));
            intent.putExtra("url", json.optString("url"));
            intent.putExtra("imageUrl", json.optString("imageUrl"));
            intent.putExtra("actionType", json.optInt("actionType"));
            intent.putExtra("shareRange", json.optInt("shareRange"));
            intent.putExtra("sharePageTitle", json.optString("sharePageTitle"));
            intent.putExtra("sid", json.optString("sid"));
            activity.startActivity(intent);
            // overridePendingTransition(0, 0) turns off the opening animation of the share
            // activity.
            activity.overridePendingTransition(0, 0);
        } catch (JSONException e) {
            ToastBean.getInstance().showToast("参数格式有误");
            e.printStackTrace();
        }
    }

    /**
     * 检测是否已安装该应用，如果安装了就直接跳转到app界面，否则根据url的地址去跳转网页去下载
     *
     * @param new_version_pack
     * @param new_version_url
     */
    private void newVersion(String new_version_pack, String new_version_url) {
        // An empty package name returns without launching or downloading anything.
        if (TextUtils.isEmpty(new_version_pack)) {
            return;
        }
        // Installed apps are started; otherwise ACTION_VIEW opens the download URL after a toast.
        if (checkPackage(new_version_pack)) {
            runApp(new_version_pack);
        } else {
            Toast.makeText(cordova.getActivity(), "正在准备下载..", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(new_version_url);
            intent.setData(content_url);
            cordova.getActivity().startActivity(intent);
        }
    }

    /**
     * 检查这个包名的app是否存在在手机里
     *
     * @param packageName
     * @return
     */
    public boolean checkPackage(String packageName) {
        // A null or empty name is treated as not installed. GET_UNINSTALLED_PACKAGES also finds
        // apps removed with their data kept, so those count as present and runApp is tried.
        if (packageName == null || "".equals(packageName))
            return false;

        try {
            cordova.getActivity().getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开已安装的app
     */
    private void runApp(String pack_name) {
        try {
            PackageInfo pi = cordova.getActivity().getPackageManager().getPackageInfo(pack_name, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.setPackage(pi.packageName);
            PackageManager pManager = cordova.getActivity().getPackageManager();
            // Lists the package's ACTION_MAIN activities without a launcher category and starts
            // the first one listed, with FLAG_ACTIVITY_CLEAR_TOP.
            List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);

            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                String packageName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;

                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName cn = new ComponentName(packageName, className);
                intent.setComponent(cn);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                cordova.getActivity().startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openMimeType(String pdfurl) {
        if (pdfurl == null)
            return;

        // The MIME type comes from the URL-decoded text, but the Uri is built from the trimmed,
        // still-encoded text. For example, "a%20b.pdf" is typed from "a b.pdf", while the Uri
        // keeps %20.
        String trim = pdfurl.trim();
        try {
            String mimeType = getMimeType(URLDecoder.decode(trim, "utf-8"));
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.addCategory(Intent.CATEGORY_DEFAULT);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.parse(trim);
            it.setDataAndType(uri, mimeType);
            cordova.getActivity().startActivity(it);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据文件名获取type
     *
     * @param fileUrl
     * @return
     */
    public static String getMimeType(String fileUrl) {
        // Looks up the type by file extension in the platform map and returns null for an unknown
        // extension; the intent is then sent without a type.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String type = fileNameMap.getContentTypeFor(fileUrl);

        return type;
    }

    /**
     * Routes by request code. REQUEST_RECORD uses result code 102 for a picture and 101 for a
     * video; REQUEST_SERVICE_NO answers only when an msg extra is present. FLAG_WIDGET and
     * FLAG_PATTERN are handled only on RESULT_OK, and any other result code for remaining requests
     * answers through chooseError.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_RECORD) {
            // 102 is a result code this request treats as picture only; the path is turned into a
            // content Uri through FileProvider7 before it is sent.
            if (resultCode == 102) {
                if (intent != null) {
                    String picturePath = intent.getStringExtra("data_picture");

                    JSONObject jsonObject = new JSONObject();
                    try {
                        File file = new File(picturePath);
                        jsonObject.put("picture", FileProvider7.getUriForFile(context, file).toString());
                        mCallbackContext.success(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (resultCode == 101) {
                // 101 carries a video, an optional picture and a duration that defaults to 0. Both
                // paths become content Uris.
                if (intent != null) {
                    String picturePath = intent.getStringExtra("data_picture");
                    String videoPath = intent.getStringExtra("data_video");
                    int videoDuration = intent.getIntExtra("data_duration", 0);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        File fileVideo = new File(videoPath);
                        // A video whose first frame could not be read comes without a picture.
                        picturePath = picturePath == null ? null : FileProvider7.getUriForFile(context, new File(picturePath)).toString();
                        videoPath = FileProvider7.getUriForFile(context, fileVideo).toString();
                        jsonObject.put("picture", picturePath);
                        jsonObject.put("video", videoPath);

                        jsonObject.put("duration", videoDuration);
                        mCallbackContext.success(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == REQUEST_SERVICE_NO) {
            // Only a returned msg extra produces an answer, and it is an error. Without it the
            // page is not answered.
            if (intent != null && intent.hasExtra("msg")) {
                mCallbackContext.error(intent.getStringExtra("msg"));
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {
                // The chosen module is sent as cname, wid and wname. A parse or cast failure
                // answers through chooseError.
                if (requestCode == FLAG_WIDGET) {
                    // 选择模块回调
                    try {
                        if (intent.hasExtra("widgetInfo")) {
                            ModuleInfo mi = (ModuleInfo) intent.getSerializableExtra("widgetInfo");
                            // 传给jssdk的对象
                            JSONObject json = new JSONObject();
                            json.put("cname", mi.getCategoryName());
                            json.put("wid", mi.getIdentifier());
                            json.put("wname", mi.getName());
                            if (mCallbackContext != null) {
                                mCallbackContext.success(json);
                            }
                        }
                    } catch (Exception e) {
                        MLog.e(e);
                        chooseError();
                    }
                } else if (requestCode == FLAG_PATTERN && intent.hasExtra(EXTRA_LOCK) && mCallbackContext != null) {
                    // A RESULT_OK without the lock extra, or without a callback, sends nothing.
                    String lock = intent.getStringExtra(EXTRA_LOCK);
                    if (lock.equals("1")) {
                        mCallbackContext.success(lock);
                    } else {
                        mCallbackContext.error(lock);
                    }
                }
            } else {
                chooseError();
            }
        }
    }

    /**
     * 微件选择错误
     */
    private void chooseError() {
        // Sends an empty error to the latest callback, if there is one.
        if (mCallbackContext != null) {
            mCallbackContext.error("");
        }
    }

    private void addWaterMark(String text, String textColor, float textSize) {
        // The activity must implement ICommon, or this cast throws ClassCastException before the
        // text check.
        ICommon iCommon = (ICommon) activity;
        // An empty text does nothing.
        if (!TextUtils.isEmpty(text)) {
            WaterMarkDrawable waterMarkDrawable = new WaterMarkDrawable(text, textColor, textSize, context);
            iCommon.showWaterMark(waterMarkDrawable);
        }
    }

    private void sendSms(String phoneNumber, String message) {
        // ACTION_SENDTO with an smsto Uri opens a composer addressed to the number, with the body
        // in sms_body.
        Uri uri = Uri.parse("smsto://" + phoneNumber);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", message);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Asks for CALL_PHONE, then dials with ACTION_CALL, which places the call without a
     * confirmation screen. A denial returns silently.
     */
    private void call(final String number) {
        RxPermissionsUtils.request(this.context, new String[]{Manifest.permission.CALL_PHONE}).
                subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (!granted) return;

                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any EventBus registration made by getPackageRoot or showWXTicket.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Stops shake detection only when the first action handled by this instance was shake.
        if (!TextUtils.isEmpty(action) && action.equals("shake")) {
            try {
                WebAidlManger.getInterface().getIPlugin().shakeStop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the status bar background Color.
     *
     * @param color
     */
    private void setStatusBarBackgroundColor(final int color) {
        // Window changes must run on the UI thread, while Cordova calls execute on a background
        // thread.
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // updateStateBar already sets the status and navigation bar colors. The reflective
                // call then sets the status bar color once more; its two catch blocks only log.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    updateStateBar(color);
                    Window window = cordova.getActivity().getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    try {
                        // Using reflection makes sure any 5.0+ device will work without having to compile with SDK level 21
                        window.getClass().getDeclaredMethod("setStatusBarColor", int.class).invoke(window, color);
                    } catch (IllegalArgumentException ignore) {
                        MLog.e("StatusBar", "Invalid hexString argument, use f.i. '#999999'");
                    } catch (Exception ignore) {
                        MLog.w("StatusBar", "Method window.setStatusBarColor not found for SDK level " + Build.VERSION.SDK_INT);
                    }
                }
            }
        });
    }

    /**
     * -1 equals opaque white (0xFFFFFFFF). A first request for white is therefore treated as
     * unchanged by updateStateBar.
     */
    int lastColor = -1;
    protected void updateStateBar(final int color) {
        try {
            // Skips the work when the color equals the last one applied successfully.
            if (color == lastColor) {
                return;
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                // The layout flags set for a transparent bar are not cleared later in this class,
                // so content stays under the system bars after a later opaque color.
                if (color == Color.TRANSPARENT) { // 状态栏透明时，内容延伸到系统栏下
                    final int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    window.getDecorView().setSystemUiVisibility(uiOptions);
                }

                window.setStatusBarColor(color); // 设置状态栏颜色
                window.setNavigationBarColor(color); // 底部导航栏颜色
            }
            // Recorded only after the window calls succeed; an exception leaves the previous color
            // in place.
            lastColor = color;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private JSONArray getBase64s(JSONArray jsonArray) throws IOException {
        int jsonSize = jsonArray.length();
        JSONArray base64s = new JSONArray();
        for (int i = 0; i < jsonSize; i++) {
            String urlPath = jsonArray.optString(i);
            // Files are read one after another into memory; the first IOException stops the loop
            // and is thrown to execute.
            String s = readFile(cordova.getActivity(), urlPath);
            base64s.put(s);
        }
        return base64s;
    }


    private static String getCpuName() {
        String line = null;
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            // Reads only the first line and returns the text after the first colon and its
            // whitespace. For example, "Processor\t: ARMv7 Processor" gives "ARMv7 Processor".
            line = br.readLine();

            String[] cpuInfo = line.split(":\\s+", 2);
            for (int i = 0; i < cpuInfo.length; i++) {
            }
            fr.close();
            return cpuInfo[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after an I/O failure; the caller then puts null for cpuName.
        return null;
    }


    /**
     * 读取文件或content uri的内容并转为base64
     *
     * @param context
     * @param path
     * @return
     * @throws IOException
     */
    private static String readFile(Context context, String path) throws IOException {
        // Runs before any read, so a path inside the app's data directory fails with IOException.
        checkNotPrivate(context, path);
        byte[] bytes = null;
        File filePath = new File(path);
        if (!filePath.exists()) {
            Uri uri = Uri.parse(path);
            InputStream is = context.getContentResolver().openInputStream(uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtils.copy(is, out);
            bytes = out.toByteArray();
            is.close();
        } else {
            FileInputStream fis = new FileInputStream(filePath);
            // The buffer is sized from the file length given as an int.
            bytes = new byte[(int) filePath.length()];
            fis.read(bytes);
            fis.close();
        }
        // NO_WRAP produces one Base64 line without line breaks.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Pages read no file in the app's data folder (its databases, settings and files), whether
     * named by a path or by a file Uri.
     */
    static void checkNotPrivate(Context context, String path) throws IOException {
        Uri uri = Uri.parse(path);
        File file = "file".equals(uri.getScheme()) ? new File(uri.getPath()) : new File(path);
        // Compares the path against the app's dataDir using IPluginImpl.isInsideDir.
        if (IPluginImpl.isInsideDir(file, new File(context.getApplicationInfo().dataDir))) {
            throw new IOException("Cannot open " + path);
        }
    }

    /**
     * 启动第三方程序：通过程序包名
     *
     * @param appPackage
     */
    private void doStartApplicationWithPackageName(CallbackContext callback, String appPackage, String jumpUrl, String params) {

        // An empty package name returns without answering; execute checks for it before calling.
        if (TextUtils.isEmpty(appPackage)) {
            return;
        }

        // 校验是否已经安装了该应用程序
        PackageInfo packageinfo = null;
        try {
            packageinfo = context.getPackageManager().getPackageInfo(appPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // For a missing app, a dialog offers to open jumpUrl when one is given. The error is sent
        // right away, before the user chooses.
        if (packageinfo == null) {
            if (!TextUtils.isEmpty(jumpUrl)) {
                //说明没安装应用程序，提示跳转下载
                AlertDialog dialog = new AlertDialog.Builder(cordova.getActivity())
                        .setTitle(StringUtils.getStringByName(cordova.getActivity(), "tips"))
                        .setMessage(StringUtils.getStringByName(cordova.getActivity(), "mc_no_install_associate_app"))
                        .setPositiveButton(StringUtils.getStringByName(cordova.getActivity(), "go_to_download"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(jumpUrl));
                                activity.startActivity(intent);
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                dialog.show();
            }
            callback.error("找不到程序，请确认是否已安装");
            return;
        }

        // 白名单应用交由应用统一启动
        if (CommonApplication.getApp().isWhiteList(appPackage) && cordova.getActivity() instanceof FragmentActivity) {
            // Whitelisted packages are started by the application with a ModuleInfo that carries
            // only the package name, and the page gets no answer.
            ModuleInfo moduleInfo = new ModuleInfo();
            moduleInfo.setAndroidPackage(appPackage);
            CommonApplication.getApp().startUpForeignApp((FragmentActivity) cordova.getActivity(), moduleInfo);
            return;
        }

        // Finds launcher activities of the package and starts the first one listed in a new task.
        // params, when given, goes into an extra.
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        // 通过检测packagemanager来获取相应的程序

        List<ResolveInfo> resolveinfoList = context.getPackageManager()
                .queryIntentActivities(resolveIntent, 0);

        ResolveInfo resolveinfo = resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            String pName = resolveinfo.activityInfo.packageName;

            String className = resolveinfo.activityInfo.name;

            Intent intent = new Intent(Intent.ACTION_MAIN);

            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            if (!TextUtils.isEmpty(params)) {
                intent.putExtra("drarezoData", params);
            }

            ComponentName cn = new ComponentName(pName, className);
            intent.setComponent(cn);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // Success is sent once startActivity returns without throwing.
            callback.success();
        }
    }


    /**
     * Answers through mCallbackContext at callback time, not through the callback of the
     * shareToWeChat call that started the share.
     */
    private IWeChatCallBack.Stub iWeChatCallBack = new IWeChatCallBack.Stub() {
        @Override
        public void success() throws RemoteException {
            mCallbackContext.success();
        }

        @Override
        public void onError(String err) throws RemoteException {
            mCallbackContext.error("");
        }
    };

    /**
     * RxPermissions needs the UI thread to request permissions, so the request is posted there and
     * the result is observed on the main thread. An error in the stream is only logged, and the
     * callback then does not run.
     */
    private void requestPermissions(final String[] permissionsString, final RequestPermissionsCallback callback) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new RxPermissions(cordova.getActivity())
                        .request(permissionsString)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                                       @Override
                                       public void accept(Boolean granted) throws Exception {
                                           if (callback != null) {
                                               callback.onResult(granted);
                                           }
                                       }
                                   }, new Consumer<Throwable>() {
                                       @Override
                                       public void accept(Throwable throwable) throws Exception {
                                           MLog.e(throwable);
                                       }
                                   }
                        );
            }
        });
    }

    /**
     * Receives the result of requestPermissions; openSysBrowser uses it to continue or to close
     * its dialog.
     */
    interface RequestPermissionsCallback {
        void onResult(Boolean granted);
    }


    /**
     * Receives the remote callback after the widget list refresh that getPackageRoot starts for an
     * unknown identifier. It looks the identifier up again and answers the same way getPackageRoot
     * does.
     */
    private class AfterGetWidget extends IAfterGetWidgets.Stub {

        /**
         * The plugin is held weakly and checked before and after the remote lookup; if it is gone,
         * nothing is answered.
         */
        private WeakReference<MideaCommonPlugin> obj;

        CallbackContext callback;

        private String identifier;

        private IModule iModule;

        private String modulePath;

        public AfterGetWidget(MideaCommonPlugin obj, String identifier, IModule iModule, CallbackContext callbackContext) {
            this.obj = new WeakReference<>(obj);
            this.identifier = identifier;
            this.iModule = iModule;
            this.callback = callbackContext;
            // The path is built once, at construction, from the outer class's context.
            this.modulePath = context.getExternalFilesDir("").getAbsolutePath() + "/www/"
                    + this.identifier + "/";
        }

        @Override
        public void doAfter() {
            try {
                if (obj != null && obj.get() != null) {
                    // A second lookup after the refresh; the result is stored in the plugin's
                    // mModuleInfo so the RefreshModule handlers can match it.
                    ModuleInfo moduleInfo = iModule.queryForIdentifier(identifier);
                    if (obj != null && obj.get() != null) {
                        obj.get().mModuleInfo = moduleInfo;
                        // If the module is still unknown after the refresh, the stored callback
                        // gets the error.
                        if (moduleInfo == null) {
                            if (iModule != null) {
                                iModule.refreshModule(moduleInfo);
                            }
                            callback.error("找不到包");
                        } else {
                            if (!moduleInfo.isUpdatable() && iModule.isExits(moduleInfo)) {
                                callback.success(modulePath);
                            } else {
                                // An update is answered later by the RefreshModule handlers
                                // through mCallbackContext, not through this callback.
                                iModule.update(moduleInfo);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        }
    }
}
