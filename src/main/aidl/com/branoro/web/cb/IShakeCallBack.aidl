package com.branoro.web.cb;

interface IShakeCallBack {
    void OnFinish();
}
