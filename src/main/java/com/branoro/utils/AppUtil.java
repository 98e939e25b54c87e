package com.branoro.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.branoro.commonui.CommonApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * App-wide helpers: the shared background pool, permissions, system screens.
 */
public class AppUtil {
    private static final ExecutorService APP_POOL = Executors.newFixedThreadPool(4);
    private static final Scheduler APP_SCHEDULER = Schedulers.from(APP_POOL);

    /** Scheduler over the app's shared background pool. */
    public static Scheduler appPool() {
        return APP_SCHEDULER;
    }

    /** The app's shared background pool itself. */
    public static ExecutorService getAppThreadPool() {
        return APP_POOL;
    }

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** Opens the system settings page of this app, where permissions can be granted. */
    public static void startInstalledAppDetailsActivity(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** Opens the dialer with the number filled in. */
    public static void doCallAction(String tel, Context context) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * One line per dangerous permission the app declares but has not been granted, with the
     * system's label for it; "" when all are granted.
     */
    public static String getPermissionsAskMsg() {
        Context context = CommonApplication.getAppContext();
        PackageManager pm = context.getPackageManager();
        StringBuilder msg = new StringBuilder();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null) {
                return "";
            }
            for (String permission : info.requestedPermissions) {
                if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                    continue;
                }
                CharSequence label = permission;
                try {
                    PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
                    if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) != PermissionInfo.PROTECTION_DANGEROUS) {
                        continue;
                    }
                    label = permissionInfo.loadLabel(pm);
                } catch (PackageManager.NameNotFoundException ignored) {
                    // unknown to the system: shown by name
                }
                if (msg.length() > 0) {
                    msg.append('\n');
                }
                msg.append(label);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        return msg.toString();
    }
}
