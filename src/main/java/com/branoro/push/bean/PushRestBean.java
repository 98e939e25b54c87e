package com.branoro.push.bean;

import android.net.Uri;

import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.DeviceInfoUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.push.PushBuilder;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import io.reactivex.schedulers.Schedulers;

/**
 * The server side of push: binds an account to this device for push delivery (POST form appKey,
 * account, deviceId, romType, bind to the push server; URL.resolve sends it to the server
 * setting). pushSuccess tells PushBean that the account is bound and need not be bound again.
 */
public class PushRestBean {
    /** The push server's bind request. */
    private static final String BIND_URL = "https://push.example/push-api/bind";
    private static final PushRestBean instance = new PushRestBean();

    private volatile boolean pushSuccess;

    private PushRestBean() {
    }

    public static PushRestBean getInstance() {
        return instance;
    }

    public boolean isPushSuccess() {
        return pushSuccess;
    }

    public void setPushSuccess(boolean pushSuccess) {
        this.pushSuccess = pushSuccess;
    }

    /**
     * Sends the request on an io thread; a bind that the server accepts (code 200) marks push as bound.
     *
     * @param bind true to bind account to this device, false to release it
     */
    public void bind(final PushBuilder builder, final String account, final boolean bind) {
        final String form = new Uri.Builder()
                .appendQueryParameter("appKey", builder.getBase_appkey())
                .appendQueryParameter("account", account)
                .appendQueryParameter("deviceId", DeviceInfoUtil.getDeviceId(builder.getContext()))
                .appendQueryParameter("romType", builder.getRomType().name())
                .appendQueryParameter("bind", String.valueOf(bind))
                .build().getEncodedQuery();
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean ok = post(form);
                    pushSuccess = bind && ok;
                    MLog.d("PushRestBean.bind " + account + " " + bind + ": " + (ok ? "done" : "refused"));
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
        });
    }

    private static boolean post(String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new java.net.URL(URL.resolve(BIND_URL)).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8")).optInt("code") == 200;
        } finally {
            conn.disconnect();
        }
    }
}
