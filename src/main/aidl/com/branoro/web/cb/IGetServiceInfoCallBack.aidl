package com.branoro.web.cb;

import com.branoro.serviceno.info.ServiceInfo;

interface IGetServiceInfoCallBack {
    void callBack(in ServiceInfo serviceInfo);
}
