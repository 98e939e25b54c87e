/*
 * Exposes a Weex module method that JavaScript calls to navigate the native app by a route string.
 * jump dispatches on path: mail routes go to MailUtil, "h5" resolves a module identifier through
 * the interface from WebAidlManger and starts a web activity by class name, and "web" opens a URL
 * through WebHelper. Each handled route reports success or failure through the optional
 * jsCallback, so the JS side learns the outcome.
 */
package com.drarezo.weex.module

import android.content.ComponentName
import android.content.Intent
import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.drarezo.weex.WXErrorResult
import com.drarezo.weex.WXSuccessResult
import com.branoro.common.sdk.log.MLog
import com.branoro.commonui.type.From
import com.branoro.commonui.util.WebHelper
import com.branoro.utils.MailUtil
import com.branoro.web.WebAidlManger
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule
import com.yonghui.zsyh.R

class RouterModule : WXModule() {
    /**
     * uiThread = true makes Weex invoke this on the main thread, where the activity starts below
     * run.
     */
    @JSMethod(uiThread = true)
    fun jump(path: String?, params: JSONObject?, jsCallback: JSCallback?) {
        MLog.i("weex routerModule jump: $path , params:$params")
        // Any exception here, including the one thrown by !! below, is printed and
        // reported to jsCallback as an error.
        try {
            // A path matching none of the branches, including a null path, falls through without
            // invoking jsCallback.
            when (path) {
                "mail.list" -> {
                    MailUtil.openMail(mWXSDKInstance.context)
                    jsCallback?.invoke(WXSuccessResult())
                }
                "mail.detail" -> {
                }
                "mail.send" -> {
                    // A missing params object yields null name and email, which are passed to
                    // MailUtil as they are.
                    MailUtil.sendMail(mWXSDKInstance.context, params?.getString("name"), params?.getString("email"))
                    jsCallback?.invoke(WXSuccessResult())
                }
                "h5" -> {
                    val identifier = params?.getString("identifier")
                    // TextUtils.isEmpty treats both null and empty as missing, so an absent params
                    // object also ends here.
                    if (TextUtils.isEmpty(identifier)) {
                        jsCallback?.invoke(WXErrorResult(mWXSDKInstance.context.getString(com.branoro.wrap.R.string.tips_module_id_null)))
                        return
                    }
                    // Throws if iModule is null, which the catch below reports to JS as an
                    // error.
                    val iModule = WebAidlManger.getInterface().iModule!!
                    val moduleInfo = iModule.queryForIdentifier(identifier)
                    // An identifier the module service does not know gets the same error message
                    // as a missing one.
                    if (moduleInfo == null) {
                        jsCallback?.invoke(WXErrorResult(mWXSDKInstance.context.getString(com.branoro.wrap.R.string.tips_module_id_null)))
                        return
                    }
                    val extra = params?.getString("extra")
                    // The extra is wrapped as a showWidgetKey JSON field and handed to the plugin
                    // before the activity is started.
                    if (extra != null) {
                        val jsonObject = org.json.JSONObject()
                        jsonObject.put("showWidgetKey", extra)
                        WebAidlManger.getInterface().iPlugin.setExtra(jsonObject.toString())
                    }
                    val intent = Intent()
                    // The activity is addressed by class name, and FLAG_ACTIVITY_NEW_TASK lets
                    // startActivity succeed when the context is not an Activity.
                    intent.component = ComponentName(mWXSDKInstance.context, "com.branoro.activity.ModuleWebActivity")
                    intent.putExtra("identifier", identifier)
                    intent.putExtra("from", From.MAIN)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    mWXSDKInstance.context.startActivity(intent)
                    jsCallback?.invoke(WXSuccessResult())
                }
                "web" -> {
                    val url = params?.getString("url")
                    if (TextUtils.isEmpty(url)) {
                        jsCallback?.invoke(WXErrorResult(mWXSDKInstance.context.getString(R.string.mc_hit_url_empty)))
                        return
                    }
                    // A successful web jump invokes jsCallback, like the other routes.
                    WebHelper.intent(mWXSDKInstance.context).from(From.WEB).url(url).start()
                    jsCallback?.invoke(WXSuccessResult())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            jsCallback?.invoke(WXErrorResult(e.toString()))
        }
    }
}
