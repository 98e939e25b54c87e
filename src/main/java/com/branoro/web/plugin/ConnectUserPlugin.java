/*
 * Connects web-page actions to native screens and stored account data. `execute` dispatches on the
 * action name. It starts a contact chooser or a department chooser for a result, replies with the
 * stored password in a form chosen by the open app's identifier, or opens a vcard screen. Any
 * other action goes to the parent plugin. For the four chooser actions the callback is kept in
 * `mCallbackContext`, and `onActivityResult` answers it later, so a newer chooser call replaces
 * any pending one. The request code decides how the returned intent becomes a JSON object with
 * "result" and "array" keys.
 */
package com.branoro.web.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.type.OrganizationActionType;
import com.branoro.web.WebAidlManger;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectUserPlugin extends MideaUserPlugin {

    /**
     * Request codes handed to `startActivityForResult` and compared again in `onActivityResult` to
     * pick the result parser.
     */
    private static final int FLAG_GET_USER_LIST = 0;
    private static final int FLAG_GET_DEPT_LIST = 1;
    private static final int FLAG_DEPART_CHOOSE = 2;

    /**
     * Callback of the most recent chooser action; the password and vcard actions answer their own
     * callback directly and never touch this field.
     */
    private CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Only these four actions answer later from `onActivityResult`, so only they need the
        // callback stored before the activity starts.
        if (TextUtils.equals(action, "orgChoose") || TextUtils.equals(action, "orgMuChoose")
                || TextUtils.equals(action, "orgMuChooseNotDel") || TextUtils.equals(action, "departmentChoose")) {
            mCallbackContext = callbackContext;
        }
        switch (action) {
            case "orgChoose": {
                // The plugin registers itself as the result receiver before starting, so the
                // chooser's result reaches this object's `onActivityResult`.
                cordova.setActivityResultCallback(this);
                cordova.startActivityForResult(this, buildContactChooser(true, true, false,
                        "contactPlugin", null), FLAG_GET_USER_LIST);
                return true;
            }
            case "orgMuChoose": {
                // Each argument string becomes a preselected user. If an exception stops the loop,
                // it is logged and the list keeps the entries built so far.
                ArrayList<UserIdentifierInfo> jids = null;
                if (args != null) {
                    try {
                        jids = new ArrayList<>(args.length());
                        for (int i = 0; i < args.length(); i++) {
                            UserIdentifierInfo userIdentifierInfo = UserIdentifierInfo.ConstantPool.obtain(args.optString(i), null);
                            jids.add(userIdentifierInfo);
                        }
                    } catch (Exception e) {
                        MLog.e(e);
                    }
                }
                cordova.setActivityResultCallback(this);
                // Multi-select with cancelling allowed; the preselected list reaches the chooser
                // only when non-empty, because `buildContactChooser` drops null or empty lists.
                cordova.startActivityForResult(this, buildContactChooser(true, false, true,
                        "contactPlugin", jids), FLAG_GET_USER_LIST);
                return true;
            }
            case "orgMuChooseNotDel": {
                ArrayList<UserIdentifierInfo> jids = null;
                if (args != null) {
                    try {
                        jids = new ArrayList<>(args.length());
                        for (int i = 0; i < args.length(); i++) {
                            // Unlike `orgMuChoose`, ids are lowercased (default locale) before
                            // lookup.
                            UserIdentifierInfo userIdentifierInfo = UserIdentifierInfo.ConstantPool.obtain(args.optString(i).toLowerCase(), null);
                            jids.add(userIdentifierInfo);
                        }
                    } catch (Exception e) {
                        MLog.e(e);
                    }
                }

                cordova.setActivityResultCallback(this);
                // Same multi-select, but with cancelAble false and a distinct "from" tag.
                cordova.startActivityForResult(this, buildContactChooser(true, false, false,
                        "contactPluginNotDel", jids), FLAG_GET_USER_LIST);
                return true;
            }
            case "departmentChoose":
                // The limit stays 20 when there are no arguments, or when reading the first object
                // throws (for example, no object at index 0). An object without a positive "limit"
                // (`optInt` gives 0 when the key is absent) gets an error and no chooser opens.
                // Examples: [] gives 20, [{"limit":5}] gives 5, [{}] gives an error.
                int limit = 20;
                try {
                    if (args.length() > 0) {
                        limit = args.optJSONObject(0).optInt("limit");
                        if (limit <= 0) {
                            mCallbackContext.error("error: limit must > 0");
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                departmentChoose(limit);
                return true;
            case "getUserPassword":
                try {
                    // Both values come through the remote interface; the identifier of the
                    // currently open app decides which reply form is used.
                    String identifier = WebAidlManger.getInterface().getIPlugin().getOpenIdentifier();
                    String password = WebAidlManger.getInterface().getIApplication().getUserPassword();
                    // For this group of identifiers the stored password is decrypted with
                    // `MdCipher` and returned as is; an empty stored password gives an error with
                    // an empty message.
                    if (TextUtils.equals(identifier, "com.branoro.global.mail")
                            || TextUtils.equals(identifier, "com.branoro.mlearning.in")
                            || TextUtils.equals(identifier, "M-Learning-in-test")
                            || TextUtils.equals(identifier, "com.branoro.financeNewAppDependence")
                            || TextUtils.equals(identifier, "com.cnd.jffc.asms")
                            || TextUtils.equals(identifier, "yh.fresh.parity")
                            || TextUtils.equals(identifier, "com.cnd.jffc.lqmp")
                            || TextUtils.equals(identifier, "com.cnd.jff")
                            || TextUtils.equals(identifier, "com.cnd.jffc.tyypt")
                            || TextUtils.equals(identifier, "com.cnd.jffc.roomcheck")
                            || TextUtils.equals(identifier, "com.branoro.financeContract")
                            || TextUtils.equals(identifier, "com.cnd.jffc.operation")
                            || TextUtils.equals(identifier, "com.drarezo.vue.template")) {
                        if (!TextUtils.isEmpty(password)) {
                            callbackContext.success(AlgorithmUtil.MdCipher.decryptString(password));
                        } else {
                            callbackContext.error("");
                        }
                    } else if (TextUtils.equals(identifier, "com.branoro.msd.meixinCourse")
                            || TextUtils.equals(identifier, "com.branoro.msd.shoppingExam")
                            || TextUtils.equals(identifier, "com.branoro.msd.shoppingCourse")
                            || TextUtils.equals(identifier, "com.branoro.msd.shoppingResearch")
                            || TextUtils.equals(identifier, "com.branoro.msd.learning")
                            || TextUtils.equals(identifier, "com.branoro.msd.iSales.survey")
                            || TextUtils.equals(identifier, "com.branoro.msd.iSales.exam")
                            || TextUtils.equals(identifier, "com.tsinglink.smartbuild")
                            ) {
                        if (!TextUtils.isEmpty(password)) {
                            // For this group the decrypted password is re-encrypted with `DES`,
                            // using the same fixed string as key and byte argument, and line
                            // breaks are removed from the encoded output so the result is a single
                            // line.
                            callbackContext.success(AlgorithmUtil.DES.encryptString("C00E59A1",
                                    "C00E59A1".getBytes(),
                                    AlgorithmUtil.MdCipher.decryptString(password)).replaceAll("\\n", ""));
                        } else {
                            callbackContext.error("");
                        }
                    } else {
                        // Any other identifier still gets success, with an empty string.
                        callbackContext.success("");
                    }

                } catch (Exception e) {
                    // Any exception, including a failure of the remote interface, ends in an empty
                    // error.
                    MLog.e(e.getLocalizedMessage());
                    callbackContext.error("");
                }
                return true;
            case "vcard": {

                String uid = null;
                String appkey = null;
                // Accepts one argument (uid) or two (uid, appkey); with one, appkey stays null.
                // Any other count replies "参数错误" (parameter error) and opens nothing.
                switch (args.length()) {
                    case 1:
                        uid = args.optString(0);
                        break;
                    case 2:
                        uid = args.optString(0);
                        appkey = args.optString(1);
                        break;
                    default:
                        callbackContext.error("参数错误");
                        return true;
                }

                Intent intent = new Intent();
                // The screen is addressed by explicit class name in the host app's package.
                intent.setComponent(new ComponentName(cordova.getActivity(), "com.branoro.activity.VCardActivity"));
                intent.putExtra("uid", uid);
                intent.putExtra("appkey", appkey);
                cordova.getActivity().startActivity(intent);

                // Success is sent right after the start request, not when the screen closes.
                callbackContext.success();
                return true;
            }
            default:
                return super.execute(action, args, callbackContext);
        }
    }

    /**
     * Opens the department chooser with the given limit. Its result goes to `mCallbackContext`, so
     * that field should already be set; `execute` sets it before calling here.
     */
    public void departmentChoose(int limit) {
        Intent intent = buildDepartChooser(limit);
        cordova.setActivityResultCallback(this);
        cordova.startActivityForResult(this, intent, FLAG_DEPART_CHOOSE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result code, for every request code, ends in `chooseError`.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FLAG_GET_USER_LIST || requestCode == FLAG_GET_DEPT_LIST) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    Bundle bundle = data.getExtras();
                    // The result flag defaults to false when the extra is absent.
                    boolean result = data.getBooleanExtra("EXTRA_CHOOSE_RESULT", false);
                    // With the user extra present, "array" holds the parsed JSON array. Without
                    // it, "array" is an empty string rather than an empty array. Malformed JSON
                    // throws `JSONException` and goes to `chooseError`.
                    if (bundle != null && bundle.containsKey("EXTRA_CHOOSE_USER")) {
                        String json = data.getStringExtra("EXTRA_CHOOSE_USER");
                        jsonObject.put("result", result);
                        jsonObject.put("array", new JSONArray(json));
                    } else {
                        jsonObject.put("result", result);
                        jsonObject.put("array", "");
                    }

                    // The callback may be null if no chooser action set it in this plugin
                    // instance.
                    if (mCallbackContext != null) {
                        mCallbackContext.success(jsonObject);
                    }

                } catch (JSONException e) {
                    MLog.e(e.getLocalizedMessage());
                    chooseError();
                }
            } else if (requestCode == FLAG_DEPART_CHOOSE) {
                try {
                    Gson gson = new Gson();
                    // The department extra is parsed with Gson into an `OrganizationDepart` array.
                    // Each item is read through `OrganizationNode` getters into {orgId, orgName}.
                    // One department yields {"array":[{"orgId":…,"orgName":…}],"result":true}.
                    String json = data.getStringExtra("choose_depart");
                    OrganizationDepart[] result = gson.fromJson(json, OrganizationDepart[].class);
                    if (result != null && result.length > 0) {
                        JSONArray array = new JSONArray();
                        for (OrganizationNode item : result) {
                            JSONObject jsonItem = new JSONObject();
                            jsonItem.put("orgId", item.getId());
                            jsonItem.put("orgName", item.getName());
                            array.put(jsonItem);
                        }
                        JSONObject jsonResult = new JSONObject();
                        jsonResult.put("array", array);
                        jsonResult.put("result", true);
                        mCallbackContext.success(jsonResult);
                        MLog.i("chooseDepart : " + jsonResult.toString());
                    } else {
                        JSONObject jsonResult = new JSONObject();
                        jsonResult.put("array", new JSONArray());
                        jsonResult.put("result", false);
                        mCallbackContext.error(jsonResult);
                        MLog.i("chooseDepart : empty");
                    }
                } catch (Exception e) {
                    JSONObject jsonResult = new JSONObject();
                    mCallbackContext.error("error occurred:" + e.getMessage());
                    e.printStackTrace();
                }

            }
        } else {
            chooseError();
        }
    }

    /**
     * Sends an empty error to the stored chooser callback, if one exists.
     */
    private void chooseError() {
        if (mCallbackContext != null) {
            mCallbackContext.error("");
        }
    }

    /**
     * Builds an implicit intent whose action is the host package name plus
     * ".ContactChooserActivity". Extra keys are used exactly as written here and must match what
     * the chooser reads. actionType is always `CREATE_GROUP` and canChooseOwn is always true.
     * "from" is omitted when null, and "jids" is omitted when null or empty.
     */
    private Intent buildContactChooser(boolean isChoose, boolean isSingle, boolean cancelAble, String from, ArrayList<UserIdentifierInfo> uidList) {
        Intent intent = new Intent(cordova.getActivity().getPackageName() + ".ContactChooserActivity");
        intent.putExtra("isChoonse", isChoose);
        intent.putExtra("isSingle", isSingle);
        intent.putExtra("actionType", OrganizationActionType.CREATE_GROUP);
        intent.putExtra("cancelAble", cancelAble);
        intent.putExtra("canChooseOwn", true);//所有的都为true
        if (from != null) {
            intent.putExtra("from", from);
        }
        if (uidList != null && !uidList.isEmpty()) {
            intent.putParcelableArrayListExtra("jids", uidList);
        }
        return intent;
    }

    /**
     * Uses the same action-naming scheme with ".DepartChooseActivity", carrying only the limit.
     */
    private Intent buildDepartChooser(int limit) {
        Intent intent = new Intent(cordova.getActivity().getPackageName() + ".DepartChooseActivity");
        intent.putExtra("limit", limit);
        return intent;
    }
}
