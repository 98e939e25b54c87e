/*
 * Holds one lazily created client for the schedule server and rebuilds it whenever the platform
 * host changes. Callers should go through getRestClient() for each request rather than keep the
 * returned client, so a host switch takes effect. updateUserCalendar wraps a JSON string into a
 * request body for the update endpoint.
 */
package com.branoro.schedule.bean;

import com.branoro.commonui.CommonApplication;
import com.branoro.map.sdk.MapSDK;
import com.branoro.schedule.rest.result.BaseResult;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.rest.result.ScheduleResult;
import com.branoro.schedule.rest.result.ShareUserListResult;
import com.branoro.schedule.rest.result.UserCalendarResult;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The schedule server's client. The server hangs below the platform host:
 * CommonApplication.getHost() + "/schedule-api/".
 */
public class ScheduleBeanNew {
    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static ScheduleBeanNew instance;

    private ScheduleRestClient restClient;
    private String baseUrl;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ScheduleBeanNew getInstance() {
        if (instance == null) {
            instance = new ScheduleBeanNew();
        }
        return instance;
    }

    /**
     * The URL is rebuilt from the current host on every call; a client is created on the first
     * call and again only when that URL differs from the one the client was built for, otherwise
     * the same client is reused.
     */
    public synchronized ScheduleRestClient getRestClient() {
        String url = CommonApplication.getAppContext().getHost() + "/schedule-api/";
        if (restClient == null || !url.equals(baseUrl)) {
            baseUrl = url;
            restClient = MapSDK.createRestClient(url, ScheduleRestClient.class);
        }
        return restClient;
    }

    /** Saves the schedule ucalendarid with the fields of json (a SubmitRequest). */
    public Observable<BaseResult> updateUserCalendar(int ucalendarid, String json) {
        // The string goes out unchanged as the body, labelled as UTF-8 JSON; the schedule id
        // travels separately as the ucalendarid query parameter.
        return getRestClient().updateUserCalendar(ucalendarid,
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));
    }

    /** Schedule server calls. Times are milliseconds; type 1 asks for the units of each day. */
    public interface ScheduleRestClient {
        @GET("calendar/list")
        Flowable<CalendarInfoResult> getUserCalendarList(@Query("uid") String uid, @Query("start") long start,
                                                         @Query("end") long end, @Query("type") int type);

        /**
         * Same request as getUserCalendarList, but returned as a Retrofit Call for callers that
         * execute or enqueue it themselves rather than subscribe.
         */
        @GET("calendar/list")
        Call<CalendarInfoResult> getUserCalendarList2(@Query("uid") String uid, @Query("start") long start,
                                                      @Query("end") long end, @Query("type") int type);

        @GET("calendar/get")
        Observable<UserCalendarResult> getUserCalendar(@Query("ucalendarid") int ucalendarid);

        @POST("calendar/update")
        Observable<BaseResult> updateUserCalendar(@Query("ucalendarid") int ucalendarid, @Body RequestBody body);

        /**
         * Sent as a form field in the POST body, whereas the get and update endpoints pass
         * ucalendarid in the query.
         */
        @FormUrlEncoded
        @POST("calendar/delete")
        Observable<BaseResult> deleteUserCalendar(@Field("ucalendarid") int ucalendarid);

        @GET("calendar/created")
        Observable<ScheduleResult> getCreatedCalendarList(@Query("uid") String uid);

        @GET("share/mine")
        Observable<ShareUserListResult> getMyShareUserList(@Query("uid") String uid);

        @GET("share/toMe")
        Observable<ShareUserListResult> getShareMeUserList(@Query("uid") String uid);

        @FormUrlEncoded
        @POST("share/cancel")
        Observable<BaseResult> cancelUserShare(@Field("uid") String uid, @Field("shareUid") String shareUid);

        /**
         * shareUids travels as one form field; whatever joins several uids into it is up to the
         * caller.
         */
        @FormUrlEncoded
        @POST("share/add")
        Observable<BaseResult> shareUser(@Field("uid") String uid, @Field("shareUids") String shareUids);
    }
}
