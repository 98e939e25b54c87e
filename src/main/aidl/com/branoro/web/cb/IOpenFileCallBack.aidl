package com.branoro.web.cb;

interface IOpenFileCallBack {
    void OnFinish();
    void callBack(String ext, String filePath, String fileName, String fileUrl);
}
