package com.branoro.job;

import android.content.Context;
import android.preference.PreferenceManager;

import com.branoro.bean.ConfigBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.database.McDatabaseHelper;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Remote data erase ordered by the server. MainActivity stores the erase order's id under the
 * default preference "DataErase" and logs out; this job then wipes the user's local data.
 */
public class DataEraseJob {
    private static final String KEY_DATA_ERASE = "DataErase";
    private static final long RETRY_MINUTES = 15;
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor();

    /** True while an erase order is pending. */
    public static boolean enable(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(KEY_DATA_ERASE);
    }

    /** Runs the erase now, on a background thread. */
    public static void scheduleJobImmediately() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                eraseIfPending();
            }
        });
    }

    /** Checks again every 15 minutes and erases while an order is pending (covers a failed run). */
    public static void scheduleJob() {
        EXECUTOR.schedule(new Runnable() {
            @Override
            public void run() {
                if (eraseIfPending()) {
                    scheduleJob();
                }
            }
        }, RETRY_MINUTES, TimeUnit.MINUTES);
    }

    /** Returns true when the erase was needed but failed, so a later retry is due. */
    private static boolean eraseIfPending() {
        Context context = CommonApplication.getAppContext();
        if (!enable(context)) {
            return false;
        }
        try {
            McDatabaseHelper.clear();
            for (String name : context.databaseList()) {
                if (name.startsWith("mc_") && !name.startsWith("mc_config")) {
                    context.deleteDatabase(name);
                }
            }
            deleteChildren(context.getFilesDir());
            deleteChildren(context.getCacheDir());
            ConfigBean.getInstance().clear("user_password", "user_accesstoken");
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove(KEY_DATA_ERASE).apply();
            return false;
        } catch (Exception e) {
            MLog.e(e);
            return true;
        }
    }

    private static void deleteChildren(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteChildren(child);
            }
            child.delete();
        }
    }
}
