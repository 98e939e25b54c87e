package com.branoro.web.cb;

interface ITgtCallback {
    void onResult(String tgt);
}
