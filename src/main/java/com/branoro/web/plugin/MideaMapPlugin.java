/*
 * Routes map actions from Cordova web pages to native code: opening an external map app on a point
 * or a route, one-shot location with a permission check, starting and stopping periodic location
 * updates, and POI search. Most work goes through the interfaces returned by
 * WebAidlManger.getInterface(), which answer over remote calls and report back through Stub
 * callbacks that settle the Cordova CallbackContext. execute stores the current callback context
 * in a shared field before it dispatches. location copies that field into a local, so its delayed
 * callbacks answer the call that started them. A static helper checks for mock-location settings
 * or a virtual-app environment and shows a warning dialog on the UI thread.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.util.GPSUtil;
import com.branoro.map.R;
import com.branoro.utils.VirtualApkCheckUtil;
import com.branoro.web.WebAidlManger;
import com.branoro.web.cb.IMapOnceCallback;
import com.branoro.web.cb.IPermissionCallback;
import com.branoro.web.cb.IPoiCallback;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web调用Native，地图相关功能
 *
 */
public class MideaMapPlugin extends CordovaPlugin {
    /**
     * Holds the callback context of the most recent execute call. Each call overwrites it, so
     * asynchronous work must keep its own copy, as location does.
     */
    protected CallbackContext mCallbackContext;

