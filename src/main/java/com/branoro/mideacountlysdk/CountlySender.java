package com.branoro.mideacountlysdk;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Sends one event to the Countly server: an HTTP POST of the form-encoded message to serverUrl.
 * Messages left over from failed sends go first; whatever fails now is kept in CountlyStore for
 * the next send. Runs on Countly's single sender thread.
 */
public class CountlySender implements Runnable {
    private static final int TIMEOUT_MS = 10000;

    private final String msg;
    private final String serverUrl;

    /**
     * @param msg       form-encoded body, e.g. "msgJson=...&topic=user_action"
     * @param serverUrl the Countly server address given to Countly.init (resolved to the server setting when sent)
     */
    public CountlySender(String msg, String serverUrl) {
        this.msg = msg;
        this.serverUrl = serverUrl;
    }

    @Override
    public void run() {
        List<String> pending = CountlyStore.takeAll();
        pending.add(msg);
        for (int i = 0; i < pending.size(); i++) {
            if (!send(pending.get(i))) {
                for (String left : pending.subList(i, pending.size())) {
                    CountlyStore.add(left);
                }
                return;
            }
        }
    }

    private boolean send(String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(com.branoro.common.sdk.util.URL.resolve(serverUrl)).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            if (Countly.isDebug) Log.d("USER_ACTION", "sent, HTTP " + code);
            return code >= 200 && code < 300;
        } catch (IOException e) {
            if (Countly.isDebug) Log.d("USER_ACTION", "send failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
