/*
 * Cordova plugin that gives web pages three actions: "scan" asks for camera permission, opens a
 * capture activity and sends its result to the saved callback from onActivityResult;
 * "getScanExtra" returns and then clears the scan extras held by the IPlugin obtained through
 * WebAidlManger; "buildQRcodeImage" draws a 480x480 QR image, optionally with a logo, saves it
 * under DCIM and returns its URI and base64 content. execute and onActivityResult share flag and
 * mCallbackContext: flag is set once the scanner is launched and cleared on every result, so a
 * scan request that arrives while it is set neither replaces the callback nor opens a second
 * scanner.
 */
package com.branoro.web.plugin;

import com.branoro.common.sdk.util.IOUtils;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.FileProvider7;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.utils.AppUtil;
import com.branoro.utils.BitmapUtil;
import com.branoro.utils.QRCodeUtil;
import com.branoro.web.IPlugin;
import com.branoro.web.WebAidlManger;
import com.branoro.wrap.R;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaBarcodePlugin extends CordovaPlugin {

    /**
     * Request code passed to startActivityForResult; onActivityResult treats a result as a scan
     * only when it matches this code and the result is RESULT_OK.
     */
    private static final int FLAG_SCAN = 0x1;
    // call back context
    CallbackContext mCallbackContext;

    // true while a scan activity is running
    public AtomicBoolean flag = new AtomicBoolean();

    /**
     * Returns true for every handled action. "scan" while flag is set falls through all branches
     * and returns false, as does any unknown action.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Only a scan that opens the scanner sets this, so the scan result goes to that scan's
        // callback.
        if (action.equals("scan") && !flag.get()) this.mCallbackContext = callbackContext;
        // Base context used for the permission request, the toasts and the package name that forms
        // the intent action.
        final Context context = cordova.getActivity().getBaseContext();
        int _scan = args.optInt(0);
        if (_scan == 1) {
        }
        if (action.equals("scan") && !flag.get()) {

            // doOnTerminate runs after the permission stream completes or fails, so the scanner
            // opens whether or not permission was granted; only the toast depends on the grant.
            RxPermissionsUtils.request(context, Manifest.permission.CAMERA)
                    .doOnTerminate(new Action() {
                        @Override
                        public void run() throws Exception {
                            if(!AppUtil.hasCameraPermission(context)) Toast.makeText(context, R.string.permission_camera_failed, Toast.LENGTH_SHORT).show();
                            // Implicit action built from the package name, e.g. package "a.b"
                            // gives action "a.b.CaptureActivity".
                            Intent intent = new Intent(context.getPackageName() + ".CaptureActivity");
                            intent.putExtra("from", "1");
                            cordova.startActivityForResult(MideaBarcodePlugin.this, intent, FLAG_SCAN);
                            // Stays true until onActivityResult clears it.
                            flag.set(true);
                        }
                    })
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean b) throws Exception {
                            // Receives the grant result; a denial shows the same toast the
                            // terminate action checks for.
                            if (!b)
                                Toast.makeText(context, R.string.permission_camera_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
            return true;
        }
        if (action.equals("getScanExtra")) {

            try {
                // A null interface or plugin shows up as a NullPointerException and is reported as
                // an error. A RemoteException is only logged, so the callback is not called.
                IPlugin plugin = WebAidlManger.getInterface().getIPlugin();
                callbackContext.success(plugin.getScanExtras());
                // Extras are cleared after being returned, so a second call gets null until new
                // extras are set.
                plugin.setScanExtras(null);
            } catch (NullPointerException ex) {
                MLog.e(ex);
                callbackContext.error(String.valueOf(ex.getMessage()));
            } catch (RemoteException ex) {
                MLog.e(ex);
            }
            return true;
        }

        if ("buildQRcodeImage".equals(action)) {//生成二维码

            try {
                // These defaults apply only when args[0] is not a JSON object. optString gives ""
                // for a missing "logo" and optBoolean gives false for a missing "applogo", so
                // {"content":"x"} makes a QR image with no logo.
                String content = "";
                String logoUrl = null;
                boolean applogo = true;
                try {
                    JSONObject obj = args.getJSONObject(0);
                    content = obj.optString("content");
                    logoUrl = obj.optString("logo");
                    applogo = obj.optBoolean("applogo");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int codeWidth = 480;
                int codeHeight = 480;
                // Each call gets a new timestamped file name, so earlier images are not
                // overwritten.
                String qrcodeSavePath = getQrCodePath();
                if(!TextUtils.isEmpty(logoUrl)) {//若提供了logo，则使用提供的url，logo不用太大
                    // Matches both http and https. The logo is fetched through Glide's cache at
                    // 100x100, and target.get() blocks until the download ends.
                    if(logoUrl.startsWith("http")) {
                        FutureTarget<File> target = Glide.with(cordova.getActivity()).load(logoUrl).downloadOnly(100, 100);
                        File cacheFile = target.get();
                        InputStream is = new FileInputStream(cacheFile);
                        Bitmap logo = BitmapUtil.loadBitmap(is);
                        if(QRCodeUtil.createQRImage(content, codeWidth, codeHeight, logo, qrcodeSavePath)) {//生成成功
                            // parseUri passes this content URI string to file2Base64. It is not an
                            // existing file path, so the bytes are read through the
                            // ContentResolver.
                            Uri uri = FileProvider7.getUriForFile(cordova.getActivity(), new File(qrcodeSavePath));//获取二维码uri
                            callbackContext.success(parseUri(uri.toString()));
                        } else {
                            callbackContext.error("生成失败");
                        }
                    } else {//提供的logo是base64串
                        Bitmap logo = base64ToBitmap(logoUrl);
                        if(QRCodeUtil.createQRImage(content, codeWidth, codeHeight, logo, qrcodeSavePath)) {
                            Uri uri = FileProvider7.getUriForFile(cordova.getActivity(), new File(qrcodeSavePath));//获取二维码uri
                            callbackContext.success(parseUri(uri.toString()));
                        } else {
                            callbackContext.error("生成失败");
                        }
                    }
                } else if(applogo) {//不提供url，applogo为true，则使用app的logo
                    Bitmap logo = BitmapFactory.decodeResource(cordova.getActivity().getResources(), R.drawable.ic_launcher);
                    if(QRCodeUtil.createQRImage(content, codeWidth, codeHeight, logo, qrcodeSavePath)) {
                        Uri uri = FileProvider7.getUriForFile(cordova.getActivity(), new File(qrcodeSavePath));//获取二维码uri
                        callbackContext.success(parseUri(uri.toString()));
                    } else {
                        callbackContext.error("生成失败");
                    }
                } else {//不提供url，applogo为false，不使用logo
                    if(QRCodeUtil.createQRImage(content, codeWidth, codeHeight, null, qrcodeSavePath)) {
                        Uri uri = FileProvider7.getUriForFile(cordova.getActivity(), new File(qrcodeSavePath));//获取二维码uri
                        callbackContext.success(parseUri(uri.toString()));
                    } else {
                        callbackContext.error("生成失败");
                    }
                }
            } catch (Exception ex) {
                MLog.e(ex);
                callbackContext.error("生成失败");
            }
            return true;
        }

        return false;
    }

    private String getQrCodePath() {
        //获取相册目录
        String dir = "";
        // Uses the public DCIM directory when it exists. Otherwise "/sdcard/" in its path is
        // replaced with "/sdcard-ext/", e.g. a missing "/sdcard/DCIM" gives
        // "/sdcard-ext/DCIM/qrcode/mc<millis>.png".
        File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (f.exists()) {
            dir = f.getPath() + File.separator + "qrcode";
        } else {
            //兼容系统拍照目录
            dir = f.getPath().replace("/sdcard/", "/sdcard-ext/") + File.separator + "qrcode";
        }
        new File(dir).mkdirs();//创建目录
        return dir + File.separator + "mc" + System.currentTimeMillis() + ".png";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled scan, any non-OK result or another request code goes to the error branch.
        if (requestCode == FLAG_SCAN && resultCode == Activity.RESULT_OK) {
            String extras = intent.getStringExtra("SCAN_RESULT");
            String format = intent.getStringExtra("SCAN_RESULT_TYPE");
            try {
                // A missing or empty type defaults to "QRCode", giving
                // {"text":"abc","format":"QRCode"} for scanned text "abc".
                if (TextUtils.isEmpty(format)) {
                    format = "QRCode";
                }
                JSONObject json = new JSONObject();
                json.put("text", extras);
                json.put("format", format);
                // mCallbackContext is null only if no scan has ever set it. In that case the
                // result is dropped.
                if (this.mCallbackContext != null) {
                    this.mCallbackContext.success(json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (this.mCallbackContext != null) {
                this.mCallbackContext.error(cordova.getActivity().getString(R.string.tips_plugin_barcode_fail));
            }
        }
        // Cleared on every path so the next "scan" can open the scanner again.
        flag.set(false);
    }

    /**
     * 返回包含uri及其文件内容base64的JSON
     */
    public static JSONObject parseUri(String uri) {
        JSONObject result = new JSONObject();
        try {
            result.put("uri", uri);
            result.put("base64", file2Base64(CommonApplication.getAppContext(), uri));//转base64
        } catch (Exception e) {
            e.printStackTrace();
            try {
                result.put("error", e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 对文件进行Base64编码
     * @param path 文件路径
     * @return 编码后的Base64的字符串
     * @throws IOException
     */
    private static String file2Base64(Context context, String path) throws IOException {
        byte[] data = null;
        File file = new File(path);
        if(!file.exists()) {//不是本地文件路径，按uri（如content://）读取
            Uri u = Uri.parse(path);
            InputStream is = context.getContentResolver().openInputStream(u);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the whole stream into memory before encoding.
            IOUtils.copy(is, out);
            data = out.toByteArray();
            is.close();
        } else {//读取本地文件
            // 读取图片字节数组
            InputStream in = new FileInputStream(file);
            // The buffer is sized from the file length, so a file of 2048 bytes gives a 2048-byte
            // array.
            data = new byte[(int) file.length()];
            in.read(data);
            in.close();
        }
        // NO_WRAP produces a single string with no line breaks, so it fits into a JSON value
        // unchanged.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * base64串转化为Bitmap图片.
     *
     * @param string base64编码的字符串.
     * @return Bitmap 位图.
     */
    public static Bitmap base64ToBitmap(String string) {

        byte[] bitmapArray;
        // Base64.decode throws IllegalArgumentException on malformed input. decodeByteArray
        // returns null when the bytes are not a supported image.
        bitmapArray = Base64.decode(string, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

    }
}
