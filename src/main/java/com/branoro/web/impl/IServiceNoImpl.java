/*
 * Exposes ServiceBean's subscription fetch over Binder: the id and the fixed false flag go to the
 * ServiceBean singleton, and only the ServiceInfo is relayed to the remote callback while the
 * Result is discarded. With a null callback the request still runs but reports nothing. A
 * RemoteException from the callback is printed and swallowed.
 */
package com.branoro.web.impl;

import android.os.RemoteException;

import com.drarezo.http.result.Result;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.web.IServiceNo;
import com.branoro.web.cb.IGetServiceInfoCallBack;

public class IServiceNoImpl extends IServiceNo.Stub {
    @Override
    public void fetchSubscribe(int aid, final IGetServiceInfoCallBack cb) throws RemoteException {
        ServiceBean.getInstance().fetchSubscribe(aid, new ServiceBean.GetServiceInfoCallBack() {
            @Override
            public void callBack(ServiceInfo serviceInfo, Result result) {
                if (cb != null) {
                    try {
                        cb.callBack(serviceInfo);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, false);
    }
}
