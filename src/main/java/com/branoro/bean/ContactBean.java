package com.branoro.bean;

import android.content.Context;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.branoro.commonui.CommonApplication;
import com.branoro.map.sdk.rest.interceptor.MamLanguageInterceptor;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.model.UserHeadInfo;
import com.branoro.rest.result.GroupExtInfo;
import com.drarezo.http.result.Result;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The user's own contacts (the people added to the contact book) on the contacts server
 * (host + "/muc-api/", like IdmBean).
 */
public class ContactBean {
    private static volatile ContactBean instance;
    private final Context context;
    private ContactRestClient restClient;

    private ContactBean(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ContactBean getInstance(Context context) {
        if (instance == null) {
            synchronized (ContactBean.class) {
                if (instance == null) {
                    instance = new ContactBean(context);
                }
            }
        }
        return instance;
    }

    public synchronized ContactRestClient getRxRestClient() {
        if (restClient == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addNetworkInterceptor(new MapRestInterceptor())
                    .addNetworkInterceptor(new MamLanguageInterceptor())
                    .build();
            restClient = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(CommonApplication.getAppContext().getHost() + "/muc-api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createAsync())
                    .build()
                    .create(ContactRestClient.class);
        }
        return restClient;
    }

    /**
     * Forgets locally what is known about the contact fUid of fAppKey. Contacts are read from the
     * server each time, so there is no local copy to update.
     */
    public void removeContact(String fUid, String fAppKey) {
    }

    /** Contacts server calls. */
    public interface ContactRestClient {
        /** Adds fUid to the contacts of uid. */
        @FormUrlEncoded
        @POST("contact/addContact")
        Observable<Result> addContact(@Field("appKey") String appKey, @Field("uid") String uid, @Field("fUid") String fUid);

        /** Removes fUid from the contacts of uid. */
        @FormUrlEncoded
        @POST("contact/removeContact")
        Observable<Result> removeContact(@Field("appKey") String appKey, @Field("uid") String uid, @Field("fUid") String fUid);

        /** Extra data of a team (its head picture). */
        @GET("team/extInfo")
        Observable<Result<GroupExtInfo>> getTeamExtInfo(@Query("appKey") String appKey, @Query("sid") String sid);

        /** The name and head picture URL of the person uid (RxJava 1, for the avatar loader). */
        @GET("personal/headInfo")
        rx.Observable<UserHeadInfo> getPersonalExtInfo(@Query("appKey") String appKey, @Query("uid") String uid);
    }
}
