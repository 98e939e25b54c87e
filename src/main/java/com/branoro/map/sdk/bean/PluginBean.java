package com.branoro.map.sdk.bean;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;

import com.branoro.commonui.CommonApplication;
import com.branoro.map.sdk.model.VersionInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Data handed to the web modules (plugins): extras for the next module opened (and the module it is
 * for), the scanned text for the scan plugin, the latest app version found by the update check; and
 * the shake detector of the shake plugin.
 */
public class PluginBean extends BaseBean {
    /** Acceleration (m/s², gravity included) above which a move counts as a shake. */
    private static final float SHAKE_THRESHOLD = 19f;
    /** Shakes closer together than this count once. */
    private static final long SHAKE_INTERVAL_MS = 1000;
    private static PluginBean instance;
    private JSONObject extras;
    private VersionInfo newVersionInfo;
    private String openIdentifier;
    private String scanExtras;
    private SensorEventListener shakeListener;

    private PluginBean() {
    }

    public static synchronized PluginBean getInstance(Context context) {
        if (instance == null) {
            instance = new PluginBean();
        }
        return instance;
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    /** Extras given as a JSON string; a string that is not JSON clears them. */
    public void setExtrasStr(String extras) {
        try {
            this.extras = new JSONObject(extras);
        } catch (Exception e) {
            this.extras = null;
        }
    }

    /** The query parameters of a URL, as a JSON object (a repeated name keeps its first value). */
    public static JSONObject getQueryParam(String url) {
        JSONObject params = new JSONObject();
        Uri uri = Uri.parse(url);
        try {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        } catch (Exception e) {
            // an opaque URI has no query
        }
        return params;
    }

    public void setNewVersionInfo(VersionInfo newVersionInfo) {
        this.newVersionInfo = newVersionInfo;
    }

    /** The result of the last update check (null before one). */
    public VersionInfo getNewVersionInfo() {
        return newVersionInfo;
    }

    /** The module opened last (its identifier). */
    public void setOpenIdentifier(String openIdentifier) {
        this.openIdentifier = openIdentifier;
    }

    public String getOpenIdentifier() {
        return openIdentifier;
    }

    public void setScanExtras(String scanExtras) {
        this.scanExtras = scanExtras;
    }

    public String getScanExtras() {
        return scanExtras;
    }

    /** The extras handed to the modules: a copy of them ({} without any). */
    public JSONObject getExtra(Context context, JSONArray appids) {
        try {
            return extras == null ? new JSONObject() : new JSONObject(extras.toString());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** The extras with the given values added. */
    public JSONObject getExtra(Context context, JSONArray appids, Map values) throws Exception {
        JSONObject extra = getExtra(context, appids);
        if (values != null) {
            for (Object key : values.keySet()) {
                extra.put(String.valueOf(key), values.get(key));
            }
        }
        return extra;
    }

    /** The extras of the module appid when it is the one opened last, else none. */
    public JSONObject getUrlExtras(String appid) {
        return appid != null && appid.equals(openIdentifier) ? getExtra(null, null) : new JSONObject();
    }

    /** Told of each shake of the device. */
    public interface ShakeCallBack {
        void OnShake();
    }

    /** Listens to the accelerometer until shakeStop; each shake (once a second at most) is told to callBack. */
    public synchronized void shakeStart(final ShakeCallBack callBack) {
        shakeStop();
        SensorManager sensors = (SensorManager) CommonApplication.getApp().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors == null ? null : sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            return;
        }
        shakeListener = new SensorEventListener() {
            private long last;

            @Override
            public void onSensorChanged(SensorEvent event) {
                float x = event.values[0], y = event.values[1], z = event.values[2];
                long now = System.currentTimeMillis();
                if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD && now - last > SHAKE_INTERVAL_MS) {
                    last = now;
                    callBack.OnShake();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        sensors.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    public synchronized void shakeStop() {
        if (shakeListener != null) {
            ((SensorManager) CommonApplication.getApp().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(shakeListener);
            shakeListener = null;
        }
    }
}
