// The main process's plugin services (scan extras, shake, file opening, picker, speech, WeChat
// share), as the web process's plugins see them. Implemented by com.branoro.web.impl.IPluginImpl.
package com.branoro.web;

import android.content.Intent;
import com.branoro.web.cb.IFlyTekCallBack;
import com.branoro.web.cb.IOpenFileCallBack;
import com.branoro.web.cb.IShakeCallBack;
import com.branoro.web.cb.IWeChatCallBack;

interface IPlugin {
    void initScan(String content);
    String getUrlExtras(String appid);
    void shakeStop();
    void shakeStart(IShakeCallBack cb);
    String getOpenIdentifier();
    String getScanExtras();
    void setScanExtras(String extra);
    String getExtra();
    void setExtra(String extra);
    Intent getMatisseIntent(int number);
    void setExtraNull();
    String getExtra1(String appids, in Map exta);
    String getExtra2(String appids);
    void openFile(String url, IOpenFileCallBack icb, String downLoadFileName, String fileMimeType);
    void speakAction(String type, String vadBOS, String vadEOS, IFlyTekCallBack icf);
    void weChatAction(String Url, String Title, String content, String icon, int type, IWeChatCallBack iWeChatCallBack);
}
