/*
 * Static helpers that Weex modules call with a JSCallback. They open a Weex page, build the
 * signed-in user's profile as JSON in a blocking and an Rx variant, open a PDF viewer, and open a
 * widget by identifier. Activities are launched by an explicit class-name ComponentName or by
 * WebHelper. Most helpers answer with plain strings, often only on failure; getUserInfo alone
 * wraps its reply in WXSuccessResult or WXErrorResult.
 */
package com.drarezo.weex.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarezo.weex.WXErrorResult;
import com.drarezo.weex.WXSuccessResult;
import com.branoro.IApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.im.sdk.MIMClient;
import com.branoro.map.R;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.AvatarInfo;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.AppUtil;
import com.branoro.web.WebAidlManger;
import com.branoro.web.impl.IModuleImpl;
import com.taobao.weex.bridge.JSCallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.HashMap;
import java.util.Set;

public class MideaCommon {

    private static final int MAX_PAGE_SIZE = 500;

    public static void openWeexPage(JSONObject arg, Context context, JSCallback jsCallback){
        // fastjson getString returns null for a missing key, so a missing weexUrl falls into the
        // empty check below and a missing title gets the default.
        String weexUrl = arg.getString( "weexUrl");
        String title = arg.getString(  "title");
        final HashMap<String, Object> paramMap = new HashMap<>();
        if (arg.containsKey("param")) {
            // Each param entry is copied into a HashMap so the whole map can be put in the intent
            // as a Serializable extra.
            JSONObject param = arg.getJSONObject("param");
            Set<String> ketSet = param.keySet();
            for (String key : ketSet) {
                paramMap.put(key, param.get(key));
            }
        }
        // Only this failure reaches jsCallback; a successful launch never invokes it.
        if (TextUtils.isEmpty(weexUrl)) {
            jsCallback.invoke("目标weex页面不能为空");
            return;
        }
        String scheme = Uri.parse(weexUrl).getScheme();//可能是http,https,file
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.equals("http", scheme) && !TextUtils.equals("https", scheme) && !TextUtils.equals("file", scheme)) {//不是http、https或file,补充
            sb.append("http:");
            sb.append(weexUrl);
        } else {
            sb.append(weexUrl);
        }
        Uri uri = Uri.parse(sb.toString());
        // The target is named by string, so it must be declared in the app's manifest under this
        // exact class name.
        String targetClz = "com.drarezo.weex.WXPageActivity";
        ComponentName componentName = new ComponentName(context, targetClz);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.setData(uri);
        intent.putExtra("param", paramMap);
        intent.putExtra("title", TextUtils.isEmpty(title) ? "weex page" : title);
        context.startActivity(intent);
        MLog.d("targetClz: " + weexUrl);
    }
    public static void getUserInfo1(Context context, JSCallback jsCallback) {
        try {
            // Runs entirely on the calling thread, including a blocking avatar request when no
            // avatar URL is cached.
            if (MapSDK.isLogin()) {
                MapUserInfo user = MapSDK.getCurrentUser();
                org.json.JSONObject json = new org.json.JSONObject();
                json.put("uid", user.getUid());
                try {
                    json.put("idm_token", "");
                } catch (Exception e) {
                    json.put("idm_token", null);
                    e.printStackTrace();
                }
                try {
                    json.put("Cookie", MapSDK.getAccessToken());
                } catch (Exception e) {
                    json.put("Cookie", null);
                    e.printStackTrace();
                }
                // user.arg caches the OrganizationUser; on a miss it is read from the database for
                // the IM app key and stored back, so later calls skip the query.
                OrganizationUser oUser = (OrganizationUser) user.arg;
                if (oUser == null) {
                    oUser = OrganizationUserDao.getInstance().queryForId(user.getUid(), MIMClient.getAppKey());
                    user.arg = oUser;
                }
                // extras is a JSON string; vendorId is read from it when it parses, while the raw
                // string is added as extra either way.
                String extra = oUser == null ? "" : oUser.getExtras();
                if (!TextUtils.isEmpty(extra)) {
                    MLog.d("extra " + extra);
                    try {
                        json.put("vendorId", new org.json.JSONObject(extra).optString("vendorId"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    json.put("extra", extra);
                }
                json.put("mail", user.getEmail());
                // The avatar URL is cached in ConfigBean under sys_avatar plus the uid. On a miss
                // it is fetched with blockingFirst and cached only if non-empty, and any failure
                // is swallowed, leaving url empty.
                String url = ConfigBean.getInstance().get("sys_avatar" + MapSDK.getCurrentUser().getUid(), "");
                if (TextUtils.isEmpty(url)) {
                    try {
                        AvatarInfo avatarInfo = MapSDK.provideMapRestClient(context).getUserAvatar().blockingFirst().getData();
                        url = avatarInfo.getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            ConfigBean.getInstance().config("sys_avatar" + MapSDK.getCurrentUser().getUid(), url);
                        }
                    } catch (Throwable throwable) {
                    }
                }
                // org.json put with a null value removes the key, so a null url means no avatar
                // field.
                json.put("avatar", url);
                json.put("cn", user.getName());
                json.put("gender", user.getSex());
                json.put("mobile", user.getMobile());
                json.put("fullDeptName", user.getFullDeptName());
                json.put("departmentName", user.getDeptName());
                json.put("dept", user.getDeptName());
                json.put("address", user.getAddress());
                // When getExtras returns null, employeenumber and positionName are left out.
                MapUserInfo.UserExtras extras = user.getExtras(MapUserInfo.UserExtras.class);
                if (extras != null) {
                    json.put("employeenumber", extras.getEmployeeNumber());
                    json.put("positionName", extras.getPositionName());
                }

                // ssoToken is added only when MapSDK has a uid; it carries the same value as
                // Cookie.
                if (!TextUtils.isEmpty(MapSDK.getUid())) {
                    String ssoToken = MapSDK.getAccessToken();
                    json.put("ssoToken", ssoToken);
                }


                try {
                    json.put("idCard", "");
                } catch (Exception e) {
                    json.put("idCard", null);
                }

                if (jsCallback != null) {
                    jsCallback.invoke(json.toString());
                }
            } else if (jsCallback != null) {
                jsCallback.invoke(context.getString(R.string.tips_plugin_userinfo_fail));
            }
        } catch (Exception e) {
            MLog.e(e);
            if (jsCallback != null) {
                jsCallback.invoke(context.getString(R.string.tips_plugin_userinfo_fail));
            }
        }
    }

    public static void getUserInfo(Context context, JSCallback jsCallback) {
        try {
            // If either lookup throws, the outer catch reports the failure; mapUserInfo is read
            // once here, not inside the stream.
            IApplication iApplication = WebAidlManger.getInterface().getIApplication();
            MapUserInfo mapUserInfo = MapSDK.getCurrentUser();
            // just evaluates isMapLogin right here on the calling thread, before any scheduler
            // applies.
            Observable.just(iApplication.isMapLogin())
                    .filter(new Predicate<Boolean>() {
                        @Override
                        public boolean test(Boolean isLogin) throws Exception {
                            // A signed-out state or a missing current user drops the value, and
                            // switchIfEmpty then turns the empty stream into a not login error.
                            boolean isEmptyUser = (mapUserInfo == null);
                            return isLogin && !isEmptyUser;
                        }
                    })
                    .map(new Function<Boolean, org.json.JSONObject>() {
                        @Override
                        public org.json.JSONObject apply(Boolean s) throws Exception {
                            org.json.JSONObject json = new org.json.JSONObject();
                            json.put("uid", mapUserInfo.getUid());
                            String extra = "";
                            if (!TextUtils.isEmpty(extra)) {
                                MLog.d("extra " + extra);
                                try {
                                    org.json.JSONObject extraJson = new org.json.JSONObject(extra);
                                    String vendorId = extraJson.optString("vendorId");
                                    json.put("vendorId", vendorId);
                                } catch (Exception e) {
                                    MLog.e(e);
                                }
                                json.put("extra", extra);
                            }
                            json.put("mail", mapUserInfo.getEmail());
                            json.put("avatar", mapUserInfo.getAvatar());
                            json.put("cn", mapUserInfo.getName());
                            json.put("gender", mapUserInfo.getSex());
                            json.put("mobile", mapUserInfo.getMobile());
                            String departCode = mapUserInfo.getDeptId();

                            // empId and employeenumber both carry the uid.
                            String emp_id = mapUserInfo.getUid();
                            json.put("empId", emp_id);

                            json.put("fullDeptName", mapUserInfo.getFullDeptName());

                            json.put("departmentName", mapUserInfo.getDeptName());
                            // Unlike getUserInfo1, dept here holds the full department name.
                            json.put("dept", mapUserInfo.getFullDeptName());
                            json.put("deptId", departCode);
                            json.put("positionName", mapUserInfo.getPositionName());
                            json.put("address", mapUserInfo.getAddress());

                            json.put("employeenumber", mapUserInfo.getUid());

                            // ssoToken comes from the host application's token when it has a last
                            // uid, while extraToken carries the MapSDK token when that is
                            // non-empty.
                            if (!TextUtils.isEmpty(iApplication.getLastUid())) {
                                String ssoToken = iApplication.getAccessToken();
                                json.put("ssoToken", ssoToken);
                            }
                            // MapToken也带给web
                            String mapToken = MapSDK.getAccessToken();
                            if (!TextUtils.isEmpty(mapToken)) {
                                json.put("extraToken", mapToken);
                            }
                            return json;
                        }
                    })
                    .switchIfEmpty(Observable.<org.json.JSONObject>error(new Exception("not login")))
                    .subscribeOn(AppUtil.appPool())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<org.json.JSONObject>() {
                        @Override
                        public void accept(org.json.JSONObject json) throws Exception {
                            if (jsCallback != null) {
                                jsCallback.invoke(new WXSuccessResult(json.toString()));
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                            if (jsCallback != null) {
                                // Every failure, including not login, reaches JavaScript as the
                                // same localized message.
                                jsCallback.invoke(new WXErrorResult(context.getString(R.string.tips_plugin_userinfo_fail)));
                            }
                        }
                    });
        } catch (Exception e) {
            if (jsCallback != null) {
                jsCallback.invoke(new WXErrorResult(context.getString(R.string.tips_plugin_userinfo_fail)));
            }
        }
    }


    public static void showPDF(Context context, JSONObject param, JSCallback jsCallback) {
        // A null param does nothing and never calls jsCallback; a successful launch does not call
        // it either.
        if (param != null) {
            // The whole param object, not just title and url, goes to the viewer as pdfs_json.
            String pdfsJson = param.toString();
            String title = param.getString("title");
            String url = param.getString("url");
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
                jsCallback.invoke("参数不正确");
            } else {
                Intent intent = new Intent();
                ComponentName componentName = new ComponentName(context, "com.branoro.activity.PdfDisplayActivity");
                intent.setComponent(componentName);
                intent.putExtra("pdfs_json", pdfsJson);
                context.startActivity(intent);
            }
        }
    }

    public static void showWidget(Context context, JSONArray param, JSCallback jsCallback) {
        if (param != null) {
            try {
                // fastjson throws for an empty array, and the catch reports that as the failure
                // string.
                String widgetId = param.getString(0);
                if (TextUtils.isEmpty(widgetId)) {
                    jsCallback.invoke("widgetId参数不能为空");
                    return;
                }
                IModuleImpl iModule = new IModuleImpl();
                ModuleInfo moduleInfo = iModule.queryForIdentifier(widgetId);
                // An unknown identifier gets the same message as an empty one.
                if (moduleInfo == null) {
                    jsCallback.invoke("widgetId参数不能为空");
                    return;
                }
                // Only an array of exactly two items passes the second item, as {showWidgetKey:
                // value}, to the plugin extra before the widget starts.
                if (param.size() == 2) {
                    String argsStr = param.getString(1);
                    org.json.JSONObject jsonObject = new org.json.JSONObject();
                    jsonObject.put("showWidgetKey", argsStr);
                    WebAidlManger.getInterface().getIPlugin().setExtra(jsonObject.toString());
                }
                WebHelper.intent(context)
                        .identifier(widgetId)
                        .from(From.MAIN)
                        .start();

                // Success is reported as soon as start returns.
                jsCallback.invoke("成功");
            } catch (Exception e) {
                jsCallback.invoke("失败");
            }

        }
    }
}
