/*
 * Exposes three mail methods to Weex JavaScript, all run off the UI thread; none calls its
 * callback, and getTopMails only reads the integer top field of a non-null parameter, printing the
 * stack trace if that read fails.
 */
package com.drarezo.weex.module

import com.alibaba.fastjson.JSONObject
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule

class MailModule : WXModule() {
    @JSMethod(uiThread = false)
    fun getTopMails(param: JSONObject?, jsCallback: JSCallback?) {
        if (param != null) {
            try {
                param.getIntValue("top")
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    @JSMethod(uiThread = false)
    fun unreadCount(jsCallback: JSCallback?) {}

    @JSMethod(uiThread = false)
    fun sync(jsCallback: JSCallback?) {}
}
