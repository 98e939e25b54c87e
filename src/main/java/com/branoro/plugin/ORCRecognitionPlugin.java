/*
 * Lets a Cordova page scan an ID card or a bank card with a camera activity and get the recognized
 * fields back as JSON. execute stores the callback and the withImg option, asks the host for the
 * CAMERA permission over an AIDL interface, and on grant starts the matching camera activity for a
 * result. onActivityResult then moves to a single background thread, turns the returned
 * Serializable into a JSONObject, optionally adds the photo as Base64, and answers the stored
 * callback. The callback and the flags are fields, so each new call replaces them, and a result
 * always goes to the most recent callback.
 */
package com.branoro.plugin;

import com.branoro.common.sdk.util.IOUtils;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branoro.common.sdk.log.MLog;
import com.branoro.web.WebAidlManger;
import com.branoro.web.cb.IPermissionCallback;
import com.yonghui.zsyh.R;
import com.yunmai.cc.bank.card.vo.BankCardInfo;
import com.yunmai.cc.idcard.vo.IdCardInfo;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ORCRecognitionPlugin extends CordovaPlugin {

    /**
     * Request codes that onActivityResult uses to tell the two scans apart.
     */
    private static final int ORC_ID_CARD_REQUEST = 100;
    private static final int ORC_BANK_CARD_REQUEST = 101;
    private CallbackContext mCallbackContext;
    /**
     * When true, the result also carries the captured image as Base64 under imgString.
     */
    private boolean withImg = false;
    private boolean withHeadImg = false;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        mCallbackContext = callbackContext;
        // Reads the flags from the first argument object; if args has no object there,
        // getJSONObject throws and withImg falls back to false.
        try {
            withImg = args.getJSONObject(0).optBoolean("withImg");
            withHeadImg = args.getJSONObject(0).optBoolean("withHeadImg");
        }catch (Exception e){
            e.printStackTrace();
            withImg = false;
        }
        switch (action){
            case "orcIdCard":

                // Registers this plugin so that the host forwards the camera activity's result to
                // onActivityResult.
                cordova.setActivityResultCallback(this);
                try {
                    // The camera activity starts only after the CAMERA permission is granted. On
                    // denial a toast is shown and the callback receives an error.
                    WebAidlManger.getInterface().getIPermissions().request(new String[]{Manifest.permission.CAMERA}, new IPermissionCallback.Stub() {
                        @Override
                        public void onResult(boolean result) throws RemoteException {
                            if (result) {
                                Intent intent = new Intent(cordova.getActivity(), com.yunmai.cc.idcard.activity.CameraActivity.class);
                                cordova.startActivityForResult(ORCRecognitionPlugin.this, intent, ORC_ID_CARD_REQUEST);
                            }else {
                                Toast.makeText(cordova.getActivity(),R.string.permission_camera_failed,Toast.LENGTH_SHORT).show();
                                callbackContext.error("camera permission denied");
                            }
                        }
                    });
                } catch (RemoteException e) {
                    // A failure of the remote permission call is only logged, and the callback is
                    // left unanswered.
                    e.printStackTrace();
                }

                return true;
            case "orcBankCard":

                cordova.setActivityResultCallback(this);
                try {
                    WebAidlManger.getInterface().getIPermissions().request(new String[]{Manifest.permission.CAMERA}, new IPermissionCallback.Stub() {
                        @Override
                        public void onResult(boolean result) throws RemoteException {
                            if (result) {
                                Intent intent= new Intent(cordova.getActivity(), com.ym.cc.bank.card.activity.CameraActivity.class);
                                cordova.startActivityForResult(ORCRecognitionPlugin.this, intent,ORC_BANK_CARD_REQUEST);
                            }else {
                                Toast.makeText(cordova.getActivity(),R.string.permission_camera_failed,Toast.LENGTH_SHORT).show();
                                callbackContext.error("camera permission denied");
                            }
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return true;
        }
        // Any other action falls through to CordovaPlugin's default handling.
        return super.execute(action, args, callbackContext);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode 0 (Activity.RESULT_CANCELED) answers the callback with an error and returns.
        if (resultCode==0){
            if (mCallbackContext != null) {
                mCallbackContext.error("cancelled");
            }
            return;
        }
        // Moves to Schedulers.single() so that decoding the result and reading the image file
        // happen off the calling thread. The switch uses the emitted value, which is the same
        // request code that was passed in.
        Flowable.just(requestCode).observeOn(Schedulers.single()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer requestCode) throws Exception {
                switch (requestCode) {
                    case ORC_ID_CARD_REQUEST:
                        // The camera activity's result code 200 is treated as success; any other
                        // code except 0, which is handled above, becomes an error that carries the
                        // code.
                        if (resultCode == 200) {
                            if (data != null) {
                                IdCardInfo idCardInfo = (IdCardInfo) data.getSerializableExtra("idcardinfo");
                                if (idCardInfo != null) {
                                    try {
                                        // The recognizer's char info is GBK-encoded JSON in which
                                        // each field is an object holding a value. If a field is
                                        // missing, optJSONObject returns null, the optString after
                                        // it throws, and the catch reports the exception message.
                                        String res = new String(idCardInfo.getCharInfo(), "gbk");
                                        JSONObject jsonObject = new JSONObject(res);
                                        JSONObject result = new JSONObject();
                                        result.put("Name", jsonObject.optJSONObject("Name").optString("value"));
                                        result.put("Sex", jsonObject.optJSONObject("Sex").optString("value"));
                                        result.put("Folk", jsonObject.optJSONObject("Folk").optString("value"));
                                        result.put("Birt", jsonObject.optJSONObject("Birt").optString("value"));
                                        result.put("Addr", jsonObject.optJSONObject("Addr").optString("value"));
                                        result.put("Num", jsonObject.optJSONObject("Num").optString("value"));
                                        result.put("Issue", jsonObject.optJSONObject("Issue").optString("value"));
                                        result.put("Valid", jsonObject.optJSONObject("Valid").optString("value"));
                                        if (withImg){
                                            // file2base64 can throw IOException for an unreadable
                                            // path, and the same catch turns that into an error.
                                            result.put("imgString", file2base64(cordova.getActivity(),idCardInfo.getImgPath()));
                                        }
                                        MLog.i(res);

                                        mCallbackContext.success(result);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        mCallbackContext.error(e.getMessage());
                                    }
                                } else {
                                    mCallbackContext.error("idCardInfo is null");
                                }
                            } else {
                                mCallbackContext.error("data is null");
                            }
                        } else {
                            mCallbackContext.error("resultCode == " + resultCode);
                        }
                        return;
                    case ORC_BANK_CARD_REQUEST:
                        if (resultCode == 200) {
                            if (data != null) {
                                BankCardInfo bankCardInfo = (BankCardInfo) data.getSerializableExtra("bankcardinfo");
                                if (bankCardInfo != null) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("cardNo",bankCardInfo.getNum());
                                        jsonObject.put("bankName",bankCardInfo.getBankName());
                                        jsonObject.put("cardName",bankCardInfo.getCardName());
                                        jsonObject.put("cardType",bankCardInfo.getCardType());
                                        if (withImg){
                                            jsonObject.put("imgString", file2base64(cordova.getActivity(),bankCardInfo.getImgPath()));
                                        }
                                        MLog.i(new Gson().toJson(bankCardInfo));
                                        mCallbackContext.success(jsonObject);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        mCallbackContext.error(e.getMessage());
                                    }
                                } else {
                                    mCallbackContext.error("bankCardInfo is null");
                                }
                            } else {
                                mCallbackContext.error("data is null");
                            }
                        } else if (resultCode == 201) {
                            // Only bank-card scans handle code 201, with a message asking the user
                            // to take the photo again.
                            mCallbackContext.error(resultCode + ": 图片对比度低或背景复杂，请重拍!");
                        } else {
                            mCallbackContext.error("resultCode == " + resultCode);
                        }
                        return;
                }
            }
        });

    }

    /**
     * Reads path as a file if one exists, otherwise as a content Uri, and returns Base64 with
     * NO_WRAP so there are no line breaks. For example, 3 bytes become 4 characters. Files are
     * read into a buffer sized by file length; Uri streams are read until the end of the stream.
     */
    private static String file2base64(Context context,String path) throws IOException {
        InputStream inputFile = null;
        byte[] buffer;
        File file = new File(path);
        if (!file.exists()){
            Uri uri = Uri.parse(path);
            inputFile = context.getContentResolver().openInputStream(uri);
            //读取图片字节数组
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // IOUtils.copy drains the Uri stream into memory, so the whole image is held as one
            // byte array before encoding.
            IOUtils.copy(inputFile, out);
            buffer = out.toByteArray();
            inputFile.close();
        }else {
            inputFile = new FileInputStream(file);
            buffer = new byte[(int)file.length()];
            inputFile.read(buffer);
            inputFile.close();
        }
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }
}
