package com.branoro.rest;

import com.branoro.rest.result.MasScanLoginResult;
import com.drarezo.http.result.Result;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Login by QR code (base URL MAS_SCAN_LOGIN_URL): the app that scanned the code of a waiting login (uuid) gets a
 * token for it, then confirms or cancels that login with uuid and token.
 */
public interface MasScanLoginClient {

    @FormUrlEncoded
    @POST("qrcode/request")
    Observable<Result<MasScanLoginResult>> qrcodeRequest(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("qrcode/login")
    Observable<Result> qrcodeLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("qrcode/cancel")
    Observable<Result> qrcodeCancel(@FieldMap Map<String, String> params);
}
