package com.branoro.bean;

import com.branoro.commonui.event.GNetTangEvent;
import com.branoro.events.MideaCallMessageEvent;
import com.branoro.events.SelectGroupCallEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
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

    /** A network call from a single chat. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GNetTangEvent.SingleChatEvent event) {
        call(null);
    }

    /** A network call from a group chat. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GNetTangEvent.GroupChatEvent event) {
        call(null);
    }

    /** Members added to a group call. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GNetTangEvent.GroupMemberAddEvent event) {
        // the network-call service is not part of this build
    }

    /** A single call turned into a group call. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GNetTangEvent.SingleChangeGroupEvent event) {
        // the network-call service is not part of this build
    }

    /** A call message arrived. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MideaCallMessageEvent event) {
        // the network-call service is not part of this build
    }

    /** Members picked for a group call. */
    @Subscribe
    public void onEvent(SelectGroupCallEvent event) {
        call(null);
    }
}
