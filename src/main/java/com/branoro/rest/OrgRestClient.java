package com.branoro.rest;

import com.branoro.model.ContactGroup;
import com.branoro.model.EmpExtInfo;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;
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

    /** The departments directly below parent (the top ones for an empty parent). */
    @GET("dept/departs")
    Observable<Result<List<OrganizationDepart>>> getDepartments(@Query("parent") String parent);

    /** The people of a department. */
    @GET("dept/users")
    Observable<Result<List<OrganizationUser>>> getUsersByDepart(@Query("departNumber") String departNumber);

    @GET("user/info")
    Observable<Result<OrganizationUser>> getUser(@Query("uid") String uid, @Query("appkey") String appkey);

    /** People whose uid or name contains the keyword, a page of limit from offset. */
    @GET("user/search")
    Observable<Result<List<OrganizationUser>>> searchUser(@Query("keyword") String keyword, @Query("limit") long limit, @Query("offset") long offset);
}
