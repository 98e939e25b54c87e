/*
 * Stand-in for com.tbruyelle.rxpermissions2.RxPermissions, a runtime-permission helper that no
 * package registry serves. Written from its callers (WeexDemoActivity, SessionShortCutView, the
 * Cordova plugins): new RxPermissions(activity).request(permissions...). The request itself is
 * handed to the app's RxPermissionsUtils.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;

import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;

import io.reactivex.Observable;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Emits once: true when every permission is granted (after asking the user if needed). */
    public Observable<Boolean> request(String... permissions) {
        return RxPermissionsUtils.request(activity, permissions);
    }
}
