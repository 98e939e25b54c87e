/*
 * Lets Binder callers request runtime permissions in this process and receive the outcome through
 * IPermissionCallback. The request runs through RxPermissionsUtils, and results are delivered on
 * the Android main thread. A failed request is logged and then reported as false.
 */
package com.branoro.web.impl;

import android.os.RemoteException;

import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.web.IPermissions;
import com.branoro.web.cb.IPermissionCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class IPermissionsImpl extends IPermissions.Stub {

    @Override
    public void request(String[] permissions, final IPermissionCallback callback) throws RemoteException {
        // Returns at once; observeOn moves the callback onto the main thread.
        RxPermissionsUtils.request(CommonApplication.getAppContext(), permissions)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        // A null callback is allowed, in which case the result is dropped.
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                        // A failure is passed on as false, so the caller sees it the same way as a
                        // denial.
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                });
    }
}
