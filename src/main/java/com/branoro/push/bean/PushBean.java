/*
 * Static entry point that picks a push channel from the ROM type of the PushBuilder created in
 * builder. On MIUI or EMUI, bindAccount first registers with the MiPush or HMS bridge and binds
 * the account through PushRestBean once that bridge reports success; on other ROMs it binds right
 * away. unbindAccount reverses this per ROM and always clears PushRestBean's success flag.
 */
package com.branoro.push.bean;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.push.PushBuilder;

/**
 * 综合推送 桥
 */
public class PushBean {
    /**
     * Holds the builder from the latest builder call. While it is null, both bindAccount and
     * unbindAccount do nothing.
     */
    private static PushBuilder pushBuilder;

    private PushBean() {
    }

    public static PushBuilder builder(Context context, String base_appkey, String base_secret) {
        pushBuilder = new PushBuilder(context, base_appkey, base_secret);
        return pushBuilder;
    }

    public static void bindAccount(String account) {
        // Skipped once PushRestBean reports success, until unbindAccount clears that flag.
        if (pushBuilder != null && !PushRestBean.getInstance().isPushSuccess()) {
            switch (pushBuilder.getRomType()) {
                case MIUI:
                    // Both Mi credentials are required; if either is empty, nothing is bound on
                    // MIUI.
                    if (!TextUtils.isEmpty(pushBuilder.getMi_appid()) && !TextUtils.isEmpty(pushBuilder.getMi_appkey())) {
                        MiBean.init(pushBuilder.getContext(), pushBuilder.getMi_appid(), pushBuilder.getMi_appkey());
                        MiBean.getInstance().bindAccount(account, new MiBean.RegisterCallback() {

                            @Override
                            public void onResult() {
                                // Passing true binds the account; unbindAccount passes false.
                                PushRestBean.getInstance().bind(pushBuilder, account, true);
                            }
                        });
                    }
                    break;
                case EMUI:
                    // Exceptions from the HMS bind are printed rather than thrown. The token given
                    // to the callback is not used here.
                    try {
                        HuaweiBean.BindCallback bindCallback = new HuaweiBean.BindCallback() {
                            @Override
                            public void onResult(String token) {
                                PushRestBean.getInstance().bind(pushBuilder, account, true);
                            }
                        };
                        // HuaweiBean.bind does nothing while HuaweiBean.activity is null, so in
                        // that case this callback never fires.
                        HuaweiBean.getInstance().bind(pushBuilder.getContext(), bindCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    PushRestBean.getInstance().bind(pushBuilder, account, true);
                    break;
            }
        }
    }

    public static void unbindAccount(String account) {
        try {
            if (pushBuilder != null) {
                switch (pushBuilder.getRomType()) {
                    case MIUI:
                        // The MiPush account is unset locally first, then PushRestBean is told
                        // with false.
                        MiBean.getInstance().unbindAccount(account);
                        PushRestBean.getInstance().bind(pushBuilder, account, false);
                        break;
                    case EMUI:
                        HuaweiBean.getInstance().unbind();
                        PushRestBean.getInstance().bind(pushBuilder, account, false);
                        break;
                    default:
                        PushRestBean.getInstance().bind(pushBuilder, account, false);
                        break;
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            // Runs even after an exception, so the next bindAccount call goes through its
            // ROM-specific path again.
            PushRestBean.getInstance().setPushSuccess(false);
        }
    }
}
