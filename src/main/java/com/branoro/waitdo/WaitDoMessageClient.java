/*
 * A Retrofit interface for four GET calls through one portal proxy path, where the alias query
 * selects the operation and each call returns an Observable of ReqResult. JSON arguments travel as
 * URL-encoded query strings, and Retrofit leaves out any query whose value is null.
 */
package com.branoro.waitdo;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WaitDoMessageClient {

    @GET("proxy?alias=portal.todo.getTodoList")
    Observable<ReqResult> getWaitDoList( @Query("pageNo")Integer pageNo,@Query("rowSize")Integer rowSize, @Query("targets")String targets, @Query("type")Integer type, @Query("isMobile")Integer isMobile, @Query("access_token") String accessToken, @Query("personNo") String pernNo);

    /**
     * Here target carries the person JSON object and type carries the caller's JSON list, both as
     * plain strings.
     */
    @GET("proxy?alias=portal.todo.getTodoCount")
    Observable<ReqResult> getWaitDoCount(@Query("target") String target,@Query("type") String type,@Query("access_token") String accessToken,@Query("isMobile") Integer isMobile);

    @GET("proxy?alias=portal.email.getEmailCount")
    Observable<ReqResult> getEmailCount(@Query("arg0") String target, @Query("access_token") String accessToken);

    @GET("proxy?alias=portal.email.getEmailUrl")
    Observable<ReqResult> getEmailUrl(@Query("arg0") String target, @Query("access_token") String accessToken);


}
