package com.branoro.bean;

import com.branoro.commonui.CommonApplication;
import com.branoro.utils.AppUtil;
import com.yonghui.zsyh.R;

/**
 * Phone and network calls. The network-call service is not part of this build: network calls only
 * tell the user so, and discount calls go through the phone's dialer.
 */
public class CallBean {
    private static volatile CallBean instance;

    private CallBean() {
    }

    public static CallBean getInstance() {
        if (instance == null) {
            synchronized (CallBean.class) {
                if (instance == null) {
                    instance = new CallBean();
                }
            }
        }
        return instance;
    }

    /** Free network call to the user uid. */
    public void call(String uid) {
        ToastBean.getInstance().showToast(R.string.mc_network_call_unavailable);
    }

    /** Discount call to a phone number. */
    public void telCall(String number, String name) {
        AppUtil.doCallAction(number, CommonApplication.getAppContext());
    }
}
