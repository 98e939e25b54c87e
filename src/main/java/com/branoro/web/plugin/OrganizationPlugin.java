/*
 * Bridges web-page calls to native organization features: picking contacts, picking departments
 * through a chooser screen, and reading one department from the local department store. execute
 * dispatches on the action name. The two picking actions launch an activity for result and keep
 * the callback in mCallbackContext, which onActivityResult later completes with JSON. The option
 * fields limit, withChild, withUser and departId are set by execute and read later, so a
 * department pick uses the flags given when the chooser was launched. Department results from the
 * chooser and from fetchDepart share one shape: the department under chooseDepart, plus children
 * and users when asked for.
 */
package com.branoro.web.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.branoro.common.sdk.log.MLog;
import com.branoro.database.dao.OrganizationDepartDao;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;
import com.branoro.type.OrganizationActionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationPlugin extends CordovaPlugin {

    /**
     * Request codes that tell onActivityResult which chooser is returning, so the two must stay
     * distinct.
     */
    private static final int ACTIVITY_RESULT_CHOOSE_DEPART = 1;
    private static final int FLAG_GET_USER_LIST = 111;
    /**
     * Maximum number of departments the chooser may return; chooseDepart resets it to 1 and raises
     * it only from a positive limit option.
     */
    private int limit = 1;
    /**
     * These flags are fields, not per-call values: they keep what the last chooseDepart or
     * fetchDepart set, and onActivityResult reads them when the chooser returns.
     */
    private boolean withChild = false;
    private boolean withUser = false;

    /**
     * Last department id given to fetchDepart; an empty value makes fetchDepart fail.
     */
    private String departId = "";

    /**
     * Callback of the pending chooser; only the two launching actions replace it, so a fetchDepart
     * in between leaves it pointing at the chooser's caller.
     */
    private CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Only actions that answer later through onActivityResult store the callback; fetchDepart
        // answers at once through its own callback.
        if (TextUtils.equals(action, "transformSelector") || TextUtils.equals(action, "chooseDepart")) {
            this.mCallbackContext = callbackContext;
        }
        switch (action) {
            case "transformSelector"://选人
                // Each argument is a user id string, lower-cased before it is wrapped, e.g.
                // ["AB@X"] gives one entry for "ab@x"; if an exception stops the loop, the entries
                // built so far are kept.
                ArrayList<UserIdentifierInfo> ids = null;
                if (args != null) {
                    try {
                        ids = new ArrayList<UserIdentifierInfo>(args.length());
                        for (int i = 0; i < args.length(); i++) {
                            String jidStr = args.optString(i).toLowerCase();
                            UserIdentifierInfo uidi = UserIdentifierInfo.ConstantPool.obtain(jidStr, null);
                            ids.add(uidi);
                        }
                    } catch (Exception e) {
                        MLog.e(e);
                    }
                }
                // Registers this plugin for the result, then opens the contact chooser in single
                // mode; the ids go in under jids only when the list is non-empty.
                this.cordova.setActivityResultCallback(this);
                this.cordova.startActivityForResult(this,
                        buildContactChooser(false, true, "contactPluginNotDel", ids),
                        FLAG_GET_USER_LIST);
                return true;
            case "chooseDepart": //选部门
                // Reset first so that a missing or bad options object leaves a limit of 1; optInt
                // gives 0 when limit is absent, which the next check also turns into 1.
                limit = 1;
                if (args.length() > 0) {
                    try {
                        JSONObject opts = args.optJSONObject(0);
                        limit = opts.optInt("limit");
                        if(limit<=0) limit = 1;
                        withChild = opts.optBoolean("withChild");
                        withUser = opts.optBoolean("withUser");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // withChild and withUser are not sent to the chooser; they stay in the fields
                // until onActivityResult applies them to each picked department.
                this.cordova.setActivityResultCallback(this);
                Intent intent = buildDepartChooser(limit);
                this.cordova.startActivityForResult(this, intent, ACTIVITY_RESULT_CHOOSE_DEPART);
                return true;
            case "fetchDepart":
                // With no options, departId and the flags keep their earlier values.
                if (args.length() > 0) {
                    try {
                        JSONObject opts = args.optJSONObject(0);
                        departId = opts.optString("departId");
                        withChild = opts.optBoolean("withChild");
                        withUser = opts.optBoolean("withUser");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                this.cordova.setActivityResultCallback(this);
                try {
                    // fetchDepart throws on an empty id or an unknown department, and the
                    // exception message becomes the error sent back.
                    String departStr = fetchDepart(departId, withChild, withUser);
                    callbackContext.success(departStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }
                return true;
        }

        // Unknown actions fall through to the base plugin.
        return super.execute(action, args, callbackContext);
    }

    /**
     * The intent carries only an action name built from the app's package name, plus the limit as
     * an extra.
     */
    private Intent buildDepartChooser(int limit) {
        Intent intent = new Intent(cordova.getActivity().getPackageName() + ".DepartChooseActivity");
        intent.putExtra("limit", limit);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any non-OK result, for either request code, reports an empty error to the stored
        // callback.
        if (resultCode != Activity.RESULT_OK) {
            chooseError();
            return;
        }
        switch (requestCode) {
            case ACTIVITY_RESULT_CHOOSE_DEPART://选部门回调
                Gson gson = new Gson();
                // The chooser returns the picked departments as a JSON array string; a missing
                // extra parses to null and is reported as no choice.
                String departs = intent.getStringExtra("choose_depart");
                OrganizationDepart[] departList = gson.fromJson(departs, OrganizationDepart[].class);
                if (departList == null || departList.length <= 0) {
                    mCallbackContext.error("no choose");
                } else {
                    try {
                        List<Map<String, Object>> chooseArray = new ArrayList<>();
                        // Each department becomes a map with children and users added according to
                        // the flags saved at launch, and the list is serialized as a JSON array,
                        // e.g. two picks give [{chooseDepart:...},{chooseDepart:...}].
                        for (OrganizationDepart depart : departList) {
                            Map<String, Object> map = fillDepart(depart, withChild, withUser);
                            chooseArray.add(map);
                        }
                        String resultH5 = gson.toJson(chooseArray);
                        mCallbackContext.success(resultH5);
                        MLog.i("chooseDepart : " + resultH5);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mCallbackContext.error(e.getMessage());
                    }
                }
                break;
            case FLAG_GET_USER_LIST://选人
                try {
                    // Builds {result, users, groups}: result is the chooser's flag, users is the
                    // user JSON array or an empty one, and groups appears only when a team was
                    // chosen, as a one-element array holding that team's object.
                    JSONObject json = new JSONObject();
                    Bundle bundle = intent.getExtras();
                    boolean chooseResult = intent.getBooleanExtra("EXTRA_CHOOSE_RESULT", false);
                    if (bundle != null && bundle.containsKey("EXTRA_CHOOSE_USER")) {
                        String chooseUserJson = intent.getStringExtra("EXTRA_CHOOSE_USER");
                        json.put("result", chooseResult);
                        json.put("users", new JSONArray(chooseUserJson));
                    } else {
                        json.put("result", chooseResult);
                        json.put("users", new JSONArray());
                    }
                    if (bundle != null && bundle.containsKey("EXTRA_CHOOSE_TEAM")) {
                        JSONArray groups = new JSONArray();
                        String chooseTeamJson = intent.getStringExtra("EXTRA_CHOOSE_TEAM");
                        JSONObject chooseGroupJson = new JSONObject(chooseTeamJson);
                        json.put("groups", groups.put(chooseGroupJson));
                    }
                    if (mCallbackContext != null) mCallbackContext.success(json);
                } catch (JSONException e) {
                    MLog.e(e.getLocalizedMessage());
                    chooseError();
                }
                break;

        }
    }

    private void chooseError() {
        if (mCallbackContext != null) mCallbackContext.error("");
    }

    /**
     * Produces the same map shape as fetchDepart, but for a department already in hand; store
     * errors propagate to the caller's catch, which reports them as an error.
     */
    private Map<String, Object> fillDepart(OrganizationDepart depart, boolean withChild, boolean withUser) throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("chooseDepart", depart);
        if (withChild) {
            List<OrganizationDepart> childrens = OrganizationDepartDao.getInstance().queryChildrenDepart2(depart);
            map.put("children", childrens);
        }
        if (withUser) {
            List<OrganizationUser> users = OrganizationDepartDao.getInstance().queryDepartmentUsers(depart);
            map.put("users", users);
        }
        return map;
    }

    /**
     * Looks up the department by id and returns the map as a JSON string, e.g. withChild true and
     * withUser false gives {chooseDepart:..., children:[...]}.
     */
    private String fetchDepart(String departId, boolean withChild, boolean withUser) throws Exception {
        if (TextUtils.isEmpty(departId)) throw new RuntimeException("departId is null");
        Map<String, Object> map = new HashMap<>();
        OrganizationDepart depart = OrganizationDepartDao.getInstance().queryForId(departId);
        if(depart==null) throw new RuntimeException("depart not exist");
        map.put("chooseDepart", depart);
        if (withChild) {
            List<OrganizationDepart> childrens = OrganizationDepartDao.getInstance().queryChildrenDepart2(depart);
            map.put("children", childrens);
        }
        if (withUser) {
            List<OrganizationUser> users = OrganizationDepartDao.getInstance().queryDepartmentUsers(depart);
            map.put("users", users);
        }
        Gson gson = new Gson();
        String resultH5 = gson.toJson(map);
        MLog.i("chooseDepart : " + resultH5);
        return resultH5;
    }

    /**
     * isChoose, isSingle and from are passed as extras under the names shown; from is dropped when
     * null, and actionType marks the pick as made for this plugin.
     */
    private Intent buildContactChooser(boolean isChoose, boolean isSingle, String from, ArrayList<UserIdentifierInfo> uidList) {
        Intent intent = new Intent(cordova.getActivity().getPackageName() + ".ContactChooserActivity");
        intent.putExtra("isChoonse", isChoose);
        intent.putExtra("isSingle", isSingle);
        intent.putExtra("actionType", OrganizationActionType.SELECT_FOR_PLUGIN);
        intent.putExtra("cancelAble", false);
        intent.putExtra("canChooseOwn", true);
        if (from != null) {
            intent.putExtra("from", from);
        }
        if (uidList != null && !uidList.isEmpty())
            intent.putParcelableArrayListExtra("jids", uidList);
        return intent;
    }

}
