/*
 * Handles link clicks from text views for one activity, which are delivered as event-bus events.
 * Calls to register and unregister must bracket the time the activity should react. Each handler
 * runs on the main thread and ignores the event when the activity window lacks focus. Web links
 * open in the in-app web page. Email addresses offer a single send-mail option, provided the user
 * has email access. Phone numbers offer call and copy actions.
 */
package com.branoro.bean;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.commonui.widget.MideaLinkMovementMethod;
import com.branoro.map.sdk.MapSDK;
import com.branoro.utils.MailUtil;
import com.yonghui.zsyh.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc: 超链接事件处理
 */
public class LinkBean {

    private FragmentActivity context;

    /**
     * newInstance creates a fresh object each time, so each activity holds its own handler.
     */
    private LinkBean(FragmentActivity context) {
        this.context = context;
    }

    public static LinkBean newInstance(@NonNull FragmentActivity context) {
        return new LinkBean(context);
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final MideaLinkMovementMethod.OnWebLinkClickEvent event) {
        // The focus check keeps a background activity from acting on clicks made in another
        // window.
        if (!context.hasWindowFocus()) {
            return;
        }
        WebHelper.intent(context).url(event.getUrl()).from(From.WEB).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final MideaLinkMovementMethod.OnEmailClickEvent event) {
        if (!context.hasWindowFocus()) {
            return;
        }
        // Without email access the click is ignored and no dialog is shown.
        if(!UserAppAccessBean.getInstance().hasEmailAccess()){
            return;
        }
        CharSequence[] items = new CharSequence[]{context.getString(R.string.send_with_misson_mail)};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Index 0 is the only item, the send-mail option; without a current user, a toast
                // reports the error instead.
                if (which==0) {
                    if(MapSDK.getCurrentUser() != null) {
                        MailUtil.sendMail(context, event.getEmail(), event.getEmail());
                    }else{
                        ToastBean.getInstance().showToast(R.string.mc_get_user_info_error);
                    }
                }
            }
        });
        builder.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final MideaLinkMovementMethod.OnPhoneClickEvent event) {
        if (!context.hasWindowFocus()) {
            return;
        }

        // Passes the string ids for call and copy to SystemBean.showCall, which offers them for
        // the clicked number.
        List<Integer> res = new ArrayList<>();
        res.add(R.string.number_action_local_call);
        res.add(R.string.number_action_copy_number);
        SystemBean.getInstance().showCall(context, event.getPhone(), null, res);
    }
}
