package com.branoro.rest;

import com.branoro.rest.result.AgreeResult;
import com.drarezo.http.result.Result;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * MAM server calls of the app itself (base URL in MamServerListBean).
 */
public interface MamServerClient {

    /**
     * Records whether the user agrees to the given version of the privacy policy.
     */
    @FormUrlEncoded
    @POST("privacy/agree")
    Observable<Result<AgreeResult>> setAgree(@Field("version") String version, @Field("agree") boolean agree);
}
