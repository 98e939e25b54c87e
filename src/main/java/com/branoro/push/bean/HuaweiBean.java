/*
 * Singleton bridge to the HMS push client. bind builds a client with the push API, connects it
 * through the static activity, and asks for a push token once connected. The token arrives later
 * as a HuaweiTokenEvent on EventBus; onEvent stores it and hands it to the current BindCallback.
 * User-resolvable connection failures are posted as sticky HuaweiConnectionFailedEvents so a
 * screen can call resolveError, and onActivityResult reconnects when that resolution succeeds.
 */
package com.branoro.push.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.branoro.common.sdk.log.MLog;
import com.branoro.push.events.HuaweiConnectionFailedEvent;
import com.branoro.push.events.HuaweiPushMsgEvent;
import com.branoro.push.events.HuaweiPushStateEvent;
import com.branoro.push.events.HuaweiTokenEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 华为服务桥
 */
public class HuaweiBean {

    /**
     * Request code given to resolveError. onActivityResult acts only on results that carry this
     * code.
     */
    public static final int REQUEST_HMS_RESOLVE_ERROR = 1000;
    public static final String EXTRA_RESULT = "intent.extra.RESULT";
    /**
     * Built when the class loads, so the constructor subscribes to EventBus before any token event
     * can be delivered.
     */
    private static HuaweiBean huaweiBean = new HuaweiBean();
    private HuaweiApiClient huaweiApiClient;
    private BindCallback bindCallback;
    private String token;
    /**
     * Must be set before bind, which returns at once while it is null; every connect call uses it.
     */
    public static Activity activity;

    private HuaweiBean() {
        EventBus.getDefault().register(this);
    }

    public static HuaweiBean getInstance() {
        return huaweiBean;
    }

    public void bind(Context context, BindCallback bindCallback) {
        // Returning before the callback is stored means any earlier callback stays in place.
        if (activity==null) return;

        this.bindCallback = bindCallback;
        // A repeated bind disconnects the old client so that only the new one is connecting.
        if (huaweiApiClient != null) {
            huaweiApiClient.disconnect();
        }
        //创建华为移动服务client实例用以连接华为推送服务
        huaweiApiClient = new HuaweiApiClient.Builder(context)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnected() {
                        MLog.d("HuaWei onConnected");
                        syncToken();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        MLog.d("HuaWei onConnectionSuspended");
                        // Reconnects straight away using the static activity.
                        huaweiApiClient.connect(activity);
                    }
                })
                .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        MLog.d("Huawei error code：" + connectionResult.getErrorCode());
                        // 判断错误是否可由用户解决，若可以解决则发出粘性事件
                        if (HuaweiApiAvailability.getInstance().isUserResolvableError(connectionResult.getErrorCode())) {
                            int errorCode = connectionResult.getErrorCode();
                            EventBus.getDefault().postSticky(new HuaweiConnectionFailedEvent(errorCode));
                        }
                    }
                })
                .build();

        huaweiApiClient.connect(activity);
    }



    public void resolveError(Activity activity, HuaweiConnectionFailedEvent event) {
        HuaweiApiAvailability.getInstance().resolveError(activity, event.getErrorCode(),
                REQUEST_HMS_RESOLVE_ERROR);
        // Removing the sticky event stops it being delivered again to later subscribers.
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_HMS_RESOLVE_ERROR) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing extra defaults to 0, which takes the success path. Nonzero codes are
                // only logged and trigger no reconnect.
                int errorCode = data.getIntExtra(EXTRA_RESULT, 0);
                if (errorCode == 0) {
                    MLog.d("错误成功解决");
                    //重新建立华为移动服务的连接即可
                    rebind(activity);
                } else if (errorCode == 13) {
                    MLog.d("解决错误过程被用户取消");
                } else if (errorCode == 8) {
                    MLog.d("发生内部错误，重试可以解决");
                } else {
                    MLog.d("未知返回码");
                }
            } else {
                MLog.d("调用解决方案发生错误");
            }
        }

    }


    private void rebind(Activity activity){
        // Connects only if bind has built a client that is neither connecting nor connected.
        if (huaweiApiClient!=null&&!huaweiApiClient.isConnecting()&&!huaweiApiClient.isConnected()){
            huaweiApiClient.connect(activity);
        }
    }



    /**
     * 获取token，结果在onEvent响应中
     */
    private void syncToken() {
        // The result callback is empty; the token is delivered through onEvent(HuaweiTokenEvent).
        PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi
                .getToken(huaweiApiClient);
        tokenResult.setResultCallback(new ResultCallback<TokenResult>() {
            @Override
            public void onResult(TokenResult result) {
                //token 的值通过 HuaweiTokenEvent 获取
            }
        });
    }

    public void unbind() {
        // The client is kept after disconnecting, so rebind can connect it again.
        if (huaweiApiClient!=null&&huaweiApiClient.isConnected()) {
            huaweiApiClient.disconnect();
        }
    }

    //==========================================接口方法===================================
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HuaweiTokenEvent event) {
        // Runs on the main thread. The assignment inside the call stores the token only when a
        // callback exists, so with no callback getToken keeps its old value.
        MLog.d("HuaweiTokenEvent: " + event.getBelongId() + " " + event.getToken());
        if (bindCallback!=null){
            bindCallback.onResult(token = event.getToken());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HuaweiPushMsgEvent event) {
        MLog.d("HuaweiPushMsgEvent: " + event.getContent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HuaweiPushStateEvent event) {
        MLog.d("HuaweiPushStateEvent: " + event.isPushState());
    }

    public String getToken() {
        return token;
    }

    public interface BindCallback{
        void onResult(String token);
    }

}
