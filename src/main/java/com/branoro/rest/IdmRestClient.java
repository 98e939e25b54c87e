package com.branoro.rest;

import com.branoro.rest.result.IdmInfo;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * IDM single sign-on API (below muc-api/ on the MAM host): a ticket-granting ticket for the
 * account, signed as IdmBean signs its parameters.
 */
public interface IdmRestClient {

    @FormUrlEncoded
    @POST("idm/tgt")
    Observable<IdmInfo> getIDMSingleSignOnInfo(@FieldMap Map<String, String> params);
}
