/*
 * Opens native viewers for documents requested by the web page: PDFs, text files and RAR archives.
 * Each execute call stores its callback in mCallbackContext, and onActivityResult uses it to
 * report a cancelled text viewer. The PDF and RAR viewers are started without waiting for a
 * result, while the text viewer is started for a result under QRC.
 */
package com.branoro.web.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfPlugin extends MideaUserPlugin {
    /**
     * Request code for the text viewer, checked in onActivityResult.
     */
    static final int QRC = 1025;
    /**
     * Replaced on every execute call, so a cancel report goes to whichever call came last.
     */
    CallbackContext mCallbackContext;
    /**
     * Upper bound on the number of URLs collected in the list form of showPdf.
     */
    private static final int MAX_PAGE_SIZE = 500;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        mCallbackContext = callbackContext;
        if (action.equals("showPdf")) {
            if (args != null) {
                String pdfsJson = args.toString();
                boolean flag = true;
                // The test looks at the whole serialized array, case-insensitively, so the words
                // may appear in any key or value; e.g. [{"title":"A","url":"a.pdf"}] goes whole to
                // the viewer as pdfs_json, while [{"url":"a.pdf"}] takes the list path.
                if (!(pdfsJson.toLowerCase().contains("title") && pdfsJson.toLowerCase().contains("url"))) {
                    flag = false;
                }
                if (flag) {
                    Intent intent = new Intent();
                    ComponentName componentName = new ComponentName(this.cordova.getActivity(), "com.branoro.activity.PdfDisplayActivity");
                    intent.setComponent(componentName);
                    intent.putExtra("pdfs_json", pdfsJson);
                    cordova.getActivity().startActivity(intent);
                } else {
                    try {
                        // Keeps only each element's url, at most 500; an element that is not an
                        // object throws JSONException, which is reported as an error object with
                        // result false and the exception as msg.
                        ArrayList<String> pdfUrls = new ArrayList<>(args.length());
                        for (int i = 0; i < args.length() && i < MAX_PAGE_SIZE; i++) {
                            JSONObject object = args.getJSONObject(i);
                            String pdfurl = object.optString("url");
                            pdfUrls.add(pdfurl);
                        }

                        Intent intent = new Intent();
                        ComponentName componentName = new ComponentName(this.cordova.getActivity(), "com.branoro.activity.PdfDisplayActivity");
                        intent.setComponent(componentName);
                        intent.putExtra("pdfs", pdfUrls);
                        cordova.getActivity().startActivity(intent);

                    } catch (Exception e) {
                        MLog.e(e);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("result", false);
                        jsonObject.put("msg", e);
                        callbackContext.error(jsonObject);
                    }
                }

            } else {
                // Null args leave the action unhandled.
                return false;
            }
            // No success is sent for showPdf; the web side hears back only on failure.
            return true;
        }
        if (action.equals("showTxt")) {
            if (args != null) {
                try {
                    // Only the first element is read, and optString yields an empty string for any
                    // missing field.
                    JSONObject object = args.getJSONObject(0);
                    String txtUrl = object.optString("url");
                    String txtTitle = object.optString("title");
                    String txtIdentifier = object.optString("identifier");
                    this.cordova.setActivityResultCallback(this);
                    Intent intent = new Intent(cordova.getActivity().getPackageName() + ".TxtDisplayActivity");
                    intent.putExtra("txt_identifier", txtIdentifier);
                    intent.putExtra("txt_title", txtTitle);
                    intent.putExtra("txt_url", txtUrl);
                    this.cordova.startActivityForResult(this, intent, QRC);
                } catch (Exception e) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", false);
                    jsonObject.put("msg", e);
                    callbackContext.error(jsonObject);
                }
            }
            return true;
        }
        // Expects two string arguments, fileId then sysFlag; getString throws if either is missing
        // and the exception is not caught here. Null args fall through to the base plugin.
        if (TextUtils.equals(action, "showRAR")) {
            if (args != null) {
                Intent intent = new Intent();
                ComponentName componentName = new ComponentName(this.cordova.getActivity(), "com.branoro.activity.RarDisplayActivity");
                intent.setComponent(componentName);
                intent.putExtra("fileId", args.getString(0));
                intent.putExtra("sysFlag", args.getString(1));
                cordova.getActivity().startActivity(intent);
                callbackContext.success();
                return true;
            }

        }
        return super.execute(action, args, callbackContext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only a cancelled text viewer is reported; other results and request codes pass to the
        // base plugin without a callback from here.
        if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case QRC:
                    if (mCallbackContext != null) {
                        mCallbackContext.error("打开失败");
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
