/*
 * Collects app lifecycle, user-action, H5 and crash events into JSON records and queues each one
 * for upload on a single background thread. Callers get the shared instance, call init with a
 * context, server URL and app key, and may then call initUser and setLocation. Every record method
 * returns quietly while no context is set, and tick drops records while no server URL is set. Each
 * record starts from a DeviceInfo JSON object and gains user, app-key and event fields. It is then
 * URL-encoded into a msgJson form parameter with a topic and passed to tick, which submits a
 * CountlySender. User data and location are shared instance state, read by every record built
 * after they are set.
 */
package com.branoro.mideacountlysdk;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Countly {

    public enum BasicDataType {
        LOGIN, LOGOUT, STARTUP, INSTALL, BACKGROUND
    }

    public enum ActionType {
        CLICK, LONG_CLICK, SLIDING_LEFT, SLIDING_RIGHT, CUSTOM_EVENT, H5_ACTION
    }

    public enum ActionResult {
        SUCCESS, FAIL
    }

    /**
     * Static and read by every record builder, so setIsDebug switches logging for all callers;
     * when true, each record's JSON is logged under the USER_ACTION tag before it is queued.
     */
    public static boolean isDebug = true;
    /**
     * Holder idiom: the instance is created when sharedInstance first touches this class, and
     * class initialization makes that creation happen once even across threads.
     */
    private static class SingletonHolder {
        final static Countly instance = new Countly();
    }

    private String serverUrl;
    private String appKey;
    private Context context;

    private CountlyStore countlyStore;

    private String latitude;
    private String longitude;

    /**
     * Created lazily by tick on the first record; being single-threaded, it runs the submitted
     * senders one at a time in submission order.
     */
    private ExecutorService executor;

    /**
     * Set by initUser and cleared by a logout record; read by each record built while it is set.
     */
    private UserData userData;

    private String hostIp;

    private CrashHandler crashHandler;

    public static Countly sharedInstance() {
        return SingletonHolder.instance;
    }

    private Countly() {

    }

    /**
     * Must run before any record method: until context is set they return without building
     * anything, and until serverUrl is set tick discards the message. Calling it again replaces
     * all three values.
     */
    public void init(Context ctx, String serverUrl, String appKey) {
        this.context = ctx;
        this.serverUrl = serverUrl;
        this.appKey = appKey;
    }

    public void loginSuccess() {
        this.basicData(BasicDataType.LOGIN, ActionResult.SUCCESS);
    }

    public void loginFail() {
        this.basicData(BasicDataType.LOGIN, ActionResult.FAIL);
    }

    public void logout() {
        this.basicData(BasicDataType.LOGOUT, ActionResult.SUCCESS);
    }

    public void startUp(String extraData) {
        this.basicData(BasicDataType.STARTUP, ActionResult.SUCCESS, extraData);
    }

    public void startUp() {
        this.basicData(BasicDataType.STARTUP, ActionResult.SUCCESS);
    }

    public void install() {
        this.basicData(BasicDataType.INSTALL, ActionResult.SUCCESS);
    }

    public void background() {
        this.basicData(BasicDataType.BACKGROUND, ActionResult.SUCCESS);
    }

    public void onClick(String pageName, String btnName) {
        this.behaviorData(ActionType.CLICK, pageName, btnName);
    }

    public void onLongClick(String pageName, String btnName) {
        this.behaviorData(ActionType.LONG_CLICK, pageName, btnName);
    }

    public void customEvent(String pageName, String eventName) {
        this.behaviorData(ActionType.CUSTOM_EVENT, pageName, eventName);
    }

    public void slidingLeft(String pageName, String btnName) {
        this.behaviorData(ActionType.SLIDING_LEFT, pageName, btnName);
    }

    public void slidingRight(String pageName, String btnName) {
        this.behaviorData(ActionType.SLIDING_RIGHT, pageName, btnName);
    }

    //H5全周期
    public void h5Action(String actionType, String btnName, String pageName, String identifier, String widget_name, String widget_version) {
        this.h5BehaviorData(actionType, pageName, btnName, identifier, widget_name, widget_version);
    }

    //H5 自定义事件
    public void h5Action(String data) {
        this.h5BehaviorData(data);
    }

    public void webPluginExecute(String event, JSONArray args) {
        H5PluginReport.execute(event, args);
    }

    private void basicData(BasicDataType dataType, ActionResult result) {
        this.basicData(dataType, result, null);
    }

    /**
     * Builds a lifecycle record for topic app_base_action. Optional user fields are added only
     * when non-null, so a user with only an account set contributes user_account and user_name. A
     * JSONException stops further fields from being added, but the partly built record is still
     * sent.
     */
    private void basicData(BasicDataType dataType, ActionResult result, String extraData) {
        if (context == null) return;
        JSONObject json = DeviceInfo.getBasicDataJson(context);
        try {
            UserData user = this.getUserData();
            if (user != null) {
                if (user.getUser_post() != null) {
                    json.put("user_post", user.getUser_post());
                }
                if (user.getUser_role() != null) {
                    json.put("user_role", user.getUser_role());
                }
                if (user.getUser_account() != null)
                    json.put("user_account", user.getUser_account());
                if (user.getUser_dept() != null)
                    json.put("user_dept", user.getUser_dept());
                if (user.getUser_deptNo() != null)
                    json.put("user_dept_number", user.getUser_deptNo());
                json.put("user_name", user.getUser_cn());
            }
            String action_type = "";
            String action_result = "";
            if (dataType == BasicDataType.LOGIN) action_type = "login";
            if (dataType == BasicDataType.LOGOUT) action_type = "logout";
            if (dataType == BasicDataType.STARTUP) action_type = "startup";
            if (dataType == BasicDataType.INSTALL) action_type = "install";
            if (dataType == BasicDataType.BACKGROUND) action_type = "background";
            json.put("action_type", action_type);
            // The result is sent as a localized text label rather than the enum name.
            if (result == ActionResult.SUCCESS) action_result = "成功";
            if (result == ActionResult.FAIL) action_result = "失败";
            json.put("action_result", action_result);
            json.put("app_key", appKey);
            if (latitude != null && latitude.length() > 0)
                json.put("location_gps_lat", latitude);
            if (longitude != null && longitude.length() > 0)
                json.put("location_gps_long", longitude);
            json.put("extra_data", extraData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // User data is cleared only after the logout record has been built, so that record still
        // carries the departing user's fields while later records carry none.
        if (dataType == BasicDataType.LOGOUT) this.setUserData(null);//退出登录销毁
        if (isDebug) Log.d("USER_ACTION", "参数:" + json.toString());
        // Example: a JSON body of {"a":1} becomes msgJson=%7B%22a%22%3A1%7D&topic=app_base_action,
        // so the whole body travels as a single form value.
        String msg = "msgJson=" + URLEncoder.encode(json.toString()) + "&topic=app_base_action";
        this.tick(msg);
    }

    /**
     * Builds a native user-action record. getActionType maps the enum to the action_type string. A
     * custom event is sent as action_type click with action_name equal to btnName, and goes to
     * topic user_custom_action instead of user_action.
     */
    private void behaviorData(ActionType actionType, String pageName, String btnName) {
        if (context == null) return;
        JSONObject json = DeviceInfo.getBehaviorData(context);
        try {
            json.put("action_type", this.getActionType(actionType, btnName));
            json.put("button_link_name", btnName);
            json.put("page_name", pageName);
            if (actionType == ActionType.CUSTOM_EVENT) json.put("action_name", btnName);
            if (userData != null) {
                json.put("user_account", this.userData.getUser_account());
                if (userData.getUser_dept() != null)
                    json.put("user_dept", userData.getUser_dept());
                if (userData.getUser_deptNo() != null)
                    json.put("user_dept_number", userData.getUser_deptNo());
            }
            json.put("opt_system_type", "android");//系统类型 ios Android
            json.put("app_key", appKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isDebug) Log.d("USER_ACTION", "参数:" + json.toString());
        String topic = "user_action";
        if (actionType == ActionType.CUSTOM_EVENT) {
            topic = "user_custom_action";
        }
        String msg = "msgJson=" + URLEncoder.encode(json.toString()) + "&topic=" + topic;
        this.tick(msg);
    }

    /**
     * Same record shape as behaviorData, but the caller supplies the action_type string directly,
     * plus H5 identifier, widget name and widget version fields; it is always sent to topic
     * user_action.
     */
    private void h5BehaviorData(String actionType, String pageName, String btnName, String identifier, String widget_name, String widget_version) {
        if (context == null) return;
        JSONObject json = DeviceInfo.getBehaviorData(context);
        try {
            json.put("action_type", actionType);
            json.put("button_link_name", btnName);
            json.put("page_name", pageName);
            json.put("identifier", identifier);
            json.put("widget_name", widget_name);
            json.put("widget_version", widget_version);
            json.put("opt_system_type", "android");//系统类型 ios Android
            if (userData != null) {
                json.put("user_account", this.userData.getUser_account());
                if (userData.getUser_dept() != null)
                    json.put("user_dept", userData.getUser_dept());
                if (userData.getUser_deptNo() != null)
                    json.put("user_dept_number", userData.getUser_deptNo());
            }
            json.put("app_key", appKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isDebug) Log.d("USER_ACTION", "参数:" + json.toString());
        String msg = "msgJson=" + URLEncoder.encode(json.toString()) + "&topic=user_action";
        this.tick(msg);
    }

    /**
     * Adds device, user and app-key fields first, then copies every key of the caller's JSON
     * string on top, so a caller key such as app_key overrides the built-in value.
     */
    private void h5BehaviorData(String data) {
        if (context == null) return;
        JSONObject json = DeviceInfo.getBehaviorData(context);
        try {
            json.put("opt_system_type", "android");

            if (userData != null) {
                json.put("user_account", this.userData.getUser_account());
                if (userData.getUser_dept() != null)
                    json.put("user_dept", userData.getUser_dept());
                if (userData.getUser_deptNo() != null)
                    json.put("user_dept_number", userData.getUser_deptNo());
            }
            json.put("app_key", appKey);

            // If data is not valid JSON, the exception is caught and the record is still sent with
            // only the built-in fields; a failure partway through the copy keeps the keys copied
            // so far.
            JSONObject params = new JSONObject(data);
            Iterator<String> temp = params.keys();//获取JSONObject中的所有键值
            while (temp.hasNext()) {//遍历JSONObject
                String key = temp.next();
                // getString yields the string form of non-string values, so {"count":3} is stored
                // as "3".
                String value = params.getString(key);
                json.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isDebug) Log.d("USER_ACTION", "参数:" + json.toString());
        String msg = "msgJson=" + URLEncoder.encode(json.toString()) + "&topic=user_custom_action";
        this.tick(msg);
    }

    /**
     * Sends the description together with the current user's account to topic erro_msg_report;
     * H5PluginReport calls this for crashLog events.
     */
    protected void crashReport(String description) {
        if (context == null) return;
        JSONObject json = DeviceInfo.getCrashData(context);
        try {
            if (userData != null) {
                json.put("user_account", this.userData.getUser_account());
            }
            json.put("action_erro_describe", description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isDebug) Log.d("USER_ACTION", "参数:" + json.toString());
        String msg = "msgJson=" + URLEncoder.encode(json.toString()) + "&topic=erro_msg_report";
        this.tick(msg);
    }

    /**
     * Replaces any earlier user as a whole; department, post and role values passed as null are
     * left out of the records that check for them.
     */
    public void initUser(String user_account, String user_dept, String user_post, String user_role, String user_deptNo, String user_cn) {
        UserData userData = new UserData();
        userData.setUser_account(user_account);
        userData.setUser_dept(user_dept);
        userData.setUser_post(user_post);
        userData.setUser_role(user_role);
        userData.setUser_deptNo(user_deptNo);
        userData.setUser_cn(user_cn);
        this.setUserData(userData);
    }

    private UserData getUserData() {
        return userData;
    }

    private void setUserData(UserData userData) {
        this.userData = userData;
    }

    /**
     * Stored as given; each coordinate is added to lifecycle records only when it is non-null and
     * non-empty, so passing null or "" stops it from being sent.
     */
    public void setLocation(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setIsDebug(boolean isDebug) {
        Countly.isDebug = isDebug;
    }

    /**
     * btnName is used only for H5_ACTION, where it becomes the action_type itself; CUSTOM_EVENT
     * shares the click label.
     */
    private String getActionType(ActionType type, String btnName) {
        String action_type = "";
        switch (type) {
            case CLICK:
                action_type = "click";
                break;
            case LONG_CLICK:
                action_type = "long_click";
                break;
            case CUSTOM_EVENT:
                action_type = "click";
                break;
            case SLIDING_LEFT:
                action_type = "sliding_left";
                break;
            case SLIDING_RIGHT:
                action_type = "sliding_right";
                break;
            case H5_ACTION:
                action_type = btnName;
                break;
            default:
                break;
        }
        return action_type;
    }

    /**
     * Synchronized so concurrent callers cannot create two executors; the executor is never shut
     * down here, so its thread serves all later records.
     */
    synchronized void tick(String msg) {
        if (serverUrl == null) return;
        //network request
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(new CountlySender(msg, serverUrl));
    }
}
