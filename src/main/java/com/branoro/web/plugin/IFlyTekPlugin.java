/*
 * Relays speech recognition between the web page and a remote plugin reached through
 * `WebAidlManger`. Start first requests the RECORD_AUDIO permission, then asks the remote side to
 * begin, optionally passing vadBos and radEos. Stop and cancel forward the command and succeed at
 * once. Recognition output returns through the `iFlyTekCallBack` stub, which reports only to
 * `startContext`: partial results keep the callback open, and completion or an error closes it.
 * The callback fields are static, so all instances share them and a new start replaces the
 * previous one.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.os.RemoteException;

import com.branoro.common.sdk.log.MLog;
import com.branoro.web.WebAidlManger;
import com.branoro.web.cb.IFlyTekCallBack;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFlyTekPlugin extends CordovaPlugin {
    public static final String ACTION_START = "speakStart";
    public static final String ACTION_STOP = "speakStop";
    public static final String ACTION_CANCEL = "speakCancel";

    /**
     * Static, so every instance shares them; only `startContext` receives recognition output from
     * the stub.
     */
    private static CallbackContext startContext;
    private static CallbackContext stopContext;
    private static CallbackContext cancelContext;

    interface RequestPermissionsCallback {
        void onResult(Boolean bol);
    }

    /**
     * The stub is passed with every `speakAction` call; the remote side calls these methods to
     * deliver results.
     */
    private IFlyTekCallBack.Stub iFlyTekCallBack = new IFlyTekCallBack.Stub() {
        @Override
        public void getResult(String result) throws RemoteException {
            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, result);
            // Keeping the callback lets later results reach the same page callback until
            // `onComplete` or `onError` closes it.
            mPlugin.setKeepCallback(true);
            if (startContext != null) {
                startContext.sendPluginResult(mPlugin);
            }
        }

        @Override
        public void onError(String msg) throws RemoteException {
            if(startContext != null){
                startContext.error(msg);
            }
        }

        @Override
        public void onComplete() throws RemoteException {
            if(startContext != null){
                // Completion is reported as success with the text "speakStop", which closes the
                // start callback.
                startContext.success(ACTION_STOP);
            }
        }
    };

    @Override
    public boolean execute(String action, final JSONArray data, CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case ACTION_START:
                // Stored before the permission prompt so that a denial can still be reported to
                // this callback.
                startContext = callbackContext;
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, new RequestPermissionsCallback() {
                    @Override
                    public void onResult(Boolean granted) {
                        if (granted) {
                            // Both values stay 0 when the argument or its keys are missing. If
                            // "vadBos" reads but "radEos" throws, "vadBos" keeps its value.
                            int vadBos = 0;
                            int radEos = 0;
                            try {
                                JSONObject jsonObject = data.getJSONObject(0);
                                vadBos = jsonObject.getInt("vadBos");
                                radEos = jsonObject.getInt("radEos");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // Non-positive values become empty strings; for example, 4000
                                // becomes "4000", while 0 or -1 becomes "".
                                String vadBosStr = vadBos <= 0 ? "" : vadBos + "";
                                String radEosStr = radEos <= 0 ? "" : radEos + "";
                                // A `RemoteException` is only printed, so the page gets no reply
                                // in that case.
                                WebAidlManger.getInterface().getIPlugin().speakAction(ACTION_START, vadBosStr, radEosStr, iFlyTekCallBack);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } else if (startContext != null) {
                            // A denied permission closes the start callback with "permission
                            // denied".
                            startContext.error("permission denied");
                        }
                    }
                });
                return true;
            case ACTION_STOP:
                stopContext = callbackContext;
                try {
                    WebAidlManger.getInterface().getIPlugin().speakAction(ACTION_STOP, "", "", iFlyTekCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Success is sent whether or not the remote call threw; the start callback is
                // answered separately, through the stub.
                stopContext.success();
                return true;
            case ACTION_CANCEL:
                cancelContext = callbackContext;
                try {
                    WebAidlManger.getInterface().getIPlugin().speakAction(ACTION_CANCEL, "", "", iFlyTekCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                cancelContext.success();
                return true;
            default:
                return super.execute(action, data, callbackContext);
        }
    }

    /**
     * Runs the RxPermissions request on the UI thread; the callback receives one Boolean that is
     * true only if every requested permission is granted. A stream error is only logged, and the
     * callback is never called.
     */
    private void requestPermissions(final String[] permissions, final RequestPermissionsCallback callback) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new RxPermissions(cordova.getActivity()).request(permissions)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (callback != null) {
                                    callback.onResult(granted);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                MLog.e(throwable);
                            }
                        });
            }
        });
    }
}
