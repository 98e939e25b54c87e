/*
 * Builds a hidden developer menu as a list of DeveloperModeAction entries, each pairing a label
 * with a Runnable, and shows it in dialogs. The entry point create shows a yes/no prompt;
 * confirming calls createDialog, which calls getActions, copies each action's label into a list
 * dialog and runs the chosen action's Runnable. The actions inspect or change shared process
 * state: IM client flags and its message database, Glide caches, the static CRAZY_IMG_MODE flag
 * and the wallet host stored in ConfigBean. Several actions push work to threads: a new Thread,
 * RxJava io scheduler or OkHttp async calls. Labels that show a current state are computed once,
 * when getActions runs.
 */
package com.branoro.bean;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Optional;

import com.bumptech.glide.Glide;
import com.google.gson.GsonBuilder;
import com.drarezo.util.ToastUtils;
import com.branoro.IApplication;
import com.branoro.Wrap;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.DeviceInfoUtil;
import com.branoro.common.sdk.util.FileUtil;
import com.branoro.common.sdk.util.IOUtils;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.model.DeveloperModeAction;
import com.branoro.push.bean.HuaweiBean;
import com.branoro.web.WebAidlManger;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.wcdb.database.SQLiteDatabase;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Static-only holder for developer-mode helpers; nothing here keeps instance state.
 */
public class DeveloperBean {

    /**
     * Fixed list of user ids that isDeveloper checks against; the static block below fills it with
     * five entries when the class loads.
     */
    private static final List<String> developers = new ArrayList<>();

    static {
        developers.add("dev_user_a");
        developers.add("dev_user_b");
        developers.add("dev_user_c");
        developers.add("dev_user_d");
        developers.add("dev_user_e");
    }

    /**
     * Toggled by the "crazy send img" action; it is public and static, so any code that reads it
     * sees the latest toggle.
     */
    public static boolean CRAZY_IMG_MODE = false;

