package com.branoro.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.branoro.events.ConnectionChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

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

        /** The connection came or went: the last known connectivity is read again. */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(ConnectionChangeEvent event) {
            Activity current = activity.get();
            ConnectivityManager manager = current == null ? null : (ConnectivityManager) current.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            connected = manager == null ? connected : info != null && info.isConnected();
        }
    }
}
