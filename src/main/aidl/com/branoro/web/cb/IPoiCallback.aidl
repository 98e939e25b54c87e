package com.branoro.web.cb;

interface IPoiCallback {
    void onResult(String result);
}
