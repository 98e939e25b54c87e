package com.branoro.web.cb;

interface IFlyTekCallBack {
    void getResult(String result);
    void onError(String msg);
    void onComplete();
}