    /**
     * Returns true for the six handled actions: navTo, navToWithFrom, location,
     * startUpdatingLocation, stopUpdatingLocation and getPois. Returns false for any other action
     * so Cordova treats it as unknown.
     */
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Must be set before location runs, because location reads this field instead of taking
        // the context as a parameter.
        this.mCallbackContext = callbackContext;
        final Activity activity = cordova.getActivity();
        if (action.equals("navTo")) {
            try {
                String appName = WebAidlManger.getInterface().getIApplication().getAppName();
                // Arguments are longitude first, then latitude. optDouble yields NaN for a missing
                // or non-numeric entry, so a bad coordinate is formatted into the URI as "NaN"
                // instead of failing here.
                final Double longitude = args.optDouble(0);
                final Double latitude = args.optDouble(1);
                String name = "";
                // The POI name is an optional third argument. Without it the poiname parameter
                // stays empty.
                if (args.length() > 2) {
                    name = args.getString(2);
                }
                try {
                    // Only the name is URI-encoded. Example: lon 113.3, lat 23.1, name "A B" gives
                    // "...poiname=A%20B&lat=23.1&lon=113.3&dev=0", with latitude placed before
                    // longitude.
                    String uriString = String.format("androidamap://viewMap?sourceApplication=%s&poiname=%s&lat=%s&lon=%s&dev=0", appName, Uri.encode(name), latitude, longitude);
                    Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(uriString));
                    intent.addCategory("android.intent.category.DEFAULT");
                    // setPackage limits the intent to that single app. If it is not installed,
                    // startActivity throws ActivityNotFoundException, and the catch below reports
                    // it as an error.
                    intent.setPackage("com.autonavi.minimap");
                    // navTo never calls success, so the page only hears back on failure.
                    activity.startActivity(intent);

                } catch (Exception e) {
                    MLog.e(e);
                    callbackContext.error(cordova.getActivity().getString(R.string.tips_baidumap_fail));
                }
            } catch (RemoteException e) {
                // Reached only when fetching the app name over the remote interface fails.
                MLog.e(e);
                callbackContext.error(cordova.getActivity().getString(R.string.tips_baidumap_fail));
            }
            return true;
        } else if (action.equals("navToWithFrom")) {
            try {
                String appName = WebAidlManger.getInterface().getIApplication().getAppName();
                final Double longitudeTo = args.optDouble(0);
                final Double latitudeTo = args.optDouble(1);
                final Double longitudeFrom = args.optDouble(2);
                final Double latitudeFrom = args.optDouble(3);
                // Argument order is destination longitude, destination latitude, start longitude,
                // start latitude, then an optional destination name at index 4. The start name is
                // always the fixed default.
                String name = "目的地";
                String fromName = "我的位置";
                if (args.length() > 4) {
                    name = args.getString(4);
                }
                // Only the destination name is encoded. fromName is inserted as is.
                String uriString = String.format("androidamap://route?sourceApplication=%s&slat=%s&slon=%s&sname=%s&dlat=%s&dlon=%s&dname=%s&dev=0&m=0&t=1", appName, latitudeFrom, longitudeFrom, fromName, latitudeTo, longitudeTo, Uri.encode(name));
                Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(uriString));
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setPackage("com.autonavi.minimap");
                activity.startActivity(intent);

            } catch (ActivityNotFoundException e) {
                // Unlike navTo, a missing map app here shows an install prompt rather than an
                // error callback, and the callback is left unanswered.
                AlertDialog dialog = new AlertDialog.Builder(cordova.getActivity()).setMessage("尚未安装高德")
                        .setPositiveButton("去安装", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A market: URI asks the system to open the app store page for
                                // that package.
                                Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                activity.startActivity(it);
                            }
                        }).setNegativeButton(android.R.string.cancel, null).create();
                dialog.show();
            } catch (Exception e) {
                MLog.e(e);
                callbackContext.error(cordova.getActivity().getString(R.string.tips_baidumap_fail));
            }
            return true;
        } else if (action.equals("location")) {
            location(args, activity);
            return true;
        } else if ("startUpdatingLocation".equals(action)) {
            try {
                //设置定位时间间隔
                long interval;
                // With no argument the interval defaults to 2000. optLong yields 0 when the first
                // argument is not a number.
                if (args.length() > 0) {
                    interval = args.optLong(0);
                } else {
                    interval = 2000;
                }
                WebAidlManger.getInterface().getIMap().startUpdatingLocation(interval);
                // Success means the request was handed to the map interface. Location fixes
                // themselves are not delivered through this callback.
                callbackContext.success();
            } catch (Exception e) {
                MLog.e(e);
                callbackContext.error(cordova.getActivity().getString(R.string.tips_plugin_location_fail));
            }
            return true;
        } else if ("stopUpdatingLocation".equals(action)) {
            try {
                WebAidlManger.getInterface().getIMap().stopUpdatingLocation();
            } catch (Exception e) {
                MLog.e(e);
            } finally {
                // Placed in finally, so stop reports success even when the remote call throws.
                callbackContext.success();
            }
            return true;
        } else if ("getPois".equals(action)) {
            try {
                //搜索关键词
                String keyWord = args.optString(0);
                //返回条目
                int pageSize = args.optInt(1);
                //当前分页
                int currentPage = args.optInt(2);
                //当前坐标
                double latitude = args.optDouble(3);
                // Arguments are positional: keyword, page size, page, latitude, longitude, city.
                // Missing entries become an empty string, 0 or NaN.
                double longitude = args.optDouble(4);
                String cityName = args.optString(5);
                // The search result string goes to the page unchanged. Only an exception thrown
                // while starting the search produces an error.
                WebAidlManger.getInterface().getIMap().poiSearch(keyWord, pageSize, currentPage, latitude, longitude, cityName, new IPoiCallback.Stub() {
                    @Override
                    public void onResult(String result) throws RemoteException {
                        callbackContext.success(result);
                    }
                });
            } catch (Exception e) {
                MLog.e(e);
                callbackContext.error(e.toString());
            }
            return true;
        }

        return false;
    }

    /**
     * Runs in two asynchronous steps: request both location permissions, then, once granted, ask
     * the map interface for a single fix and build a JSON reply. args[0] selects the coordinate
     * format.
     */
    protected void location(final JSONArray args, final Activity activity) {
        // Captured now, so the callbacks below answer this call even if a later execute replaces
        // mCallbackContext.
        final CallbackContext cb = mCallbackContext;
        try {
            //1、获取权限
            final String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            WebAidlManger.getInterface().getIPermissions().request(permissions, new IPermissionCallback.Stub() {
                @Override
                public void onResult(boolean b) throws RemoteException {
                    // On denial the error is sent first, then a dialog offers the system location
                    // settings.
                    if (!b) {
                        cb.error("获取权限失败");
                        //跳转至权限设置页面
                        settingDialog();
                        return;
                    }

                    //2、权限获取成功，开始定位
                    WebAidlManger.getInterface().getIMap().location(new IMapOnceCallback.Stub() {
                        @Override
                        public void onResult(double longitude, double latitude, String address, String province, String city, String adCode, String district, String street) throws RemoteException {
                            // A null or empty address counts as a failed fix, even when
                            // coordinates were returned.
                            if (!TextUtils.isEmpty(address)) {
                                try {
                                    JSONObject json = new JSONObject();
                                    // Format "1" and format "2" go through the GPSUtil converters,
                                    // which take (latitude, longitude) and are read back as
                                    // [latitude, longitude]. A missing argument, "0" or any other
                                    // string returns the raw values.
                                    String format = args.optString(0, "0");
                                    switch (format) {
                                        case "1":
                                            double[] r = GPSUtil.gcj02_To_Gps84(latitude, longitude);
                                            json.put("latitude", r[0]);
                                            json.put("longitude", r[1]);
                                            break;
                                        case "2":
                                            double[] t = GPSUtil.gcj02_To_Bd09(latitude, longitude);
                                            json.put("latitude", t[0]);
                                            json.put("longitude", t[1]);
                                            break;
                                        case "0":
                                        default:
                                            json.put("longitude", longitude);
                                            json.put("latitude", latitude);
                                            break;
                                    }
                                    json.put("address", address);
                                    json.put("province", province);
                                    json.put("city", city);
                                    // adCode is exposed to the page under the key "citycode".
                                    json.put("citycode", adCode);
                                    json.put("district", district);
                                    json.put("street", street);

                                    if (cb != null) {
                                        cb.success(json);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A JSON failure is reported with the same generic location
                                    // error.
                                    failLocation(cb);
                                }
                            } else {
                                failLocation(cb);
                            }
                        }

                        @Override
                        public void onFail() throws RemoteException {
                            failLocation(cb);
                        }
                    });

                }
            });

        } catch (RemoteException e) {
            MLog.e(e);
            // Runs synchronously before execute returns, so the field still holds the same context
            // as cb here.
            handldFetchLocationFaild(activity);
        }

    }

    /**
     * Shows a dialog whose positive button opens the system location-source settings through
     * cordova.startActivityForResult, with this plugin as receiver and request code 1001.
     */
    private void settingDialog() {
        new AlertDialog.Builder(cordova.getActivity())
                .setTitle("提示")
                .setMessage("美的通向您申请手机定位权限，请前往手机系统设置中打开定位服务，并允许美的通使用定位服务。")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        cordova.startActivityForResult(MideaMapPlugin.this, intent, 1001);
                    }
                }).show();
    }

    /**
     * Sends the localized location-failure message. Does nothing when cb is null.
     */
    private void failLocation(CallbackContext cb) {
        if (cb != null) {
            cb.error(cordova.getActivity().getString(R.string.tips_plugin_location_fail));
        }
    }

    /**
     * Sends the same failure message as failLocation, but to the shared field instead of a
     * captured context.
     */
    protected void handldFetchLocationFaild(Activity activity) {
        if (this.mCallbackContext != null) {
            this.mCallbackContext.error(cordova.getActivity().getString(R.string.tips_plugin_location_fail));
        }
    }


    /**
     * 是否允许模拟定位，或运行在虚拟软件（如VA）中。
     *
     * @param context 上下文
     * @return 是否允许模拟定位
     */
    public static boolean isAllowMockLocation(final Activity context) {
        // 先判断是否开启允许模拟位置
        boolean canMockPosition = (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0) && Build.VERSION.SDK_INT <= 22;
        // canMockPosition is true only when the secure setting is nonzero and SDK_INT is 22 or
        // lower. On later versions it is always false, so the virtual-app check decides the
        // result.
        if (canMockPosition) {
            // The dialog is posted with runOnUiThread, so callers on any thread get the return
            // value at once without waiting for the user.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(context).setTitle("提示").setMessage("定位失败，需要关闭【允许模拟位置】功能后才能使用定位服务。")
                            .setPositiveButton("去关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    //跳转到开发者页面
                                    context.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                                }
                            }).show();
                }
            });
        } else {
            //再判断是否运行在虚拟软件（如VA）中
            boolean isOpenVA = VirtualApkCheckUtil.getSingleInstance().isOpenVirtualApp(context);
            if (isOpenVA) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(context).setTitle("提示").setMessage("定位失败，请卸载模拟位置软件后再使用定位服务。")
                                .setPositiveButton("好的", null).show();

                    }
                });
                // Returns true on both paths that show a dialog. When neither check matches, the
                // method returns false below.
                return true;
            }
        }
        return canMockPosition;
    }
}
