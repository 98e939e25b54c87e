/*
 * Exposes getDeviceInfo to Weex JavaScript: it requests the phone-state and Wi-Fi-state
 * permissions and, when the request emits true, fills one JSONObject with app, device, Wi-Fi,
 * phone and location details and passes it to the callback. The Wi-Fi, IMEI and location sections
 * sit in separate try blocks, so a failure in one is logged and only drops that section's
 * remaining keys. When the request emits false, the callback gets a text message for each
 * permission still not granted; an error from the request is only logged and the callback is never
 * called.
 */
package com.drarezo.weex.module

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.telephony.TelephonyManager
import android.text.TextUtils

import com.drarezo.util.ToastUtils
import com.branoro.ConnectApplication
import com.branoro.common.sdk.log.MLog
import com.branoro.common.sdk.util.DeviceInfoUtil
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils
import com.branoro.web.WebAidlManger
import com.branoro.wrap.R
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule

import org.json.JSONObject

class CommonModule : WXModule() {

    /**
     * Get device information
     */
    @JSMethod(uiThread = true)
    @SuppressLint("CheckResult")
    fun getDeviceInfo(jsCallback: JSCallback?) {
        // The application's base context serves both the permission request and every system
        // service lookup below.
        val context = ConnectApplication.getAppContext().baseContext
        RxPermissionsUtils.request(context, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE)
            .subscribe({ aBoolean ->
                if (aBoolean) {
                    val iApplication = WebAidlManger.getInterface().iApplication
                    val jsonObject = JSONObject()
                    jsonObject.put("appKey", iApplication.appkey)
                    jsonObject.put("appVersion", iApplication.appVersion)
                    jsonObject.put("appName", iApplication.appName)
                    jsonObject.put("deviceName", Build.MANUFACTURER)
                    val deviceId = DeviceInfoUtil.getDeviceId(context)
                    //如果没有权限，返回的Id为未知或为空
                    if (TextUtils.isEmpty(deviceId)
                        || TextUtils.equals(deviceId, "unknown")) {
                        ToastUtils.showShort(context, context.getString(R.string.no_read_phone_state_tip))
                    }
                    // The id is written even when empty or unknown; the check above only adds a
                    // toast.
                    jsonObject.put("deviceId", deviceId)
                    jsonObject.put("deviceIp", DeviceInfoUtil.getLocalIpAddress(context))
                    // With org.json, putting null removes the key, so the result carries no
                    // sessionKey field.
                    jsonObject.put("sessionKey", null)
                    jsonObject.put("platform", "android")

                    /**
                     * 获取wifi信息
                     */
                    try {
                        //通过context 的getSystemService方法活动一个wifimanger对象
                        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                        //wifi 是否ON
                        if (wifiManager != null) {
                            val state = wifiManager.wifiState
                            // True only when the state is WIFI_STATE_ENABLING or
                            // WIFI_STATE_ENABLED; every other state gives false.
                            jsonObject.put("WifiState", state != WifiManager.WIFI_STATE_DISABLING &&
                                state != WifiManager.WIFI_STATE_DISABLED &&
                                state != WifiManager.WIFI_STATE_UNKNOWN &&
                                (state == WifiManager.WIFI_STATE_ENABLING ||
                                    state == WifiManager.WIFI_STATE_ENABLED))

                            //通过wifiInfo对象，获取相连wifi的相关信息
                            val mWifiInfo = wifiManager.connectionInfo
                            if (mWifiInfo != null) {
                                jsonObject.put("mac", mWifiInfo.macAddress)
                                val ipAddress = mWifiInfo.ipAddress
                                // Prints the int's highest byte first; masking each shifted value
                                // with 0xff keeps every octet in 0..255 even though shr copies the
                                // sign bit. For example 0xC0A8010A gives 192.168.1.10.
                                val ip = (ipAddress shr 24 and 0xff).toString() + "." +
                                    (ipAddress shr 16 and 0xff) + "." +
                                    (ipAddress shr 8 and 0xff) + "." +
                                    (ipAddress and 0xff)
                                jsonObject.put("ip", ip)
                            }

                        }
                    } catch (ignore: Exception) {
                        MLog.e(ignore)
                    }

                    // IMEI is added only when READ_PHONE_STATE is granted at this point; any
                    // exception from the lookup is logged and imei is left out.
                    try {
                        //判断用户是否授权
                        if (ActivityCompat.checkSelfPermission(
                                context,
                                Manifest.permission.READ_PHONE_STATE,
                            )
                            == PackageManager.PERMISSION_GRANTED) {
                            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                            jsonObject.put("imei", manager.deviceId)
                        }
                    } catch (ignore: Exception) {
                        MLog.e(ignore)
                    }

                    // mobileType and cpuName sit outside the try blocks, so they are present
                    // whenever this branch runs; cpuName is always empty.
                    jsonObject.put("mobileType", Build.MODEL)
                    jsonObject.put("cpuName", "")
                    try {
                        val locationManager =
                            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                        // 通过GPS卫星定位
                        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        // 通过WLAN或移动网络确定的位置
                        val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                        // True if either the GPS or the network provider is enabled.
                        jsonObject.put("GpsState", gps || network)
                        var isMockLocation = false
                        // The secure mock-location setting is read only below API 18; on newer
                        // versions mockLocation stays false.
                        if (Build.VERSION.SDK_INT < 18) {
                            isMockLocation = Settings.Secure.getInt(context.contentResolver, Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0
                        }
                        jsonObject.put("mockLocation", isMockLocation)
                    } catch (ignore: Exception) {
                        MLog.e(ignore)
                    }

                    // Invoked once, after all sections, with whatever keys were collected.
                    jsCallback?.invoke(jsonObject)
                } else {
                    // Each permission is checked on its own, so the callback may be invoked twice,
                    // once per missing permission, or not at all if both turn out granted.
                    val hasReadPhoneStatePermission = ContextCompat
                        .checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    val hasWifiStatePermission = ContextCompat
                        .checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
                    if (!hasReadPhoneStatePermission) {
                        jsCallback?.invoke("can not read device info")
                    }
                    if (!hasWifiStatePermission) {
                        jsCallback?.invoke("can not read wifi info")
                    }
                }
            }, { throwable -> MLog.e(throwable) })

    }

}
