package com.branoro.push.bean;

import com.branoro.common.sdk.log.MLog;
import com.branoro.push.PushBuilder;

/**
 * The server side of push: binds an account to this device for push delivery. The push server's
 * interface is not part of this build, so a bind is only recorded here: pushSuccess tells
 * PushBean that the account is bound and need not be bound again.
 */
public class PushRestBean {
    private static final PushRestBean instance = new PushRestBean();

    private volatile boolean pushSuccess;

    private PushRestBean() {
    }

    public static PushRestBean getInstance() {
        return instance;
    }

    public boolean isPushSuccess() {
        return pushSuccess;
    }

    public void setPushSuccess(boolean pushSuccess) {
        this.pushSuccess = pushSuccess;
    }

    /**
     * @param bind true to bind account to this device, false to release it
     */
    public void bind(PushBuilder builder, String account, boolean bind) {
        MLog.d("PushRestBean.bind " + account + " " + bind + " app " + builder.getBase_appkey() + " (" + builder.getRomType() + ")");
        pushSuccess = bind;
    }
}
