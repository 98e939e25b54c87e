/*
 * Opens a link from a message, trying three cases in order. An http URL without the widget marker
 * opens as a page with no title. JSON text whose action is sms_login starts an activity named
 * after the package. Anything else is parsed for a widget identifier and optional extras. Any
 * extras are stored on PluginBean before the app with that identifier opens. Parse failures are
 * ignored or logged, and with no identifier nothing opens.
 */
@file:JvmName("WebLinkHelperKt")

package com.drarezo.decorate

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.branoro.common.sdk.log.MLog
import com.branoro.commonui.type.From
import com.branoro.commonui.util.WebHelper
import com.branoro.map.sdk.bean.PluginBean

import org.json.JSONObject

/**
 * 打开消息中的链接：普通网页、短信登录或按标识打开应用
 */
fun toWeb(url: String, context: Context) {
    if (url.startsWith("http") && !url
                    .contains("mc_widget_identifier")) {
        WebHelper.intent(context).from(From.WEB_NO_TITLE).url(url).start()
        return
    }
    if (url.contains("action")) {
        try {
            val json = JSONObject(url)
            val action = json.opt("action")
            if ("sms_login" == action) {
                val smsLogin = Intent(context.packageName + ".SmsLoginActivity")
                context.startActivity(smsLogin)
                return
            }
        } catch (e: Exception) {
        }

    }
    var identifier: String? = null
    var h5ExtraStr: String? = null
    try {
        // http链接从查询参数中读取 mc_widget_identifier 和 extras
        if (url.startsWith("http")) {
            val json = JSONObject(PluginBean.getQueryParam(url).toString())
            identifier = json.optString("mc_widget_identifier")
            h5ExtraStr = json.optString("extras")
        } else if (url.startsWith("mcwidgetidentifier:")) {
            // "mcwidgetidentifier:abc" gives identifier "abc". Only the second colon-separated
            // piece is kept, so any later colon cuts it short.
            val arr = url.split(":")
            if (arr.size >= 2) {
                identifier = arr[1]
            }
        } else {
            val json = JSONObject(url)
            identifier = json.optString("mc_widget_identifier")
            h5ExtraStr = json.optString("extras")
        }
    } catch (e: Exception) {
        MLog.e(e)
    }
    if (!TextUtils.isEmpty(h5ExtraStr)) {
        PluginBean.getInstance(context).setExtrasStr(h5ExtraStr)
    }
    if (!TextUtils.isEmpty(identifier)) {
        WebHelper.intent(context)
                .from(From.MAIN)
                .identifier(identifier)
                .start()
    }
}
