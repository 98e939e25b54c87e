package com.branoro.web.cb;

interface IWeChatCallBack {
    void success();
    void onError(String err);
}
