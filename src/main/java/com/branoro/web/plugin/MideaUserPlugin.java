/*
 * Exposes a Cordova plugin that answers web-page actions about the signed-in user: profile lookup,
 * login and logout, saving and checking a password, opening a password page, and picking a phone
 * contact. Most actions reach the host application through WebAidlManger's remote interfaces and
 * reply on the CallbackContext given to execute. execute stores each callback in mCallbackContext,
 * which getUserInfo and the EventBus login handlers answer later, so a newer action replaces the
 * target of a pending login result. The contact flow runs through a permission request, the system
 * picker activity and onActivityResult, which reads the picked row and its first phone number.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.drarezo.http.result.Result;
import com.branoro.IApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.events.AidlLoginFailedEvent;
import com.branoro.im.sdk.model.IMUserInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.plugin.MideaCommonListener;
import com.branoro.map.sdk.rest.result.AvatarInfo;
import com.branoro.web.WebAidlManger;
import com.branoro.web.cb.IPermissionCallback;
import com.branoro.wrap.R;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaUserPlugin extends CordovaPlugin{
    /**
     * Request code for the contact picker; onActivityResult only handles results carrying this
     * code.
     */
    private static final int FLAG_CONTACT = 1;
    private static final int FLAG_DEPART = 2;
    protected Context context;
    private String lastAction = null;
    /**
     * Replaced on every execute call and answered by getUserInfo and both login event handlers, so
     * whichever action came last receives those replies.
     */
    private CallbackContext mCallbackContext;
    /**
     * Set only by getContact, so the picker result still reaches that caller after later actions
     * have replaced mCallbackContext.
     */
    private CallbackContext contactCallbackContext;
    /**
     * Set only when the hosting activity implements MideaCommonListener; when it stays null,
     * logout skips the host call.
     */
    protected MideaCommonListener listener;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Registration lets the onEvent handlers receive login results; onDestroy unregisters so
        // the bus stops delivering to a destroyed plugin.
        EventBus.getDefault().register(this);
        if (cordova.getActivity() instanceof MideaCommonListener) {
            listener = (MideaCommonListener) cordova.getActivity();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        MLog.i("CordovaPlugin exec action:" + action);
        lastAction = action;
        this.mCallbackContext = callbackContext;
        // Refreshed on each call; modifyPassword uses it to start the web page.
        context = cordova.getActivity().getBaseContext();
        if (action.equals("getUser")) {
            this.getUserInfo();
            return true;
        }else if (action.equals("getContact")) {
            contactCallbackContext = callbackContext;
            String[] permissions = {Manifest.permission.READ_CONTACTS};
            try {
                // The permission request goes through the remote interface; onResult either opens
                // the contact picker or shows a toast asking the user to enable contacts
                // permission.
                WebAidlManger.getInterface().getIPermissions().request(permissions, new IPermissionCallback.Stub() {
                    @Override
                    public void onResult(boolean result) throws RemoteException {
                        if (result) {
                            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            //调用startActivityForResult，从这里开始调用到onActivityResult，回调完成取值；
                            cordova.setActivityResultCallback(MideaUserPlugin.this);
                            cordova.startActivityForResult(MideaUserPlugin.this, intent, FLAG_CONTACT);
                        } else {
                            ToastBean.getInstance().showToast("请开启通讯录权限");
                        }
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
                ToastBean.getInstance().showToast("请开启通讯录权限");

            }
            // Returns at once; the contact arrives later through onActivityResult, and a denied
            // permission sends no callback at all.
            return true;
        }else if (action.equals("mideaFinanceLogin")){
	        try {
		        // A missing key throws JSONException, which is not caught here and leaves execute.
		        JSONObject jsonObject = args.getJSONObject(0);
		        String name = jsonObject.getString("userName");
		        String password = jsonObject.getString("password");
		        // No reply is sent here; mCallbackContext, which now holds this callback, is
		        // answered by the login event handlers below when such an event arrives.
		        WebAidlManger.getInterface().getIModule().pwdLogin(name,password);
	        } catch (RemoteException e) {
		        e.printStackTrace();
		        callbackContext.error(e.getMessage());
	        }
			return  true;
        } else if (action.equals("isLogin")) {
			try {
				JSONObject json = new JSONObject();
				// Replies with an object such as {"isLogin": false}.
				json.put("isLogin", WebAidlManger.getInterface().getIApplication().isMapLogin());
				callbackContext.success(json);
			} catch (RemoteException e) {
				e.printStackTrace();
				callbackContext.error(e.getMessage());
			}
            return true;
        } else if (action.equals("savePw")) {
            try {
                JSONObject jsonObject = args.getJSONObject(0);
                String name = jsonObject.getString("username");
                String password = jsonObject.getString("password");
                // The password is stored only after encryptString; verifyPassword applies the same
                // function to its input before comparing. Any exception here, including a missing
                // key, becomes an error reply.
                String enPwss = AlgorithmUtil.MdCipher.encryptString(password);
                ConfigBean.getInstance().config("sys_last_login_uid", name);
                ConfigBean.getInstance().config("user_password", enPwss);
                callbackContext.success();
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if ("login".equals(action)) {
            try {
				// When already signed in the caller gets a success message and no login is
				// attempted; otherwise, as with mideaFinanceLogin, the reply comes from the event
				// handlers.
				if(WebAidlManger.getInterface().getIApplication().isMapLogin()){
					callbackContext.success("用户已登录!");
				}else{
					JSONObject jsonObject = args.getJSONObject(0);
					String userName = jsonObject.getString("username");
					String password = jsonObject.getString("password");
					WebAidlManger.getInterface().getIModule().login(userName,password);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				callbackContext.error(e.getMessage());
			}
	        return true;
        } else if(action.equals("logout")){
            // The saved password is deleted by default; only a first argument of "1" keeps it,
            // e.g. ["1"] calls logout(false), while [] or ["0"] calls logout(true).
            boolean isDelPwd=true;
            try {
                String result = args.optString(0,"0");
                if(TextUtils.equals("1",result)){
                    isDelPwd=false;
                }
            } catch(Exception e){

            }
            if (listener != null) {
                listener.logout(isDelPwd);
            }

            // Success is sent even when no listener handled the logout.
            callbackContext.success("");
            return true;
        }else if (TextUtils.equals(action, "verifyPassword")) {
			String pwd = args.optString(0, "");
			boolean result = false;
			// An empty or missing argument replies "0" without contacting the remote side.
			if (!TextUtils.isEmpty(pwd)) {
				pwd = AlgorithmUtil.MdCipher.encryptString(pwd);
				IApplication iApplication = WebAidlManger.getInterface().getIApplication();
				try {
					String pw = iApplication.getUserPassword();
					// The encrypted input must equal the stored value exactly; a RemoteException
					// leaves result false, so the reply is "0".
					if (TextUtils.equals(pwd, pw)) {
						result = true;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbackContext.success(result ? "1" : "0");
			return true;
		} else if (TextUtils.equals(action, "modifyPassword")) {
			// The URL keeps its $-prefixed placeholders unchanged here; the page opens without a
			// title bar and the callback succeeds at once, without waiting for the page.
			WebHelper.intent(context)
					.url("http://accounts.example/apps/account-manager/#/modifypwd?username=$username&token=$mam_token&lang=$language")
					.from(From.WEB_NO_TITLE)
					.start();
			callbackContext.success();
			return true;
		}
        // Unknown actions return false, which Cordova reports to the page as an invalid action.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled pick sends an empty error to the getContact caller; results for other
        // request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == FLAG_CONTACT) {
            try {
                Uri contactData = intent.getData();
                @SuppressWarnings("deprecation")
                Cursor cursor = cordova.getActivity().managedQuery(contactData, null, null, null, null);
                if (cursor.moveToFirst()) {
                    String username = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String contactInfo = getContactPhone(cordova.getActivity(), cursor);
                    if (contactCallbackContext != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("name", username);
                        jsonObject.put("phone", contactInfo);
                        contactCallbackContext.success(jsonObject);
                    }
                }
            } catch (Exception e) {
                // Any failure is only logged, and the getContact caller then gets no reply.
                MLog.e(e);
            }
        } else if (requestCode == FLAG_CONTACT && contactCallbackContext != null) {
            contactCallbackContext.error("");
        }
    }

    /**
     * Builds one JSON profile and sends it to mCallbackContext, or sends the failure tip string
     * when not signed in or when an exception escapes. Because the avatar fetch below blocks,
     * callers must not run it on the main thread.
     */
    private void getUserInfo() {
        try {
            IApplication iApplication = WebAidlManger.getInterface().getIApplication();
            if (iApplication.isMapLogin()) {
                MapUserInfo user = iApplication.getMapCurrentUser();
                IMUserInfo imUserInfo = iApplication.getIMUserInfo();
                JSONObject j = new JSONObject();
                j.put("uid", user.getUid());
                try {
                    // Each IM-derived field sits in its own try, so a null anywhere in the chain
                    // puts null, which JSONObject treats as removing the key, instead of failing
                    // the whole profile.
                    j.put("idm_token",iApplication.getIMUserInfo().getUser().getExtras().getIdmToken().getToken());
                } catch (Exception e) {
                    j.put("idm_token", null);
                }
                try {
                    j.put("Cookie",iApplication.getIMUserInfo().getUser().getExtras().getCookies());
                } catch (Exception e) {
                    j.put("Cookie", null);
                }
                // customUser runs before the remaining fields are written, so a subclass value
                // stored under the key of a later field is overwritten.
                customUser(j);
                String mapExtras= iApplication.getOrgUserExtras(user);
                if (!TextUtils.isEmpty(mapExtras)) {
                    MLog.d("extra "+mapExtras);
                    try {
                        JSONObject orgJson = new JSONObject(mapExtras);
                        // vendorId is copied only when the extras parse as JSON; invalid JSON is
                        // ignored, but the raw string is still stored under "extra".
                        j.put("vendorId",orgJson.optString("vendorId"));
                    } catch (Exception e) {

                    }
                    j.put("extra", mapExtras);
                }
                j.put("mail", user.getEmail());
                // 头像地址，先取缓存，没有再从服务端获取
                String imcard = null;
                if(user!=null){
                    imcard = ConfigBean.getInstance().get("sys_avatar" + user.getUid(),"");
                }
                if (TextUtils.isEmpty(imcard)) {
                    try {
                        // blockingFirst waits for the server on the current thread; on any failure
                        // imcard stays empty, and only a non-empty URL is cached, so a failed
                        // lookup is retried next time.
                        Result<AvatarInfo> avatarResult = MapSDK.provideMapRestClient(cordova.getActivity()).getUserAvatar().blockingFirst();
                        imcard = avatarResult.getData().getUrl();
                        if (!TextUtils.isEmpty(imcard)) {
                            ConfigBean.getInstance().config("sys_avatar" + user.getUid(), imcard);
                        }
                    } catch (Throwable e) {

                    }
                }
                j.put("avatar", imcard);
                j.put("cn", user.getName());
                j.put("gender", user.getSex());
                j.put("mobile", user.getMobile());
                j.put("fullDeptName", user.getFullDeptName());
                j.put("departmentName", user.getDeptName());
                j.put("dept", user.getDeptName());
                j.put("address", user.getAddress());
				MapUserInfo.UserExtras userExtras = user.getExtras(MapUserInfo.UserExtras.class);
				if (userExtras != null) {
                    j.put("employeenumber", userExtras.getEmployeeNumber());
                    j.put("positionName", userExtras.getPositionName());
                }
                // ssoToken is added only when a map uid is present.
                if (!TextUtils.isEmpty(iApplication.getMapUid())) {
                    j.put("ssoToken", iApplication.getAccessToken());
                }
                // roles are added only when both the IM info and its privileges exist.
                if (imUserInfo != null && imUserInfo.getPrivileges() != null) {
                    List<String> roles = imUserInfo.getPrivileges().getRoles();
                    j.put("roles", roles);
                }
                try {
                    j.put("idCard", iApplication.getIMUserInfo().getUser().getExtras().getIdcard());
                } catch (Exception e) {
                    j.put("idCard", null);
                }
                if (mCallbackContext != null) {
                    mCallbackContext.success(j);
                }
            } else {
                if (mCallbackContext != null) {
                    mCallbackContext.error(cordova.getActivity().getString(R.string.tips_plugin_userinfo_fail));
                }
            }
        } catch (Exception e) {
            MLog.e(e);
            if (mCallbackContext != null) {
                mCallbackContext.error(cordova.getActivity().getString(R.string.tips_plugin_userinfo_fail));
            }
        }
    }

    /**
     * Empty hook; subclasses override it to add fields to the profile before the standard fields
     * are written.
     */
    protected void customUser(JSONObject j) {

    }

    /** 得到手机通讯录联系人信息 **/
    private String getContactPhone(Context context, Cursor cursor) {
        Cursor phone = null;
        String phoneResult = "";
        try {
            // 是否有电话号码
            int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
            // HAS_PHONE_NUMBER is 0 for contacts without numbers, which then yield "".
            int phoneNum = cursor.getInt(phoneColumn);
            if (phoneNum > 0) {
                // 取得联系人ID
                int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                String contactId = cursor.getString(idColumn);
                // Phone rows are selected by the contact's _ID; the finally block closes this
                // cursor even when reading fails.
                phone = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                // 只取第一个电话号码
                if (phone.moveToFirst() && !phone.isAfterLast()) {
                    int index = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String phoneNumber = phone.getString(index);
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        // The "|" prefix is removed at the end, e.g. "|12345" becomes "12345"; a
                        // contact with no number or a failed query returns "".
                        phoneResult = "|" + phoneNumber;
                    }
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            if (phone != null && !phone.isClosed()) {
                phone.close();
            }
        }
        if (!TextUtils.isEmpty(phoneResult)) {
            phoneResult = phoneResult.substring(1);
        }
        return phoneResult;
    }


    /** Off the main thread, as getUserInfo may fetch the avatar from the server. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(LoginEvent event) {
        // Only Success acts: it first sends "true" to the latest callback, then calls getUserInfo,
        // which replies on that same callback with the profile.
        switch (event.getStatus()) {
            case Success:
                if (mCallbackContext != null) {
                    mCallbackContext.success("true");
                }
                this.getUserInfo();
                break;
            default:
                break;
        }
    }
    /**
     * Runs on the main thread and reports "false" as a success value, not an error, to the
     * callback of the latest action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlLoginFailedEvent event) {
        MLog.i("authEvent: AidlLoginFailedEvent");
        if (mCallbackContext != null) {
            mCallbackContext.success("false");
        }
    }
}
