/*
 * Lets a web page watch for NFC tags through Cordova. The status action reports NfcBean's status
 * value, start enables foreground dispatch on the hosting activity, and stop disables it. Scanned
 * tags then reach the activity as new intents, and onNewIntent turns each one into JSON sent to
 * the start callback. That callback is kept open so one start call receives many results. The
 * static startContext and stopContext plus the isStart flag decide whether onResume re-enables
 * dispatch and whether the started message is sent.
 */
package com.branoro.web.plugin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Parcelable;
import android.text.TextUtils;

import com.branoro.bean.NfcBean;
import com.branoro.common.sdk.log.MLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NfcPlugin extends CordovaPlugin {

    /**
     * Action names compared in execute.
     */
    private static final String ACTION_STATUS = "status";
    private static final String ACTION_START = "start";
    private static final String ACTION_STOP = "stop";

    /**
     * Type labels put into the JSON sent to the page for each kind of event.
     */
    private static final String TAG_DEFAULT = "tag";
    private static final String NDEF_FORMATABLE = "ndef-formatable";
    private static final String NDEF_MIME = "ndef-mime";
    private static final String NDEF = "ndef";

    /**
     * Set after the first successful start and cleared by stopNfc; onResume restarts dispatch only
     * while it is true.
     */
    private boolean isStart = false;

    /**
     * startContext receives every tag event, and stopContext is answered whenever stopNfc runs,
     * including from onDestroy.
     */
    private static CallbackContext startContext;
    private static CallbackContext stopContext;

    /**
     * 宿主-》JS：使用CallbackContext回调JS  JS-》宿主：execute（）返回值为true,则可以接收到
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Answers with NfcBean's current status value and enables nothing.
        if (TextUtils.equals(action, ACTION_STATUS)) {

            //状态查询
            callbackContext.success(NfcBean.getStatus().value());
            return true;
        } else if (TextUtils.equals(action, ACTION_START)) {
            // Stored before the status check, so tag events go to the latest start caller even if
            // this start fails.
            startContext = callbackContext;

            // Only NFC_OK enables dispatch; the other statuses answer with an error carrying their
            // status value.
            switch (NfcBean.getStatus()) {
                case NFC_OK:
                    startNfc();
                    break;
                case NO_NFC:
                    callbackContext.error(NfcBean.Status.NO_NFC.value());
                    break;
                case NFC_DISABLED:
                    callbackContext.error(NfcBean.Status.NFC_DISABLED.value());
                    break;
                default:
                    callbackContext.error("start error");
                    break;
            }

            return true;
        } else if (TextUtils.equals(action, ACTION_STOP)) {
            // Mirrors start: only NFC_OK disables dispatch, and every other status answers with an
            // error.
            stopContext = callbackContext;

            switch (NfcBean.getStatus()) {
                case NFC_OK:
                    stopNfc();
                    break;
                case NO_NFC:
                    callbackContext.error(NfcBean.Status.NO_NFC.value());
                    break;
                case NFC_DISABLED:
                    callbackContext.error(NfcBean.Status.NFC_DISABLED.value());
                    break;
                default:
                    callbackContext.error("stop error");
                    break;
            }

            return true;
        }


        // Unknown actions fall through to the base class, which reports them as not handled.
        return super.execute(action, args, callbackContext);
    }

    /**
     * Targets the same activity with SINGLE_TOP and CLEAR_TOP, so a scanned tag is delivered
     * through onNewIntent on the existing instance. The intent reuses request code 0.
     */
    private PendingIntent createPendingIntent() {
        final Activity activity = cordova.getActivity();
        final Intent intent = new Intent(activity, activity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // the system fills the tag into the intent, so from Android 12 on it must be mutable
        return PendingIntent.getActivity(activity, 0, intent, android.os.Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
    }

    /**
     * Reached from execute only after NfcBean reports NFC_OK, and from onResume while isStart is
     * set.
     */
    private void startNfc() {
        final NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(cordova.getActivity());
        // Runs on the main thread, because foreground dispatch has to be enabled there while the
        // activity is resumed. With null filters and tech lists, every tag is dispatched as
        // ACTION_TAG_DISCOVERED.
        Observable.just(nfcAdapter)
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<NfcAdapter>() {
                    @Override
                    public void accept(NfcAdapter nfcAdapter) throws Exception {
                        PendingIntent pendingIntent = createPendingIntent();
                        //在主线程执行
                        nfcAdapter.enableForegroundDispatch(cordova.getActivity(), pendingIntent, null, null);
                    }
                })
                .subscribe(new Consumer<NfcAdapter>() {
                    @Override
                    public void accept(NfcAdapter nfcAdapter) throws Exception {
                        // The "nfc started!" result is sent only until isStart is set, so a second
                        // start or a resume does not send it again. Keeping the callback open lets
                        // tag events reuse the same start callback.
                        if (!isStart) {
                            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, "nfc started!");
                            mPlugin.setKeepCallback(true);
                            startContext.sendPluginResult(mPlugin);
                            isStart = true;
                        }
                    }
                });
    }

    /**
     * Skips the adapter when the device has none, answers the stored stop caller if there is one,
     * and clears isStart so onResume no longer re-enables dispatch.
     */
    private void stopNfc() {
        final NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(cordova.getActivity());
        if (nfcAdapter != null) {
            try {
                nfcAdapter.disableForegroundDispatch(cordova.getActivity());
            } catch (IllegalStateException e) {
                // activity is no longer resumed, dispatch was already released on pause
                MLog.e("disableForegroundDispatch skipped: " + e.getMessage());
            }
        }

        if (null != stopContext) {
            stopContext.success("nfc stop");
        }

        isStart = false;
    }

    /**
     * Stops only when a start caller was ever stored; stopNfc also answers any stored stopContext.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != startContext) {
            stopNfc();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        /**
         * 回调流程
         * nfc --> 宿主 --> onNewIntent（）--> PageA
         */
        parseMessage(intent);
    }

    /**
     * Parse NDEF Messages
     */
    private void parseMessage(Intent intent) {
        //android.nfc.action.NDEF_DISCOVERED,
        //android.nfc.action.TECH_DISCOVERED,
        //android.nfc.action.TAG_DISCOVERED,
        final String action = intent.getAction();

        // Intents without an action are ignored.
        if (null != action) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

            // NDEF_DISCOVERED is reported with the ndef-mime type.
            if (action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED)) {
                Ndef ndef = Ndef.get(tag);
                fireNdefEvent(NDEF_MIME, ndef, messages);

            } else if (action.equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {
                // Each matching tech fires its own event, so a tag listing both NdefFormatable and
                // Ndef sends two results to the page.
                for (String tagTech : tag.getTechList()) {
                    if (tagTech.equals(NdefFormatable.class.getName())) {
                        fireNdefFormatableEvent(tag);
                    } else if (tagTech.equals(Ndef.class.getName())) {
                        Ndef ndef = Ndef.get(tag);
                        fireNdefEvent(NDEF, ndef, messages);
                    }
                }
            }

            // Checked apart from the branches above; with the null filters set in startNfc, tags
            // arrive under this action.
            if (action.equals(NfcAdapter.ACTION_TAG_DISCOVERED)) {
                fireTagEvent(tag);
            }
        }
    }

    /**
     * Each fire method drops the event when no start caller is stored, and keeps the callback open
     * so later tags can still be delivered.
     */
    private void fireNdefEvent(String type, Ndef ndef, Parcelable[] messages) {
        JSONObject jsonObject = buildNdefJSON(ndef, messages);
        String command = jsonObject.toString();

        if (null != startContext) {
            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, command);
            mPlugin.setKeepCallback(true);
            startContext.sendPluginResult(mPlugin);
        }
    }

    private void fireNdefFormatableEvent(Tag tag) {
        String command = NfcBean.tagToJSON(NDEF_FORMATABLE, tag).toString();
        if (null != startContext) {
            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, command);
            mPlugin.setKeepCallback(true);
            startContext.sendPluginResult(mPlugin);
        }
    }

    private void fireTagEvent(Tag tag) {
        String command = NfcBean.tagToJSON(TAG_DEFAULT, tag).toString();
        if (null != startContext) {
            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, command);
            mPlugin.setKeepCallback(true);
            startContext.sendPluginResult(mPlugin);
        }
    }

    /**
     * Starts from NfcBean's JSON for the Ndef tech. When ndef is null but messages arrived, only
     * the first message is added as ndefMessage, and type is set to "NDEF Push Protocol". For
     * example, two messages produce JSON for the first one and the log "Expected one ndefMessage
     * but found 2".
     */
    JSONObject buildNdefJSON(Ndef ndef, Parcelable[] messages) {

        JSONObject json = NfcBean.ndefToJSON(ndef);

        // ndef is null for peer-to-peer
        // try parsing messages
        if (ndef == null && messages != null) {
            try {

                if (messages.length > 0) {
                    NdefMessage message = (NdefMessage) messages[0];
                    json.put("ndefMessage", NfcBean.messageToJSON(message));
                    // guessing type, would prefer a more definitive way to determine type
                    json.put("type", "NDEF Push Protocol");
                }

                if (messages.length > 1) {
                    MLog.e("Expected one ndefMessage but found " + messages.length);
                }

            } catch (JSONException e) {
                // shouldn't happen
                MLog.e("Failed to convert ndefMessage into json");
            }
        }
        return json;
    }


    /**
     * Re-enables dispatch after the activity resumes while a start is active.
     */
    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);

        if (isStart) {
            startNfc();
        }
    }
}
