/*
 * A Cordova plugin that routes web-page actions to the app's messaging and UI features: unread
 * counts, sharing, chat, contact cards, discussion groups, the access token, bottom-bar events and
 * picture picking. Each call stores its callback in the inherited mCallbackContext and records the
 * package name used to build activity intent actions. Actions that open an activity register this
 * plugin for results, and onActivityResult answers them later by matching the request code.
 * Discussion creation answers from an IPC callback instead. Because mCallbackContext is
 * overwritten on every call, a delayed reply goes to whichever call came last.
 */
package com.branoro.web.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.drarezo.matisse.Matisse;
import com.branoro.IApplication;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.events.BottomBarEvent;
import com.branoro.events.UpdateTabUnreadEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.model.ShareInfo;
import com.branoro.type.OrganizationActionType;
import com.branoro.web.WebAidlManger;
import com.branoro.web.cb.ITeamCreateCallback;
import com.branoro.wrap.R;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectCommonPlugin extends MideaCommonPlugin {

    /**
     * Used as the prefix of every activity action this plugin builds, so the activities must be
     * declared under this package name.
     */
    private String packageName;

    /**
     * Set by getPicture and read in onActivityResult: 1 returns content URIs, and any other value
     * returns Base64 file contents.
     */
    protected int dataType = 0; // 0 base64   1  url

    /**
     * Request codes that onActivityResult uses to tell results apart; only FLAG_SHARE and
     * FLAG_PICTURE have a branch there.
     */
    private static final int FLAG_SHARE = 2;

    private static final int FLAG_CHAT = 3;

    private static final int FLAG_VCARD = 4;

    private static final int FLAG_PICTURE = 5;



    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Returning false tells Cordova the action was not handled; nothing is stored in that
        // case.
        if (callbackContext == null || TextUtils.isEmpty(action)) {
            return false;
        }
        mCallbackContext = callbackContext;
        packageName = cordova.getActivity().getPackageName();
        init(callbackContext, action);



            /*一、 查看消息中心未读消息*/

        if ("getMessageUnread".equals(action)) {
            try {
                // With one argument the module identifier is looked up and a reply is sent only if
                // a module is found; with two arguments a reply is always sent.
                if (args != null && args.length() > 0) {
                    int length = args.length();//判断数组的长度
                    if (length == 1) {
                        String identifier = args.optString(0);
                        ModuleInfo module = WebAidlManger.getInterface().getIModule().queryForIdentifier(identifier);
                        if (module != null) {
                            int unRead = 1;
                            callbackContext.success(unRead);
                        }
                    } else if (length == 2) {
                        String uid = args.optString(0);
                        if (!uid.contains("@")) {
                            uid = uid + "@";
                        }
                        int unRead = 1;
                        callbackContext.success(unRead);
                    }
                } else {
                    // Missing or empty arguments get an empty error string.
                    callbackContext.error("");
                }
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        }
        if("mcShare".equals(action)){
            try {
                // Sharing needs exactly one argument, a JSON object that ShareInfo parses.
                if (args != null && args.length() == 1) {
                    MLog.i("args.length:"+args.length());
                    JSONObject arg = args.optJSONObject(0);
                    mcShare(arg);
                } else {
                    callbackContext.error(context.getString(R.string.incomplete_share_content));
                }
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error(context.getString(R.string.error_to_share));
            }
            return true;
        }
        if ("chatMessage".equals(action)) {
            try {
                // Arguments are the target uid, a display name and an optional app id; an empty
                // value or the literal string "null" falls back to the base app key.
                if (args != null && args.length() >= 1) {
                    String uid = args.optString(0);
                    String name = args.optString(1);

                    String miId = null;
                    if(args.length() >= 3){
                        miId = args.optString(2);
                        if (TextUtils.isEmpty(miId) || "null".equals(miId)){
                            miId = CommonApplication.getApp().getBaseAppKey();
                        }
                    } else {
                        miId = CommonApplication.getApp().getBaseAppKey();
                    }
                    // The chat sid is derived from the current user and the target uid, then made
                    // unique using the base app key and the chosen app id.
                    String sid = MIMClient.getManager(SidManager.class).getChatSid(WebAidlManger.getInterface().getIApplication().getLastUid(),uid);
                    sid = MIMClient.getManager(SidManager.class).createUniqueSid(sid, CommonApplication.getApp().getBaseAppKey(),miId);
                    chat(sid,name,uid);
                    callbackContext.success();
                } else {
                    callbackContext.error(context.getString(R.string.incomplete_params));
                }
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error(context.getString(R.string.error_launch));
            }
            return true;
        }
        if ("vcard".equals(action)) {
            try {
                if (args != null && args.length() == 1) {
                    String uid = args.optString(0);
                    // No branch in onActivityResult handles FLAG_VCARD, so the success reply is
                    // sent here as soon as the card activity is launched.
                    cordova.setActivityResultCallback(this);
                    cordova.startActivityForResult(this,buildVCard(uid),FLAG_VCARD);
                    callbackContext.success();
                } else {
                    callbackContext.error(context.getString(R.string.incomplete_params));
                }
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error(context.getString(R.string.error_launch));
            }
        }
        if ("createDisscuss".equals(action)) {
            // The error object is prepared first, so any exception below is reported with result 0
            // and the generic creation message.
            JSONObject resultObj = new JSONObject();
            resultObj.put("result", 0);
            resultObj.put("msg", context.getString(R.string.error_create));
            try {
                if (args != null && args.length() >= 1) {
                    // The expected shape is [[name], [ids...], [manager]]; for example,
                    // [["Team"],["u1","u2"],["u1"]] gives the name "Team", a two-id member array
                    // and the manager "u1". On success the reply comes later from
                    // createDiscussionRoom.
                    String discussionName = args.optJSONArray(0).optString(0);
                    JSONArray jsonArray = args.getJSONArray(1);
                    String teamMng = args.optJSONArray(2).optString(0);
                    String[] arrayOfString = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        arrayOfString[i] = jsonArray.optString(i);
                    }
                    createDiscussionRoom(arrayOfString, discussionName, teamMng);
                } else {
                    resultObj.put("msg", context.getString(R.string.incomplete_params));
                    callbackContext.error(resultObj);
                }
            } catch (Exception e) {
                // A missing or non-array second argument makes getJSONArray throw, and a missing
                // first or third array causes a null dereference; both end up here.
                callbackContext.error(resultObj);
            }
            return true;
        }
        if ("H5InviteAndRemove".equals(action)) {
            JSONObject resultObj = new JSONObject();
            resultObj.put("result", 0);
            resultObj.put("msg", context.getString(R.string.error_operation));
            try {
                if (args == null || args.length() < 1) {
                    resultObj.put("msg", context.getString(R.string.incomplete_params));
                    callbackContext.error(resultObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error(resultObj);
            }
            return true;
        }
        if ("intoDisscuss".equals(action)) {
            JSONObject resultObj = new JSONObject();
            resultObj.put("result", 0);
            resultObj.put("msg", context.getString(R.string.error_operation));
            try {
                if (args != null && args.length() >= 1) {
                    String teamId = args.optString(0);
                    // The team is fetched over the IPC interface; a null result is reported with
                    // result -1 and no chat is opened.
                    TeamInfo sdTeam = WebAidlManger.getInterface().getIIM().getTeamInfo(teamId);
                    if (sdTeam == null) {
                        resultObj.put("result", -1);
                        resultObj.put("msg", context.getString(R.string.error_team_info));
                        callbackContext.error(resultObj);
                        return true;
                    }
                    // The team id is passed as both sid and uid when opening a group chat.
                    chat(sdTeam.getTeam_id(), sdTeam.getName(), sdTeam.getTeam_id());
                    callbackContext.success();
                } else {
                    resultObj.put("msg", context.getString(R.string.incomplete_params));
                    callbackContext.error(resultObj);
                }
            } catch (Exception e) {
                MLog.e(e);
                callbackContext.error(resultObj);
            }
            return true;
        }
        if ("getToken".equals(action)) {
            try {
                IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                // The token is only returned when a map uid is present. An empty token gives
                // result 0 with the login-failure message, and a missing uid gives an empty error.
                String lastMapUid = iApplication.getMapUid();
                if (!TextUtils.isEmpty(lastMapUid)) {

                    String token = iApplication.getAccessToken();
                    if (!TextUtils.isEmpty(token)) {
                        callbackContext.success(token);
                    } else {
                        JSONObject resultObj = new JSONObject();
                        resultObj.put("result", 0);
                        resultObj.put("msg", context.getString(R.string.tips_login_fail));
                        callbackContext.error(resultObj);
                    }
                } else {
                    callbackContext.error("");
                }
            } catch (RemoteException e) {
                MLog.e(e);
                callbackContext.error("");
            }
            return true;
        }
        if ("hideBottomBar".equals(action)) {
            //需要隐藏底部条
            EventBus.getDefault().post(new BottomBarEvent(false));
            return true;
        }
        if ("showBottomBar".equals(action)) {
            //需要显示底部条
            EventBus.getDefault().post(new BottomBarEvent(true));
            return true;
        }
        if ("updateTabUnread".equals(action)) {
            // Arguments are the tab position and its content; getInt and getString throw a
            // JSONException out of execute if the types do not match.
            if (args!=null && args.length() >= 2) {
                int position = args.getInt(0);
                String content = args.getString(1);
                EventBus.getDefault().post(new UpdateTabUnreadEvent(position, content));
                mCallbackContext.success("操作成功");
            } else {
                mCallbackContext.error("参数不足");
            }
            return true;
        }

        if ("getPicture".equals(action)) {
            try {
                if (args != null && args.length() >= 1) {
                    // Arguments are the maximum number of pictures and an optional return format;
                    // leaving out the format resets dataType to 0, so Base64 is used.
                    int count = args.getInt(0);
                    if (args.length() > 1) {
                        dataType = args.getInt(1);
                    } else {
                        dataType = 0;
                    }
                    // The picker intent comes from the IPC plugin interface, and its result
                    // arrives in onActivityResult under FLAG_PICTURE.
                    Intent intent = WebAidlManger.getInterface().getIPlugin().getMatisseIntent(count);
                    cordova.startActivityForResult(this, intent,FLAG_PICTURE);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                callbackContext.error("");
            }
            return true;
        }

        if(TextUtils.equals(action, "homePage")){
            // After exit is signalled, execution continues to the base plugin's execute.
            listener.exit();
        }

        return super.execute(action, args, callbackContext);
    }

    /**
     * Registers this plugin for results before launching, so the activity's result is routed back
     * here.
     */
    private void chat(String sid,String name,String uid){
        cordova.setActivityResultCallback(this);
        cordova.startActivityForResult(this,buildChat(sid,name,uid),FLAG_CHAT);
    }

    /**
     * A null argument throws, and execute turns that into the error_to_share reply.
     */
    private void mcShare(JSONObject arg) throws Exception{
        if(arg == null){
            throw new NullPointerException("JSONObject arg is null");
        }
        ShareInfo shareInfo = ShareInfo.parse(arg);
        Intent intent = buildShareChooser();
        intent.putExtra("share",shareInfo);
        cordova.setActivityResultCallback(this);
        cordova.startActivityForResult(this,intent,FLAG_SHARE);
    }

    private void createDiscussionRoom(String[] userIdsArr, String discussionName, String teamMng) {

        try {
            // The IPC service calls this stub back when creation finishes. A null team gives
            // result 0, and a created team gives result 1 with its id under "disscussId".
            WebAidlManger.getInterface().getIIM().createGroup(userIdsArr, discussionName, teamMng, new ITeamCreateCallback.Stub() {
                @Override
                public void call(TeamInfo team) throws RemoteException {
                    JSONObject resultObj = new JSONObject();
                    if (team == null) {
                        try {
                            resultObj.put("result", 0);
                            resultObj.put("msg", context.getString(R.string.error_create_team_chat));
                            mCallbackContext.error(resultObj);
                        } catch (JSONException e) {
                            MLog.e(e);
                        }
                    } else {
                        try {
                            resultObj.put("result", 1);
                            resultObj.put("disscussId", team.getTeam_id());
                        } catch (JSONException e) {
                            MLog.e(e);
                        }
                        // Success is sent even if adding the id to the object failed; in that case
                        // the object may lack "disscussId".
                        mCallbackContext.success(resultObj);
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            mCallbackContext.error(context.getString(R.string.error_create_team_chat));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The base class handles the result first; then this plugin's own request codes are
        // matched.
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode ==  FLAG_SHARE && mCallbackContext != null){
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The chooser returns the selected ids as a "mips" string array, which is
                    // copied into a JSON array. Any exception while reading it is only logged, so
                    // no reply is sent.
                    String[] mips  = intent.getStringArrayExtra("mips");
                    JSONArray jsonArray = new JSONArray();
                    for(int i =0;i < mips.length;i++){
                        jsonArray.put(mips[i]);
                    }
                    mCallbackContext.success(jsonArray);
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                mCallbackContext.error(context.getString(R.string.share_has_canceled));
            } else {
                mCallbackContext.error(context.getString(R.string.error_to_share));
            }
        }else if(requestCode == FLAG_PICTURE && mCallbackContext != null){
            if (resultCode == Activity.RESULT_OK) {
                MLog.d("Matisse:RESULT_OK");
                final JSONArray jsonArray = new JSONArray();
                // The URI format is built synchronously on the calling thread, because it only
                // turns each selected URI into a string.
                if(dataType == 1){
                    List<Uri> mSelected = Matisse.obtainResult(intent);
                    for (Uri uri : mSelected) {
                        jsonArray.put(uri.toString());
                        MLog.d("Matisse:Uri"+uri.toString());
                    }
                    mCallbackContext.success(jsonArray);
                }else{
                    // The Base64 format reads whole files, so the work moves to an io thread and
                    // the callback is answered from there. jsonArray is final so the consumer can
                    // fill it, and any exception during encoding produces the "error" reply.
                    Flowable.just(Matisse.obtainPathResult(intent))//获取到图片路径
                            .subscribeOn(Schedulers.io())//放在子线城去处理.
                            .observeOn(Schedulers.io())//指定下游在io线程处理
                            .subscribe(new Consumer<List<String>>() {
                                @Override
                                public void accept(List<String> strings) throws Exception {

                                    for (String s2 : strings) {
                                        MLog.d("Matisse:Path" + s2);
                                        String str = encodeBase64File(s2);
                                        jsonArray.put(str);
                                        MLog.d("Matisse:Base64>>转换成功");
                                    }
                                    mCallbackContext.success(jsonArray);
                                    MLog.d("Matisse:返回给H5");
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    MLog.e(throwable);
                                    mCallbackContext.error("error");
                                }
                            });

                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                mCallbackContext.error(context.getString(R.string.cancel));
            } else {
                mCallbackContext.error("error");
            }
        }
    }

    /**
     * Reads the file into a buffer sized from file.length() cast to int, then encodes it with flag
     * 0; for example, a 3-byte file yields 4 Base64 characters of data.
     */
    private String encodeBase64File(String path) throws Exception{
        File  file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int)file.length()];
        try {
            inputFile.read(buffer);
        } finally {
            inputFile.close();
        }
        return Base64.encodeToString(buffer, 0);
    }


    /**
     * The action is the package name plus the activity name; for example, package "a.b" gives
     * "a.b.VCardActivity". The uid extra is only added when it is non-empty.
     */
    private Intent buildVCard(String uid){
        Intent intent = new Intent(packageName+".VCardActivity");
        if (!TextUtils.isEmpty(uid)) intent.putExtra("uid",uid);
        return intent;
    }

    private Intent buildChat(String sid,String name,String uid){
        // CLEAR_TOP together with SINGLE_TOP reuses an existing chat activity already in the task,
        // instead of stacking a new one on top.
        Intent intent = new Intent(packageName+".ChatActivity");
        intent.putExtra("sid",sid);
        intent.putExtra("name",name);
        intent.putExtra("uid",uid);
        intent.putExtra("rollback",2);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }


    private Intent buildShareChooser(){
        // The contact chooser is opened in share mode with the parsed ShareInfo added by mcShare;
        // its "mips" result is read under FLAG_SHARE.
        Intent intent = new Intent(packageName+".ContactChooserActivity");
        intent.putExtra("isChoonse",false);
        intent.putExtra("actionType",OrganizationActionType.SHARE);
        return intent;
    }

}
