package com.branoro.rest;

import com.branoro.model.ContactGroup;
import com.branoro.model.EmpExtInfo;
import com.drarezo.http.result.Result;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Organisation (contacts) REST API.
 */
public interface OrgRestClient {

    /**
     * Extra profile data of a person (signature, head photo).
     */
    @GET("personal/extInfo")
    Call<Result<EmpExtInfo>> getPersonalExtInfo(@Query("appkey") String appkey, @Query("uid") String uid);

    /**
     * Number of users in the given departments.
     */
    @GET("user/count")
    Observable<Result<Integer>> userCount(@Query("depts") String depts);

    @GET("contact/groups")
    Observable<Result<List<ContactGroup>>> getListContactsGroup();

    @FormUrlEncoded
    @POST("contact/remarks")
    Observable<Result> updateRemarks(@Field("uid") String uid, @Field("appKey") String appKey, @Field("fUid") String fUid, @Field("remarks") String remarks);
}
