package com.branoro.service;

import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.events.SyncOrganizationEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.branoro.core.impl.Organization;

/**
 * Background work after login, chosen by the start intent's flags: 1 = organization data is up
 * to date, nothing to sync; 4 = update the organization data; 8 = download it all again.
 */
public class ConnectService extends Service {
    public static final int FLAG_NO_SYNC = 1;
    public static final int FLAG_SYNC = 4;
    public static final int FLAG_FORCE_SYNC = 8;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int command = intent == null ? 0 : intent.getFlags();
        if ((command & (FLAG_SYNC | FLAG_FORCE_SYNC)) != 0) {
            Organization.getInstance(this).syncOrganization((command & FLAG_FORCE_SYNC) != 0);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The organisation data is updated. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SyncOrganizationEvent event) {
        Organization.getInstance(this).syncOrganization(false);
    }

    /** The synchronisation is over: the service has nothing left to do. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideSyncLoadingEvent event) {
        stopSelf();
    }
}
