/*
 * Handles sales-related Cordova actions: Base64 contents of files or content URIs, opening a
 * feedback screen, parsing a device QR code into an SN and a Wi-Fi SSID, and checking an SN with a
 * remote service before opening a Wi-Fi setup screen. QR parsing chains isQRCodeValid,
 * getSsidFromQRCode and getSnFromQRCode, then passes 40-character values through SNCDecryptor.
 * checkSn runs the request on the RxJava io scheduler and passes accepted codes to buildWifiAp,
 * which starts an activity on the main thread. Screens are opened by implicit intent actions built
 * from the host app's package name.
 */
package com.branoro.web.plugin;

import com.branoro.common.sdk.util.IOUtils;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.branoro.web.sncode.SnCodeBean;
import com.branoro.web.sncode.decoder.DecryptionCode;
import com.branoro.web.sncode.decoder.SNCDecryptor;
import com.branoro.web.sncode.rest.result.SnRequestResult;
import com.branoro.wrap.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售包插件
 *
 */
public class MideaSalePlugin extends CordovaPlugin {

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);


    }


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // A null callback or an empty action is refused as unhandled before any dispatch.
        if (callbackContext == null || TextUtils.isEmpty(action)) {
            return false;
        }

        if (action.equals("getBase64s")) {
            if (args != null) {
                JSONObject json = new JSONObject();
                try {
                    // The reply is {"base64": [...]}, with one string per input path in the same
                    // order. The first IOException aborts the whole action and sends its message
                    // as the error.
                    json.put("base64", getBase64s(args));
                    callbackContext.success(json);
                } catch (IOException e) {
                    callbackContext.error(e.getMessage());
                    e.printStackTrace();
                }
            }

            return true;
        } else if (action.equals("showFeedback")) {
            // No result is sent back for this action.
            Intent intent = new Intent(cordova.getActivity().getPackageName() + ".FeedbackActiviy");
            cordova.getActivity().startActivity(intent);
            return true;
        } else if (TextUtils.equals("snDecode", action)) {
            /*
            二维码解码入口
            */
            if (args != null) {
                // optString yields an empty string when nothing is passed. Codes that fail
                // validation are returned as the SN unchanged, upper-cased, with an empty ssid.
                final String source = args.optString(0);
                String value = source;
                String ssid = "";
                if (isQRCodeValid(value)) {
                    ssid = getSsidFromQRCode(value);
                    value = getSnFromQRCode(value);
                    // Only a 40-character SN is decrypted. Any other extracted value is returned
                    // as is.
                    if (value.length() == 40) {
                        com.branoro.web.sncode.decoder.SNCDecryptor decryptor = new SNCDecryptor();
                        DecryptionCode code = decryptor.Decode(value, true);
                        value = code.getValue();
                    }
                }

                JSONObject json = new JSONObject();
                json.put("ssid", ssid);
                // The SN is upper-cased after extraction or decryption, so decrypted values are
                // upper-cased too.
                json.put("sn", value.toUpperCase());

                callbackContext.success(json);

            } else {
                callbackContext.error("");
            }

            return true;
        } else if (action.equals("scanWifi")) {
            if (args != null) {
                String sn = args.optString(0);
                // Arguments are SN, hasWifi and an optional user code. The default user code is
                // used when the third entry is missing or empty, and optBoolean yields false when
                // hasWifi is missing.
                String userCode = "123456";
                if (!TextUtils.isEmpty(args.optString(2))) {
                    userCode = args.optString(2);
                }
                boolean hasWifi = args.optBoolean(1);
                checkSn(callbackContext, sn, userCode, hasWifi);
            } else {
                callbackContext.error("缺少必要参数");
            }
            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 获取文件的base64
     *
     * @param imgs 对应文件的全路径
     * @return 各文件的base64
     */
    private JSONArray getBase64s(JSONArray imgs) throws IOException {
        // Reads each path in order and appends its Base64 text, so the output index matches the
        // input index.
        int size = imgs.length();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < size; i++) {
            String uriPath = imgs.optString(i);
            jsonArray.put(readFile(cordova.getActivity(), uriPath));
        }
        return jsonArray;
    }

    /**
     * 读取文件成base64,本地路径不存在时按uri（如content://）读取
     */
    private static String readFile(Context context, final String uriPath) throws IOException {
        // The private-path check runs before any read. An existing local file is read directly.
        // Any other string is parsed as a URI and opened through the ContentResolver.
        MideaCommonPlugin.checkNotPrivate(context, uriPath);
        byte[] buffer;
        File file = new File(uriPath);
        InputStream in;
        if (!file.exists()) {
            Uri uri = Uri.parse(uriPath);
            ContentResolver cr = context.getContentResolver();
            in = cr.openInputStream(uri);
            // openInputStream can return null, which is turned into an IOException naming the
            // path.
            if (in == null) {
                throw new IOException("Cannot open " + uriPath);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtils.copy(in, out);
            in.close();
            buffer = out.toByteArray();

        } else {
            FileInputStream inputFile = new FileInputStream(file);
            // The buffer is sized from the file length cast to int.
            buffer = new byte[(int) file.length()];
            inputFile.read(buffer);
            inputFile.close();
        }
        // NO_WRAP produces a single line with no inserted newlines.
        return Base64.encodeToString(buffer, Base64.NO_WRAP);

    }

    private boolean isQRCodeValid(String value) {
        boolean valid = false;
        if (TextUtils.isEmpty(value)) {
            return false;
        } else if (value.indexOf("http://") >= 0) {
            if (!TextUtils.isEmpty(value) && (value.indexOf("cd=") >= 0 || value.indexOf("id=info") >= 0)) {
                valid = true;
            }
        } else {
            valid = (value.length() == 22);
        }

        return valid;
    }

    private String getSsidFromQRCode(String qrCode) {
        // Takes a case-insensitive SSID= parameter up to the next & or ?. Without one, a fixed
        // prefix is joined to the last four characters, so a code ending in "7F3A" gets an SSID
        // ending in "7F3A".
        Pattern pattern = Pattern.compile("SSID=([^&?]*)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(qrCode);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return String.format("midea_ac_%1$s", qrCode.substring(qrCode.length() - 4));
    }

    private String getSnFromQRCode(String qrCode) {
        // Tries the cd= parameter first. If the code contains "id=info", the SN is its last 22
        // characters. Otherwise the whole string, such as a bare 22-character code, is the SN.
        Pattern pattern = Pattern.compile("cd=([^&?]*)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(qrCode);
        if (matcher.find()) {
            return matcher.group(1);
        }
        if (qrCode.indexOf("id=info") >= 0) {
            return qrCode.substring(qrCode.length() - 22);
        }
        return qrCode;
    }


    /**
     * Sends the SN and user code to the remote check. The page hears only about failures, because
     * an accepted code opens a setup screen instead of calling success.
     */
    public void checkSn(final CallbackContext callbackContext, final String sn, String userCode, final boolean hasWifi) {
        SnCodeBean.instance().getClient(cordova.getActivity()).getSn("checkSN", sn, userCode)
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callbackContext.error(cordova.getActivity()
                                .getResources().getString(R.string.sn_wifi_tip_scan_fail));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SnRequestResult>() {
                    @Override
                    public void accept(SnRequestResult snRequestResult) throws Exception {
                        if (snRequestResult == null) {
                            callbackContext.error(cordova.getActivity()
                                    .getResources().getString(R.string.sn_wifi_tip_scan_fail));
                            return;
                        }

                        // Status "3" or "1" accepts the SN. "2" gets its own message, and any
                        // other status gets the generic scan failure.
                        if ("3".equals(snRequestResult.getCallbackStatus()) || "1".equals(snRequestResult.getCallbackStatus())) {
                            buildWifiAp(sn, hasWifi);
                        } else if ("2".equals(snRequestResult.getCallbackStatus())) {
                            callbackContext.error(cordova.getActivity()
                                    .getResources().getString(R.string.sn_wifi_tip_more));
                        } else if ("1".equals(snRequestResult.getCallbackStatus())) {
                            callbackContext.error(cordova.getActivity()
                                    .getResources().getString(R.string.sn_wifi_tip_scan_fail));
                        } else {
                            callbackContext.error(cordova.getActivity()
                                    .getResources().getString(R.string.sn_wifi_tip_scan_fail));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // 错误已在doOnError中回调
                    }
                });
    }

    /**
     * Posts to the main looper, so the activity starts there whatever thread calls this. hasWifi
     * chooses between the two setup screens, and the SN travels as the "sn_code" extra.
     */
    public void buildWifiAp(final String sn, final boolean hasWifi) {

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent in;
                if (hasWifi) {
                    in = new Intent(cordova.getActivity().getPackageName() + ".WifiapActivity");
                } else {
                    in = new Intent(cordova.getActivity().getPackageName() + ".StampWifiapActivity");
                }
                in.putExtra("sn_code", sn);
                cordova.getActivity().startActivity(in);
            }
        });
    }
}
