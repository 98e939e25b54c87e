package com.branoro.web.cb;

interface IPermissionCallback {
    void onResult(boolean result);
}
