/*
 * Connects Weex pages to native features: scanning, contact and share choosers, the soft keyboard,
 * reading a file as Base64, and opening a URL by its file type. Some methods just pass the Weex
 * context to a shared helper. The scan, chooser and share methods first store their callback in
 * jsCallback and then start an activity for a result. onActivityResult picks the branch by request
 * code, builds a JSON reply and sends it through that stored callback. So a launching call must
 * come before its result, and only one launched request can be waiting for a reply at a time.
 */
package com.drarezo.weex.module;

import com.branoro.common.sdk.util.IOUtils;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.drarezo.weex.impl.MideaCommon;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.map.sdk.util.SystemUtil;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.ShareInfo;
import com.branoro.type.OrganizationActionType;
import com.branoro.utils.AppUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.yonghui.zsyh.R;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public class WXCommonModule extends WXModule {

    /**
     * Request codes handed to startActivityForResult. onActivityResult branches on them, so the
     * values 0, 1 and 2 for the contact and department flows, 3 for share and 4 for scan must stay
     * distinct.
     */
    private static final int FLAG_GET_USER_LIST = 0;

    private static final int FLAG_GET_DEPT_LIST = FLAG_GET_USER_LIST + 1;

    private static final int FLAG_DEPART_CHOOSE = FLAG_GET_DEPT_LIST + 1;

    // must differ from the contact chooser request codes, otherwise scan results are handled as contact results
    private static final int FLAG_SCAN = 4;

    private static final int FLAG_SHARE = 3;

    /**
     * Holds the callback of the latest call that started an activity, and onActivityResult replies
     * through it. A second launch made before the first result arrives replaces the earlier
     * callback.
     */
    private JSCallback jsCallback;

    /**
     * Set from the Weex context each time an activity is started. The cast to BaseActivity throws
     * ClassCastException if the page is not hosted in one.
     */
    private Activity activity = null;

    /**
     * Set to true once the scanner activity has been started.
     */
    private AtomicBoolean flag = new AtomicBoolean();

    @JSMethod(uiThread = true)
    public void getUser(JSCallback callback) {
        // Passes the Weex context and the callback unchanged to the shared helper, which does all
        // the work.
        MideaCommon.getUserInfo(mWXSDKInstance.getContext(), callback);
    }

    @JSMethod(uiThread = true)
    public void openWeexPage(JSONObject param, JSCallback callback) {
        activity = (BaseActivity)mWXSDKInstance.getContext();
        MideaCommon.openWeexPage(param, activity, callback);
    }

    @JSMethod
    public void showPDF(JSONObject param, JSCallback callback) {
        MideaCommon.showPDF(mWXSDKInstance.getContext(), param, callback);
    }

    @JSMethod
    public void scan(JSCallback callback) {
        jsCallback = callback;

        // Starting the scanner happens in doOnTerminate, which runs after the permission stream
        // completes or fails. It checks the camera permission again there, so the scanner starts
        // only when access was actually granted.
        RxPermissionsUtils.request(mWXSDKInstance.getContext(), Manifest.permission.CAMERA)
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (!AppUtil.hasCameraPermission(mWXSDKInstance.getContext())) {
                            Toast.makeText(mWXSDKInstance.getContext(), R.string.permission_camera_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The scanner is reached through an implicit action made of the package
                        // name plus ".CaptureActivity"; for package x.y that is
                        // "x.y.CaptureActivity". The manifest must declare an activity for that
                        // action.
                        Intent scanner = new Intent(mWXSDKInstance.getContext().getPackageName() + ".CaptureActivity");
                        scanner.putExtra("from", "1");
                        activity = (BaseActivity) mWXSDKInstance.getContext();
                        activity.startActivityForResult(scanner, FLAG_SCAN);
                        flag.set(true);
                    }
                }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (!granted) {
                    Toast.makeText(mWXSDKInstance.getContext(), R.string.permission_camera_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @JSMethod
    public void showWidget(JSONArray param, JSCallback callback) {
        MideaCommon.showWidget(mWXSDKInstance.getContext(), param, callback);
    }

    @JSMethod
    public void orgSingleSelect(JSCallback callback) {
        jsCallback = callback;
        activity = (BaseActivity)mWXSDKInstance.getContext();
        // Single selection: isChoonse true, isSingle true, source "contactPlugin", and no people
        // preselected.
        activity.startActivityForResult(buildContactChooser(true, true, "contactPlugin", null), FLAG_GET_USER_LIST);
    }

    @JSMethod
    public void orgMultiSelect(JSONObject param, JSCallback callback) {

        jsCallback = callback;
        ArrayList<UserIdentifierInfo> jids = new ArrayList<>();

        try {
            // "names" is a comma-separated string, and each part becomes one preselected
            // identifier; "a,b" gives two entries, and an empty string gives none. A missing key
            // makes get return null, so toString throws and the catch replies with the input-error
            // message.
            if (!TextUtils.isEmpty(param.get("names").toString())) {
                String[] name = param.get("names").toString().split(",");
                for (int i = 0; i < name.length; i++) {
                    UserIdentifierInfo userIdentifierInfo = UserIdentifierInfo.ConstantPool.obtain(name[i], null);
                    jids.add(userIdentifierInfo);
                }
            }
        } catch (Exception e) {
            MLog.e(e);
            jsCallback.invoke("入参不正确");
            return;
        }
        activity = (BaseActivity)mWXSDKInstance.getContext();
        // Multiple selection marked "contactPluginNotDel". buildContactChooser adds the
        // preselected list only when it has entries.
        activity.startActivityForResult(buildContactChooser(true, false, "contactPluginNotDel", jids), FLAG_GET_USER_LIST);
    }

    @JSMethod
    public void mcShare(JSONObject param, JSCallback callback) {
        jsCallback = callback;
        activity = (BaseActivity) mWXSDKInstance.getContext();
        // A null param returns without calling the callback. Any failure while parsing or
        // launching replies with the share-failure message.
        if (param != null) {
            try {
                ShareInfo shareInfo = parse(param);
                Intent contactIntent = buildShareChooser();
                contactIntent.putExtra("share", shareInfo);
                activity.startActivityForResult(contactIntent, FLAG_SHARE);
            } catch (Exception e) {
                callback.invoke("分享失败");
            }
        }
    }

    @JSMethod
    public void showSoftKeyBoard(JSCallback callback){
        // Both keyboard methods cast the context to Activity, and neither one invokes the
        // callback.
        SystemUtil.toggleSoftInput((Activity) mWXSDKInstance.getContext());
    }

    @JSMethod
    public void hideSoftKeyBoard(JSCallback callback){
        SystemUtil.hideSoftInput((Activity) mWXSDKInstance.getContext());
    }

    @JSMethod
    public void getBase64(JSONObject param, JSCallback callback){
        // The "base64" key holds a file path or URI, not encoded data. On success the reply is
        // {"base64":"<encoded>"}; on IOException the callback gets only the exception message, not
        // JSON.
        String arg = param.getString("base64");
        JsonObject result = new JsonObject();
        try {
            result.addProperty("base64",readFile(mWXSDKInstance.getContext(),arg));
            callback.invoke(result.toString());
        } catch (IOException e) {
            e.printStackTrace();
            callback.invoke(e.getMessage());
        }
    }

    @JSMethod
    public void openByMimeType(JSONObject param, JSCallback callback){
        // A successful open invokes nothing. Errors such as no app handling the intent reach the
        // callback as their message.
        String url = param.getString("url");
        try {
            openMimeType(url);
        } catch (Exception e) {
            e.printStackTrace();
            callback.invoke(e.getMessage());
        }
    }

    private void openMimeType(String pdfurl) throws Exception {
        if (pdfurl == null) {
            return;
        }
        String s = pdfurl.trim();
        // The MIME type is guessed from the URL-decoded text, while the intent keeps the undecoded
        // URI. For example, "a%20b.pdf" is typed from "a b.pdf". FLAG_ACTIVITY_NEW_TASK lets
        // startActivity work even when the context is not an activity.
        String mimeType = getMimeType(URLDecoder.decode(s, "utf-8"));
        Intent tencentIntent = new Intent(Intent.ACTION_VIEW);
        tencentIntent.addCategory(Intent.CATEGORY_DEFAULT);
        tencentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse(s);
        tencentIntent.setDataAndType(uri, mimeType);
        mWXSDKInstance.getContext().startActivity(tencentIntent);
    }

    /**
     * 获取要打开文件的类型
     */
    public static String getMimeType(String fileUrl) {
        // Uses the JDK file name map, which looks at the file extension and returns null for
        // unknown extensions. The viewing intent then has no MIME type.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String type = fileNameMap.getContentTypeFor(fileUrl);
        return type;
    }

    private static String readFile(Context context, String filePath) throws IOException {
        File file = new File(filePath);
        byte[] buffer = null;
        if(!file.exists()){
            Uri uri = Uri.parse(filePath);
            InputStream stream = context.getContentResolver().openInputStream(uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtils.copy(stream, out);
            stream.close();
            buffer = out.toByteArray();
        }else {
            FileInputStream inFile = new FileInputStream(file);
            buffer = new byte[(int) file.length()];
            inFile.read(buffer);
            inFile.close();
        }
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results are handled only with RESULT_OK, except share results. Those pass on any result
        // code so that a cancel or an error can be reported to JavaScript.
        if (resultCode == Activity.RESULT_OK || requestCode == FLAG_SHARE) {
            // "EXTRA_CHOOSE_USER" carries a JSON array string, and the reply is
            // {"result":<flag>,"array":[...]}. Without that extra, "array" is an empty string. An
            // array string that fails to parse sends the "错误" reply.
            if (requestCode == FLAG_GET_USER_LIST || requestCode == FLAG_GET_DEPT_LIST) {
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject();
                    Bundle bundle = data.getExtras();
                    boolean result = data.getBooleanExtra("EXTRA_CHOOSE_RESULT", false);
                    if (bundle != null && bundle.containsKey("EXTRA_CHOOSE_USER")) {
                        String uidsJsonString = data.getStringExtra("EXTRA_CHOOSE_USER");
                        jsonObject.put("result", result);
                        jsonObject.put("array", new org.json.JSONArray(uidsJsonString));
                    } else {
                        jsonObject.put("result", result);
                        jsonObject.put("array", "");
                    }
                    if (jsCallback != null) {
                        jsCallback.invoke(jsonObject.toString());
                    }

                } catch (JSONException e) {
                    MLog.e(e.getLocalizedMessage());
                    jsCallback.invoke("错误");
                }
            } else if (requestCode == FLAG_DEPART_CHOOSE) {
                try {
                    Gson gson = new Gson();
                    String result = data.getStringExtra("choose_depart");
                    // Gson parses "choose_depart" into departments, and each one becomes
                    // {"orgId","orgName"}. The reply then has result true. A null or empty array
                    // instead gives result false with an empty array.
                    OrganizationDepart[] departs = gson.fromJson(result, OrganizationDepart[].class);

                    if (departs != null && departs.length > 0) {

                        org.json.JSONArray array = new org.json.JSONArray();
                        for (OrganizationNode node : departs) {
                            org.json.JSONObject org = new org.json.JSONObject();
                            org.put("orgId", node.getId());
                            org.put("orgName", node.getName());
                            array.put(org);
                        }

                        org.json.JSONObject object = new org.json.JSONObject();
                        object.put("array", array);
                        object.put("result", true);
                        jsCallback.invoke(object.toString());
                        MLog.i("chooseDepart : " + object.toString());
                    } else {
                        org.json.JSONObject object = new org.json.JSONObject();
                        object.put("array", new String[0]);
                        object.put("result", false);
                        jsCallback.invoke(object.toString());
                        MLog.i("chooseDepart : empty");
                    }


                } catch (Exception e) {
                    org.json.JSONObject object = new org.json.JSONObject();
                    jsCallback.invoke("error occurred:" + e.getMessage());
                    e.printStackTrace();
                }
            } else if (requestCode == FLAG_SCAN) {
                // Unlike the other branches, this passes the JSONObject itself rather than its
                // string form. Because org.json's put with a null value removes the key, a missing
                // extra leaves out "text" or "format".
                String result = data.getStringExtra("SCAN_RESULT");
                String type = data.getStringExtra("SCAN_RESULT_TYPE");
                try {
                    org.json.JSONObject object = new org.json.JSONObject();
                    object.put("text", result);
                    object.put("format", type);
                    if (jsCallback != null) {
                        jsCallback.invoke(object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    jsCallback.invoke(e.getMessage());
                }
            } else if(requestCode == FLAG_SHARE) {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Chosen recipients under "mips" become a JSON array. If that extra is
                        // missing, the exception is only printed and no reply is sent. A cancel
                        // sends the localized canceled text, and any other code sends the
                        // share-error text.
                        String[] arrays = data.getStringArrayExtra("mips");
                        org.json.JSONArray jsonArray = new org.json.JSONArray();
                        for (int i = 0; i < arrays.length; i++) {
                            jsonArray.put(arrays[i]);
                        }
                        jsCallback.invoke(jsonArray);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    jsCallback.invoke(mWXSDKInstance.getContext().getString(R.string.share_has_canceled));
                } else {
                    jsCallback.invoke(mWXSDKInstance.getContext().getString(R.string.error_to_share));
                }
            }
        }
    }

    private Intent buildContactChooser(boolean isChoonse, boolean isSingle, String from, ArrayList<UserIdentifierInfo> uids) {
        // The chooser is reached through the package name plus ".ContactChooserActivity". Every
        // contact choice uses the CREATE_GROUP action, cannot be cancelled and allows choosing
        // oneself.
        Intent contactIntent = new Intent(mWXSDKInstance.getContext().getPackageName() + ".ContactChooserActivity");
        contactIntent.putExtra("isChoonse", isChoonse);
        contactIntent.putExtra("isSingle", isSingle);
        contactIntent.putExtra("actionType", OrganizationActionType.CREATE_GROUP);
        contactIntent.putExtra("cancelAble", false);
        contactIntent.putExtra("canChooseOwn", true);
        if (from != null) {
            contactIntent.putExtra("from", from);
        }
        if (uids != null) {
            if (!uids.isEmpty()) {
                contactIntent.putExtra("jids", uids);
            }
        }

        return contactIntent;
    }

    private Intent buildShareChooser() {
        // Uses the same chooser action with the SHARE action type and isChoonse false. mcShare
        // attaches the ShareInfo afterwards.
        Intent contactIntent = new Intent(mWXSDKInstance.getContext().getPackageName() + ".ContactChooserActivity");
        contactIntent.putExtra("isChoonse", false);
        contactIntent.putExtra("actionType", OrganizationActionType.SHARE);
        return contactIntent;
    }

    /**
     * fastjson's getString returns null for a missing key, so absent fields become null and
     * nothing throws. The eleven constructor arguments leave out sharePageTitle, which is set
     * afterwards through its setter.
     */
    public static ShareInfo parse(JSONObject object) {
        String title = object.getString("title");
        String subTitle = object.getString("subTitle");
        String action = object.getString("action");
        String widgetId = object.getString("widgetId");
        String widgetExtra = object.getString("widgetExtra");
        String url = object.getString("url");
        String imageUrl = object.getString("imageUrl");
        String actionType = object.getString("actionType");
        String sendJid = object.getString("sendJid");
        String shareRange = object.getString("shareRange");
        String sharePageTitle = object.getString("sharePageTitle");

        String sid = object.getString("sid");

        ShareInfo shareInfo = new ShareInfo(title, subTitle, action, widgetId, widgetExtra, url, imageUrl, actionType, sendJid, shareRange, sid);
        shareInfo.setSharePageTitle(sharePageTitle);
        return shareInfo;
    }
}