    /**
     * Creates a fresh list of actions on each call, bound to the given activity for dialogs,
     * clipboard and system services. Order of insertion is the order shown in the menu. Labels
     * that embed state, such as the IM log or heartbeat flags, are read here, so after toggling
     * one the menu must be rebuilt to show the new value.
     */
    public static List<DeveloperModeAction> getActions(final BaseActivity activity) {
        final List<DeveloperModeAction> actions = new ArrayList<>();
        DeveloperModeAction action;

        action = new DeveloperModeAction("Glide clear", new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread because Glide's clearDiskCache must not be called on the
                // main thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(activity).clearMemory();
                        Glide.get(activity).clearDiskCache();
                        ToastBean.getInstance().showToast("Glide clearMemory and clearDiskCache successfully!");
                    }
                });
                thread.start();
            }
        });
        actions.add(action);

        action = new DeveloperModeAction("Wallet host", new Runnable() {
            @Override
            public void run() {
                // The dialog cannot be cancelled by tapping outside. The OK button only dismisses
                // it, because the radio group saves the chosen host as soon as the selection
                // changes.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
                builder.setView(createWalletRadiogroup(activity));
                builder.setPositiveButton(com.branoro.wrap.R.string.ok, null);
                builder.create().show();
            }
        });
        actions.add(action);

        action = new DeveloperModeAction("App Permission", new Runnable() {
            @Override
            public void run() {

                UserAppAccessBean accessBean = UserAppAccessBean.getInstance();

                // Shows each permission flag and limit from the UserAppAccessBean singleton as one
                // line of "label: value" text.
                new AlertDialog.Builder(activity).setTitle("用户权限")
                        .setMessage("协作圈权限:" + accessBean.hasTeamZoneAccess()
                                + "\n钱包权限:" + accessBean.hasWalletAccess()
                                + "\n同事圈权限:" + accessBean.hasEmployeeZoneAccess()
                                + "\n发送图片权限:" + accessBean.hasImageAccess()
                                + "\n保存图片到本地相册:" + accessBean.hasImageSaveAccess()
                                + "\n发送文件权限:" + accessBean.hasFileAccess()
                                + "\n发送文件大小:" + accessBean.getFileLimit()
                                + "\n选择部门或人员创建群聊:" + accessBean.hasGroupWithDepartAccess()
                                + "\n美信电话:" + accessBean.hasMeixinPhoneAccess()
                                + "\n邮箱:" + accessBean.hasEmailAccess()
                                + "\n创建群聊成员数量:" + accessBean.getGroupLimit()
                                + "\n红包:" + accessBean.hasRedPackageAccess()
                                + "\n关闭水印开关:" + accessBean.hasImageWaterMark()
                                + "\n创建群聊权限:" + accessBean.hasGroupAccess()
                                + "\n群发助手权限" + accessBean.hasGROUP_ASSIST()
                                + "\n跨域建群权限" + accessBean.getGroupCrossKeyList().toString()
                        )
                        .setPositiveButton("确认", null).show();
            }
        });
        actions.add(action);

        action = new DeveloperModeAction("ALl Unread", new Runnable() {
            @Override
            public void run() {
                // Marks undelivered messages that mention the current user as @-me. The username
                // is wrapped as a LIKE pattern, for example "alice" becomes "%alice%", which
                // matches any atIds value containing it anywhere.
                Observable.just(MIMClient.getUsername())
                        .map(new Function<String, String>() {
                            @Override
                            public String apply(String s) throws Exception {
                                return "%" + s + "%";
                            }
                        })
                        .map(new Function<String, Boolean>() {
                            @Override
                            public Boolean apply(String s) throws Exception {
                                try {
                                    SQLiteDatabase db = IMSQLiteOpenHelper.getHelper().getWritableDatabase();
                                    // Only rows with msgDeliveryState 0 are touched; the username
                                    // pattern is bound as a parameter rather than joined into the
                                    // SQL string.
                                    db.execSQL("UPDATE Message set `isAtMe` = 1 where `msgDeliveryState` = 0 and `atIds` like ? ", new String[]{
                                            s,
                                    });
                                    return true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Any exception from opening the database or running the update is
                                // printed and turned into false, so the toast below reports
                                // failure rather than the stream erroring.
                                return false;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean isSuccessful) throws Exception {
                                ToastBean.getInstance().showToast(isSuccessful ? "重置成功" : "重置失败");
                            }
                        });
            }
        });
        actions.add(action);

        action = new DeveloperModeAction(String.format("IM Log is enable: %s", MIMClient.isDebug() + ""), new Runnable() {
            @Override
            public void run() {
                // Flips the IM client debug flag; the label above shows the value read when the
                // menu was built.
                MIMClient.setIsDebug(!MIMClient.isDebug());
            }
        });
        actions.add(action);

        // A loginCode of 1 is shown as "NO" (login not failed); any other value shows "YES".
        action = new DeveloperModeAction(String.format("IM Login Failed: %s", MIMClient.getIMCommand().loginCode == 1 ? "NO" : "YES"), new Runnable() {
            @Override
            public void run() {
                // Swaps loginCode between 1 and 2 through MIMClient.set; a current value other
                // than 1 becomes 1.
                MIMClient.set(MIMClient.getIMCommand().loginCode == 1 ? 2 : 1);
            }
        });
        actions.add(action);

        action = new DeveloperModeAction("Test bugly crash", new Runnable() {
            @Override
            public void run() {
                // Throws a test Java crash through the crash reporting library so a report reaches
                // its backend.
                CrashReport.testJavaCrash();
            }
        });
        actions.add(action);


        // heartBeatCode 3 means heartbeat logging is on; the action swaps it between 3 and 4, and
        // any other value becomes 3.
        action = new DeveloperModeAction(String.format("HeartBeat log open: %s", MIMClient.getIMCommand().heartBeatCode == 3 ? "Yes" : "NO"), new Runnable() {
            @Override
            public void run() {
                MIMClient.set(MIMClient.getIMCommand().heartBeatCode == 3 ? 4 : 3);
            }
        });
        actions.add(action);

        action = new DeveloperModeAction("App version", new Runnable() {
            @Override
            public void run() {
                ToastBean.getInstance().showToast(String.format(Locale.CHINA, "Version: %s, Build: %d", URL.APP_VERSION, URL.APP_BUILD));
            }
        });
        actions.add(action);

        action = new DeveloperModeAction("Huawei token", new Runnable() {
            @Override
            public void run() {
                // Copies the token held by HuaweiBean to the clipboard, then shows it in the
                // toast.
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(HuaweiBean.getInstance().getToken());
                ToastBean.getInstance().showToast(HuaweiBean.getInstance().getToken() + " 拷贝成功");
            }
        });
        actions.add(action);

        action = new DeveloperModeAction("Open webview", new Runnable() {
            @Override
            public void run() {
                // Reuses the plugin dialog layout, turning its password field into a plain-text
                // URL field by changing the hint and input type.
                final View layout = LayoutInflater.from(activity).inflate(com.branoro.wrap.R.layout.view_plugin_dialog, null);
                final AlertDialog.Builder b = new AlertDialog.Builder(activity);
                b.setTitle("Open webview");
                b.setView(layout);
                b.setCancelable(false);
                EditText passwordET = (EditText) layout.findViewById(com.branoro.wrap.R.id.input_password);
                passwordET.setHint("Please input your url");
                passwordET.setInputType(InputType.TYPE_CLASS_TEXT);
                b.setNegativeButton(com.branoro.wrap.R.string.cancel, null);
                b.setPositiveButton(com.branoro.wrap.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the typed text as a URL in the in-app web page without a title
                        // bar; the text is passed as entered.
                        WebHelper.intent(activity).from(From.WEB_NO_TITLE).url(passwordET.getText().toString()).start();
                    }
                });
                b.create().show();
            }
        });
        actions.add(action);

        action = new DeveloperModeAction("upload log", new Runnable() {
            @Override
            public void run() {
                // OkHttp calls these callbacks on its own thread, not the UI thread; both only
                // show a toast.
                Callback callback = new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        ToastBean.getInstance().showToast(e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ToastBean.getInstance().showToast("success!");
                    }
                };
                String url = "http://devtools.example/app/api/upload";
                // The file sent is the IM SQLite database of the app, found by the helper's
                // database name.
                File file = CommonApplication.getApp().getDatabasePath(IMSQLiteOpenHelper.getHelper().getDatabaseName());

                OkHttpClient client = new OkHttpClient.Builder().build();

                // The database file is wrapped as a request body and sent as the multipart form
                // field "uploadfile", with the file's own name.
                RequestBody body = RequestBody.create(MediaType.parse("image/png"), file);
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("uploadfile", file.getName(), body)
                        .build();

                Request request = new Request.Builder()
                        .post(requestBody)
                        .url(url).build();

                // enqueue sends the request asynchronously, so run returns before the upload
                // finishes.
                client.newCall(request).enqueue(callback);
            }
        });
        actions.add(action);


        action = new DeveloperModeAction("restore last", new Runnable() {
            @Override
            public void run() {
                // Replaces the local IM database with the copy fetched from the server for the
                // current user. Any status other than 200 leaves the local files untouched and
                // shows nothing.
                Callback callback = new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        ToastBean.getInstance().showToast(e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.code() == 200) {
                            File file = CommonApplication.getApp().getDatabasePath(IMSQLiteOpenHelper.getHelper().getDatabaseName());
                            // The download goes to a side file first, so the live database is only
                            // replaced after the body has been fully copied.
                            File fileDownload = new File(file.getAbsolutePath() + "_download");
                            // The old database is kept under a timestamped name; for example
                            // ".../im.db" at 14:05:09 on 3 March becomes
                            // ".../im.db_0303_14_05_09".
                            File fileBak = new File(file.getAbsolutePath() + "_" + new SimpleDateFormat("MMdd_HH_mm_ss", Locale.CHINA).format(new Date()));
                            if (!fileDownload.exists()) {
                                fileDownload.createNewFile();
                            }
                            FileOutputStream fos = new FileOutputStream(fileDownload);
                            IOUtils.copy(response.body().byteStream(), fos);

                            // The IM client is disconnected before the files are swapped. Then the
                            // current database is moved to the backup name and only after that is
                            // the download moved into its place.
                            MIMClient.disconnect();
                            FileUtil.moveFile(file.getAbsolutePath(), fileBak.getAbsolutePath());
                            FileUtil.moveFile(fileDownload.getAbsolutePath(), file.getAbsolutePath());

                            ToastBean.getInstance().showToast("restore finish!");
                        }
                    }
                };
                // The username is appended to the query string as is, without URL encoding.
                String url = "http://devtools.example/app/api/lastDb" + "?username=" + MIMClient.getUsername();

                OkHttpClient client = new OkHttpClient.Builder().build();
                Request request = new Request.Builder()
                        .url(url).build();
                client.newCall(request).enqueue(callback);
            }
        });
        actions.add(action);

        action = new DeveloperModeAction("Get user Info", new Runnable() {
            @Override
            public void run() {

                // Serializes the IM user info with a lenient Gson and keeps the string, so the
                // same text is shown and then copied on confirm.
                final String json = new GsonBuilder().setLenient().create().toJson(MIMClient.getIMUserInfo());
                new AlertDialog.Builder(activity).setTitle("用户信息").setMessage(json).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(json);
                    ToastBean.getInstance().showToast("用户信息拷贝成功");
                    }
                }).show();
            }
        });
        actions.add(action);

        action = new DeveloperModeAction("Upload custom log", new Runnable() {
            @Override
            public void run() {
                uploadCustomLog();
            }
        });
        actions.add(action);

        action = new DeveloperModeAction("TinkerId", new Runnable() {
            @Override
            public void run() {
                // Shows the fixed tinker result toast first, then reads the TINKER_ID entry from
                // the application meta-data in the manifest.
                logTinkerResult();
                try {
                    ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                    String tinkerId = appInfo.metaData.getString("TINKER_ID");
                    new AlertDialog.Builder(activity).setTitle("TinkerId").setMessage(tinkerId).setPositiveButton(com.branoro.wrap.R.string.ok, null).show();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        actions.add(action);

        action = new DeveloperModeAction("crazy send img", new Runnable() {
            @Override
            public void run() {
                // Toggles the shared static flag on a new thread and reports the new state in a
                // toast.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CRAZY_IMG_MODE = !CRAZY_IMG_MODE;
                        ToastBean.getInstance().showToast("crazy send img mode:" + (CRAZY_IMG_MODE ? "on" : "off"));
                    }
                });
                thread.start();
            }
        });
        actions.add(action);

        // Collects device details into a JSON object and shows it in a dialog. Each optional
        // section (Wi-Fi, IMEI, location) has its own try, so a failure there is only logged and
        // the remaining fields are still gathered.
        action = new DeveloperModeAction("插件DeviceInfo", new Runnable() {
            @Override
            public void run() {
                try {
                    IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                    JSONObject json = new JSONObject();
                    json.put("appKey", iApplication.getAppkey());
                    json.put("appVersion", iApplication.getAppVersion());
                    json.put("appName", iApplication.getAppName());
                    json.put("deviceName", android.os.Build.MANUFACTURER);
                    String deviceId = DeviceInfoUtil.getDeviceId(activity);
                    // An empty or "unknown" device id only triggers a hint about the phone-state
                    // permission; the value is still stored in the JSON.
                    if (TextUtils.isEmpty(deviceId) || TextUtils.equals(deviceId, "unknown")) {
                        ToastUtils.showShort(activity, activity.getString(com.branoro.map.R.string.no_read_phone_state_tip));
                    }
                    json.put("deviceId", deviceId);
                    json.put("deviceIp", DeviceInfoUtil.getLocalIpAddress(activity));
                    // With Android's org.json, putting null removes the key, so "sessionKey" does
                    // not appear in the output.
                    json.put("sessionKey", null);
                    json.put("platform", "android");
                    try {
                        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        if (wifiManager != null) {
                            int wifiState = wifiManager.getWifiState();//wifi网卡状态
                            boolean wifiStateBoolean = false;
                            // Disabled, disabling and unknown states map to false, and enabled or
                            // enabling to true. Any other state also stays false through the
                            // initial value.
                            if (wifiState == WifiManager.WIFI_STATE_DISABLED
                                || wifiState == WifiManager.WIFI_STATE_DISABLING
                                || wifiState == WifiManager.WIFI_STATE_UNKNOWN) {
                                wifiStateBoolean = false;
                            } else if (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING) {
                                wifiStateBoolean = true;
                            }
                            json.put("WifiState", wifiStateBoolean);
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            if (wifiInfo != null) {
                                json.put("mac", wifiInfo.getMacAddress());
                                int ipAddress = wifiInfo.getIpAddress();
                                String ip = (ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff)
                                            + "." + ((ipAddress >> 16) & 0xff) + "." + ((ipAddress >> 24) & 0xff);
                                json.put("ip", ip);
                            }
                        }
                    } catch (Exception e) {
                        MLog.e(e);
                    }
                    try {
                        // The IMEI is only read when READ_PHONE_STATE has been granted; otherwise
                        // the key is left out.
                        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                            json.put("imei", tm.getDeviceId());
                        }
                    } catch (Exception e) {
                        MLog.e(e);
                    }
                    json.put("mobileType", android.os.Build.MODEL);
                    json.put("cpuName", getCpuName());
                    try {
                        LocationManager mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                        boolean gps = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        boolean network = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);//网络定位提供者
                        // Location counts as on when either the GPS or the network provider is
                        // enabled.
                        json.put("GpsState", gps || network);
                        boolean isMockLocationOpen = false;
                        // The mock-location setting is only read below API 18; on newer versions
                        // the field is always false here.
                        if (Build.VERSION.SDK_INT < 18) {
                            isMockLocationOpen = (Settings.Secure.getInt(activity.getContentResolver(), "mock_location", 0) == 0) ? false : true;
                        }
                        json.put("mockLocation", isMockLocationOpen);

                        // The dialog is shown inside the location try block. Any exception from
                        // the location checks skips the dialog, and the error is only logged.
                        new AlertDialog.Builder(activity)
                                .setMessage(json.toString())
                                .setPositiveButton(com.branoro.wrap.R.string.ok, null)
                                .create()
                                .show();
                    }catch (Exception e) {
                        MLog.e(e);
                    }
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
        });
        actions.add(action);

        action = new DeveloperModeAction("AndroidID", new Runnable() {
            @Override
            public void run() {
                // Reads ANDROID_ID on a new thread and shows it in a toast.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ToastBean.getInstance().showToast(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
                    }
                });
                thread.start();
            }
        });
        actions.add(action);

        action = new DeveloperModeAction("WeexDemo", new Runnable() {
            @Override
            public void run() {
                // Starts the demo activity by its class name with an explicit component; the class
                // name is a fixed string, not a class reference.
                ComponentName componentName = new ComponentName(activity, "com.drarezo.weex.demo.WeexDemoActivity");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                activity.startActivity(intent);
            }
        });
        actions.add(action);

        action = new DeveloperModeAction("调起微信", new Runnable() {
            @Override
            public void run() {
                // Launches another installed app by package name, passing a ModuleInfo that has
                // only the package name set.
                ModuleInfo moduleInfo = new ModuleInfo();
                moduleInfo.setAndroidPackage("com.tencent.mm");
                CommonApplication.getApp().startUpForeignApp(activity, moduleInfo);
            }
        });
        actions.add(action);

        return actions;
    }

    /**
     * Returns the text after the first colon and its following whitespace on the first line of
     * /proc/cpuinfo. For example "Processor\t: ARMv7 rev 1" splits with limit 2 into "Processor\t"
     * and "ARMv7 rev 1". File or read errors are printed and give null.
     */
    private static String getCpuName() {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            String[] array = text.split(":\\s+", 2);
            fr.close();
            return array[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Shows a fixed result string as a toast; the TinkerId action calls it before showing the id.
     */
    private static void logTinkerResult() {

        String result = "This is tinker result fix#13";
        ToastBean.getInstance().showToast(result);
    }

    /**
     * Entry point for developer mode: a non-cancellable prompt whose OK button opens the action
     * list. The check on isFinishing avoids showing a dialog on an activity that is closing.
     */
    public static AlertDialog create(final BaseActivity activity) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("是否进入app开发者模式？")
                .setPositiveButton(com.branoro.wrap.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!activity.isFinishing()) {
                            DeveloperBean.createDialog(activity).show();
                        }
                    }
                }).setNegativeButton(com.branoro.wrap.R.string.cancel, null)
                .setCancelable(false)
                .create();
        return alertDialog;
    }

    /**
     * Builds the action list once, so the labels and Runnables stay fixed while this dialog lives.
     * A click looks up the tapped label and runs every action whose match accepts it, so two
     * actions with the same label would both run.
     */
    private static AlertDialog createDialog(final BaseActivity activity) {
        final List<DeveloperModeAction> actions = getActions(activity);
        final String[] items = new String[actions.size()];

        for (int i = 0; i < actions.size(); i++) {
            items[i] = actions.get(i).getText();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            @SuppressLint("DefaultLocale")
            public void onClick(DialogInterface dialog, int which) {
                String text = items[which];
                for (DeveloperModeAction item : actions) {
                    if (item.match(text)) {
                        item.getRunnable().run();
                    }
                }
            }
        });
        builder.setPositiveButton(com.branoro.wrap.R.string.ok, null);
        return builder.create();
    }

    /**
     * Key under which the selected wallet host is stored in ConfigBean; the reader and the radio
     * group both use it.
     */
    private static final String MIDEA_WALLET_HOST = "midea_wallet_host";

    /**
     * Reads the stored wallet host from ConfigBean under MIDEA_WALLET_HOST, with
     * Wrap.getWalletApi() passed as the second argument.
     */
    public static String getWalletHost() {
        return ConfigBean.getInstance().get(MIDEA_WALLET_HOST, Wrap.getWalletApi(), true);
    }

    @Deprecated
    private static View createWalletRadiogroup(final Activity activity) {
        // The saved host decides which button starts checked; a saved value that matches neither
        // URL exactly leaves both unchecked.
        String save = getWalletHost();
        final String[] urls = new String[]{
                "https://wallet-uat.example/",
                "https://wallet.example/",
        };
        // Generated view ids are added in the same order as urls, so ids.get(i) identifies the
        // button for urls[i].
        final List<Integer> ids = new ArrayList<>(2);
        final RadioGroup group = new RadioGroup(activity);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted to content.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(-1, -2);
        params.leftMargin = ScreenUtil.dip2px(activity, 15);
        params.topMargin = ScreenUtil.dip2px(activity, 15);
        params.rightMargin = ScreenUtil.dip2px(activity, 15);
        for (String url : urls) {
            RadioButton rb = new RadioButton(activity);
            rb.setPadding(10, 0, 0, 0);
            rb.setText(url);
            rb.setTextColor(Color.BLACK);
            rb.setChecked(TextUtils.equals(save, url));
            // View.generateViewId exists only from API 17, so ids are generated and recorded only
            // there.
            if (Build.VERSION.SDK_INT >= 17) {
                int id = View.generateViewId();
                ids.add(id);
                rb.setId(id);
            }
            group.addView(rb, params);
        }

        // The listener is attached after the initial setChecked calls, so building the group never
        // writes to the config; only a user's change does.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Compares the checked id with the recorded ids and saves the matching URL at once
                // under the wallet host key.
                if (checkedId == ids.get(0)) {
                    ConfigBean.getInstance().config(MIDEA_WALLET_HOST, urls[0], true);
                } else if (checkedId == ids.get(1)) {
                    ConfigBean.getInstance().config(MIDEA_WALLET_HOST, urls[1], true);
                }
            }
        });

        return group;
    }

    /**
     * Returns the static list itself, not a copy, so changes made by a caller affect isDeveloper.
     */
    public static List<String> getDevelopers() {
        return developers;
    }

    /**
     * True when the last uid recorded by the application equals one of the ids in the developers
     * list.
     */
    public static boolean isDeveloper() {
        return developers.contains(CommonApplication.getApp().getLastUid());
    }

    @Optional
    public static void uploadCustomLog() {

    }
}
