/*
 * Stores and reads strings from JavaScript in the SharedPreferences file named after the package,
 * with each key prefixed, so key token is stored as WeexValue-token.
 */
package com.drarezo.weex.module

import android.content.Context

import com.branoro.ConnectApplication
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule

class CommondModule : WXModule() {
    private val PREFIX = "WeexValue-"

    /**
     * A null or blank key or value is ignored without notice, so a stored value cannot be cleared
     * through this method.
     */
    @JSMethod(uiThread = true)
    fun setWeexValue(value: String?, key: String?) {
        //参数不能设置为null
        if (key.isNullOrBlank()) {
            return
        }
        if (value.isNullOrBlank()) {
            return
        }
        val context = ConnectApplication.getAppContext().baseContext
        val preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        preferences.edit().putString(PREFIX + key, value).apply()
    }

    @JSMethod(uiThread = true)
    fun getWeexValueForKey(key: String, jsCallback: JSCallback?) {
        val context = ConnectApplication.getAppContext().baseContext
        val preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        // A key never stored gives an empty string.
        jsCallback?.invoke(preferences.getString(PREFIX + key, ""))
    }
}
