package com.branoro.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.WeakReference;

/**
 * Listens for connectivity changes (registered by MainActivity) and hands them to the Observer.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        Observer.getInstance().connected = info != null && info.isConnected();
    }

    /**
     * Knows the activity currently watching the network (attached on each resume) and the last
     * known connectivity.
     */
    public static class Observer {
        private static final Observer instance = new Observer();
        private WeakReference<Activity> activity = new WeakReference<>(null);
        private volatile boolean connected = true;

        public static Observer getInstance() {
            return instance;
        }

        public void attach(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        public void onDestroy() {
            activity.clear();
        }
    }
}
