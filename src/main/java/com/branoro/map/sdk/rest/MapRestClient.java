package com.branoro.map.sdk.rest;

import com.branoro.map.sdk.rest.result.AvatarInfo;
import com.branoro.map.sdk.rest.result.CheckUpdate;
import com.branoro.map.sdk.rest.result.DataEraseInfo;
import com.branoro.map.sdk.rest.result.GetWidgets;
import com.branoro.map.sdk.rest.result.LoginHref;
import com.branoro.map.sdk.rest.result.MailConfig;
import com.branoro.map.sdk.rest.result.Page;
import com.branoro.map.sdk.rest.result.PwdLogin;
import com.drarezo.http.result.Result;
import com.google.gson.JsonElement;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * MAM REST API (paths relative to the MAM base URL). The access token and app key travel in
 * headers (MapRestInterceptor).
 */
public interface MapRestClient {

    /**
     * Password login with the signed parameters (appKey, username, DES password, device ...).
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<Result<PwdLogin>> pwdLogin(@FieldMap Map<String, String> params);

    /**
     * Login again with the secret key of the last login (signed appVersion, osVersion, secretKey).
     */
    @FormUrlEncoded
    @POST("user/autoLogin")
    Observable<Result<PwdLogin>> autoLogin(@FieldMap Map<String, String> params);

    @POST("user/logout")
    Observable<Result> logout();

    @GET("user/avatar")
    Observable<Result<AvatarInfo>> getUserAvatar();

    /** The mail server's configuration for the logged-in user. */
    @GET("user/mailConfig")
    Observable<Result<MailConfig>> getEmailConfig();

    /**
     * Links shown under the login form, in the given language (zh_CN, en_US, ja_JP ...).
     */
    @GET("login/href")
    Observable<Result<List<LoginHref>>> getLoginHref(@Query("appKey") String appKey, @Query("lang") String lang);

    @GET("app/checkUpdate")
    Observable<Result<CheckUpdate>> checkUpdate();

    /**
     * Data-erase orders waiting for this device.
     */
    @GET("device/waitingExecute")
    Observable<Result<List<DataEraseInfo>>> waitingExecute(@Query("deviceId") String deviceId, @Query("appKey") String appKey);

    @GET("app/homePage")
    Observable<Result<Page>> getHomePage();

    /**
     * The user's modules, grouped by category.
     */
    @GET("widget/list")
    Observable<Result<GetWidgets>> getWidgets();

    /**
     * The modules offered before a login (no access token): by platform (2 = Android), app key and version.
     */
    @GET("widget/list")
    Observable<Result<GetWidgets>> getWidgets(@Query("platform") int platform, @Query("appKey") String appKey, @Query("appVersion") String appVersion);

    /**
     * The modules of a department, with the access token as a parameter.
     */
    @GET("widget/list")
    Observable<Result<GetWidgets>> getWidgets(@Query("accessToken") String accessToken, @Query("deptId") String deptId);

    @FormUrlEncoded
    @POST("widget/favorite/add")
    Observable<Result> addFavorite(@Field("identifiers") String[] identifiers);

    @FormUrlEncoded
    @POST("widget/favorite/remove")
    Observable<Result> removeFavorite(@Field("identifiers") String[] identifiers);

    /**
     * Saves the order of the favourite modules.
     */
    @FormUrlEncoded
    @POST("widget/favorite/sort")
    Observable<Result> sort(@Field("identifiers") String[] identifiers);

    /**
     * Any GET address answering a Result, e.g. a module's task-count URL.
     */
    @GET
    Observable<Result<JsonElement>> getFromUrl(@Url String url);
}
