package com.branoro.web.sncode.rest;

import com.branoro.web.sncode.rest.result.SnRequestResult;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The appliance SN server's call: the operation (e.g. "checkSN") on a serial number for a user code.
 */
public interface SnRestClient {
    @GET("sn")
    Observable<SnRequestResult> getSn(@Query("op") String op, @Query("sn") String sn, @Query("userCode") String userCode);
}
