/*
 * Exposes wallet and payment actions to web pages as a Cordova plugin, with execute dispatching on
 * the action name and several actions answered at once with an error string. Actions that finish
 * later store their CallbackContext in a static field, and a later plugin call or event reads that
 * field to answer the page. openH5Wallet and payEcardWithOrderInfo share openH5WalletContext,
 * which a later h5WalletResult call answers. payEcard sets the pay channel through IWallet, and
 * payResult reads that channel to pick a receiver and then clears it. The instance is registered
 * on the default EventBus from initialize to onDestroy, so onEvent only runs in that span.
 */
package com.branoro.web.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.branoro.IApplication;
import com.branoro.bean.WalletNewBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.event.WalletPayResultEvent;
import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.events.AidlWXPayResultEvent;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.plugin.MideaCommonListener;
import com.branoro.model.PayResult;
import com.branoro.type.PayChannelType;
import com.branoro.utils.AppUtil;
import com.branoro.web.IWallet;
import com.branoro.web.WebAidlManger;

import io.reactivex.Observable;
import io.reactivex.functions.Action;

import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaWalletPlugin extends CordovaPlugin {

    /**
     * Compared with the request code in onActivityResult; a RESULT_OK result carrying this code
     * opens the transfer activity.
     */
    private static final int FLAG_REQUEST_CODE_TRANSFER = 0;

    /**
     * These are static, so a context stored by one call is answered by a later call, possibly from
     * another instance; storing a new one replaces the previous context without answering it.
     */
    private static CallbackContext openH5WalletContext;
    private static CallbackContext wechatPayContext;
    private static CallbackContext payEcardContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        // Needed for onEvent to receive AidlWXPayResultEvent; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Returning true tells Cordova the action was handled; returning false makes Cordova report an
     * invalid action to the page.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        final Activity activity = cordova.getActivity();
        final Context context = activity.getBaseContext();

        // The unsupported actions still return true, so the page gets this error text rather than
        // an invalid-action error.
        if (TextUtils.equals(action, "balance")) {
            //获取余额
            callbackContext.error("美信4.0不支持该H5插件接口");
            return true;
        } else if (TextUtils.equals(action, "ecardBalance")) {
            //获取次卡余额
            callbackContext.error("美信4.0不支持该H5插件接口");
            return true;
        } else if (TextUtils.equals(action, "commonTrade")) {
            //普通交易
            callbackContext.error("美信4.0不支持该H5插件接口");
            return true;
        } else if (TextUtils.equals(action, "ecardPage")) {
            //次卡主页
            callbackContext.error("美信4.0不支持该H5插件接口");
            return true;
        } else if (TextUtils.equals(action, "luckyMoneyPage")) {
            //跳转美信红包首页
            callbackContext.error("美信4.0不支持该H5插件接口");
            return true;
        } else if (action.equals("openH5Wallet")) {
            // With no arguments nothing is started and callbackContext is never answered.
            if (args != null && args.length() > 0) {
                JSONObject jsonObject = args.optJSONObject(0);

                H5WalletInfo h5WalletInfo = new H5WalletInfo();
                h5WalletInfo.setUrl(jsonObject.optString("url"));
                h5WalletInfo.setMethod(jsonObject.optString("method"));

                //若不为空，转换成Post或Get的参数
                try {
                    // params is a JSON object held as a string, and each non-empty key with a
                    // non-empty value becomes key=encodedValue&. For example, {"a":"1 2","b":""}
                    // gives "a=1+2&", and after the trim below it gives "a=1+2". For post that
                    // string becomes params, for get it is appended to the url after "?", and any
                    // other method leaves both unchanged.
                    String jsonParams = jsonObject.optString("params");
                    if (h5WalletInfo.getMethod() != null && !TextUtils.isEmpty(jsonParams)) {
                        StringBuilder sb = new StringBuilder();

                        JSONObject obj = new JSONObject(jsonParams);

                        Iterator<String> it = obj.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            if (!TextUtils.isEmpty(key)) {
                                String result = obj.optString(key);

                                if (!TextUtils.isEmpty(result)) {
                                    sb.append(key).append("=").append(URLEncoder.encode(result, "UTF-8")).append("&");
                                }
                            }
                        }

                        // Cuts the trailing "&". If no pair was appended the length is 0,
                        // substring throws, and the catch leaves url and params as first set.
                        String paramResult = sb.substring(0, sb.length() - 1);
                        if (TextUtils.equals(h5WalletInfo.getMethod().toLowerCase(), "post")) {
                            h5WalletInfo.setParams(paramResult);
                        } else if (TextUtils.equals(h5WalletInfo.getMethod().toLowerCase(), "get")) {
                            h5WalletInfo.setUrl(h5WalletInfo.getUrl() + "?" + paramResult);

                        }
                    }
                } catch (Exception e) {
                    // Also reached when params is not valid JSON; the page is still opened with
                    // the plain url.
                    MLog.e(e.getCause());
                }

                // Stored before the page starts, so that h5WalletResult can answer this call
                // later.
                openH5WalletContext = callbackContext;
                WebHelper.intent(context).h5WalletInfo(h5WalletInfo).from(From.WEB_WALLET).start();
            }

            return true;
        } else if (action.equals("h5WalletResult")) {
            //H5钱包页的返回数据
            try {
                // Forwards the first argument object to the openH5Wallet caller and answers this
                // call. With no arguments both get an empty error, and the stored context is then
                // cleared so it is answered only once.
                if (args != null && args.length() > 0) {
                    if (openH5WalletContext != null) {
                        openH5WalletContext.success(args.optJSONObject(0));
                    }

                    callbackContext.success();
                } else {
                    if (openH5WalletContext != null) {
                        openH5WalletContext.error("");
                    }

                    callbackContext.error("");
                }

                openH5WalletContext = null;
            } catch (Exception e) {
                MLog.e(e);
            } finally {
                // Runs even if answering threw. The hosting activity must implement
                // MideaCommonListener for this cast, and it is told to exit.
                MideaCommonListener listener = (MideaCommonListener) cordova.getActivity();
                if (null != listener) {
                    listener.exit();
                }
            }

            return true;
        } else if (action.equals("openAppLuckyMoney")) {
            //打开应用宝领取首页
            Intent intent = new Intent();
            // ComponentName built from a Context resolves the class name within this app's own
            // package.
            intent.setComponent(new ComponentName(cordova.getActivity(), "com.branoro.luckymoney.activity.MainActivity"));
            activity.startActivity(intent);

            callbackContext.success();
            return true;
        } else if (action.equals("openAppEcard")) {
            //打开应用宝月卡首页
            WebHelper.intent(activity)
                    .identifier("com.branoro.wallet.ecard")
                    .from(From.MAIN)
                    .start();
            callbackContext.success();

            return true;
        } else if (action.equals("openAppTransfer")) {
            //转账
            callbackContext.error("美信4.0不支持该H5插件接口");
            return true;
        } else if (action.equals("openAppReceipt")) {
            //收款
            callbackContext.success();
            return false;
        } else if (action.equals("wechatPay")) {
            //唤起微信支付
            wechatPayContext = callbackContext;
            wxPay(args, wechatPayContext);
            return true;
        } else if (action.endsWith("payEcard") || action.endsWith("payEcardUrl")) {
            //唤起美钱，直接支付次卡
            try {
                // The Ecard channel is set first so that the later payResult call routes its
                // result to payEcardContext.
                IWallet iWallet = WebAidlManger.getInterface().getIWallet();
                iWallet.setPayChannel(PayChannelType.Ecard);

                H5WalletInfo walletInfo = new H5WalletInfo();
                walletInfo.setMethod("get");
                String finalEmployeenumber = "";
                IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                boolean isMapLogin = iApplication.isMapLogin();
                // The employee number is filled only for a map login; otherwise an empty string is
                // passed on.
                if (isMapLogin) {
                    MapUserInfo user = iApplication.getMapCurrentUser();
                    String uid = user.getUid();
                    MapUserInfo.UserExtras userExtras = user.getExtras(MapUserInfo.UserExtras.class);
                    String employeeNumber = userExtras.getEmployeeNumber();
                    finalEmployeenumber = employeeNumber;
                }
                payEcardContext = callbackContext;
                final String finalEmployeenumber1 = finalEmployeenumber;
                // Observable.empty completes at once on the appPool scheduler, so doOnTerminate
                // runs the charge off the calling thread. execute returns without answering, and
                // payResult answers later.
                Observable.empty()
                        .subscribeOn(AppUtil.appPool())
                        .doOnTerminate(new Action() {
                            @Override
                            public void run() throws Exception {
                                try {
                                    // optLong gives 0 when the first argument is missing or not
                                    // numeric; failures here are only logged and the page is not
                                    // answered.
                                    WalletNewBean.getInstance(context).doWalletCharge(finalEmployeenumber1, args.optLong(0));
                                } catch (Exception e) {
                                    MLog.e(e);
                                }
                            }
                        })
                        .subscribe();
            } catch (RemoteException e) {
                // Raised by the IWallet and IApplication calls above; the message is sent as text,
                // and "null" is sent when it is absent.
                e.printStackTrace();
                callbackContext.error(String.valueOf(e.getMessage()));
            }
            return true;
        } else if (action.endsWith("payEcardWithOrderInfo")) {
            //唤起美钱，直接支付次卡
            if (args != null && args.length() > 0) {
                //保存H5+传递过来的信息
                openH5WalletContext = callbackContext;

                // The first argument string is opened as the page url with mideaPay set, and a
                // later h5WalletResult answers the stored context. With no arguments the pending
                // context gets an empty error but stays stored.
                String orderInfo = args.optString(0);
                WebHelper.intent(context)
                        .from(From.WEB)
                        .url(orderInfo)
                        .mideaPay(true)
                        .start();
            } else {
                if (null != openH5WalletContext) {
                    openH5WalletContext.error("");
                }

                callbackContext.error("空参数");
            }

            return true;
        } else if (action.equals("payResult")) {

            // Read outside the try so that the finally block can clear the channel.
            final IWallet iWallet = WebAidlManger.getInterface().getIWallet();
            try {
                //支付结果回调
                callbackContext.success();

                // This call is answered before routing. Ecard parses the first argument with Gson
                // and reports errors as "[result]retinfo", for example result 2 and retinfo "fail"
                // give "[2]fail". LM passes the raw string to IWallet, and OTHER posts a
                // WalletPayResultEvent. A null channel makes the switch throw
                // NullPointerException, which the catch logs.
                switch (iWallet.getPayChannel()) {
                    case Ecard:
                        if (null != payEcardContext) {
                            PayResult payResult = new Gson().fromJson(args.optString(0), PayResult.class);
                            if (payResult.isSuccess()) {
                                payEcardContext.success();
                            } else {
                                payEcardContext.error(String.format("[%s]%s", payResult.getResult(), payResult.getRetinfo()));
                            }

                            payEcardContext = null;
                        }
                        break;
                    case LM:
                        iWallet.postPayEvent(args.optString(0));
                        break;
                    case OTHER:
                        WalletPayResultEvent resultEvent = new WalletPayResultEvent();
                        resultEvent.setResult(args.optString(0));
                        EventBus.getDefault().post(resultEvent);
                        break;
                }

            } catch (Exception e) {
                MLog.e(e.getMessage());
            } finally {
                // Always exits the host activity and resets the channel to null, so each later
                // payment must set its channel again.
                MideaCommonListener listener = (MideaCommonListener) cordova.getActivity();
                if (null != listener) {
                    listener.exit();
                }
                try {
                    iWallet.setPayChannel(null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Copies the returned extras into a new intent and opens TransferActivity_ by class name, but
     * only for RESULT_OK with FLAG_REQUEST_CODE_TRANSFER.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FLAG_REQUEST_CODE_TRANSFER) {
                Intent newIntent = new Intent();
                newIntent.putExtras(intent);

                newIntent.setComponent(new ComponentName(cordova.getActivity(), "com.branoro.wallet.activity.TransferActivity_"));
                cordova.getActivity().startActivity(newIntent);
            }
        }
    }

    /**
     * Runs on the main thread and sends the event's result string to the page that called
     * wechatPay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlWXPayResultEvent event) {
        String result = event.getResult();
        MLog.e("------AidlWXPayResultEvent-------" + result);
        wechatPayContext.success(result);
    }

    /**
     * getString throws when any of the seven pay_info fields is missing; any failure sends
     * "error", while success is answered later through onEvent.
     */
    private void wxPay(JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject obj = args.getJSONObject(0);// 请求参数对象
            JSONObject wxPayInfo = obj.getJSONObject("pay_info");// 微信支付参数
            String sign = wxPayInfo.getString("sign");
            String timestamp = wxPayInfo.getString("timestamp");
            String noncestr = wxPayInfo.getString("noncestr");
            String partnerid = wxPayInfo.getString("partnerid");
            String prepayid = wxPayInfo.getString("prepayid");
            String packageValue = wxPayInfo.getString("package");
            String appid = wxPayInfo.getString("appid");
            WebAidlManger.getInterface()
                    .getIWallet().wxpay(appid, prepayid, partnerid, packageValue, noncestr, timestamp, sign);
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("error");
        }
    }

    private void sendResult(String result) {
        switch (result) {
            case "success":
                wechatPayContext.success("success");
                break;
            default:
                wechatPayContext.error("error");
                break;
        }
    }
}
