/*
 * Retrofit turns each method into a form-encoded POST relative to the client's base URL, which
 * must end in a slash. The returned Observable makes the call on each subscription, and Gson fills
 * the answer model, whose LMBase code the caller checks. Gson leaves unset request fields out of
 * the map, so no null value reaches @FieldMap, which would reject it.
 */
package com.branoro.luckymoney.rest;

import com.branoro.luckymoney.model.LMBase;
import com.branoro.luckymoney.model.LMCreateResult;
import com.branoro.luckymoney.model.LMDetailInfo;
import com.branoro.luckymoney.model.LMGetRedEnvelopeByReceivedIdInfo;
import com.branoro.luckymoney.model.LMGetStatisticalByReceivedIdInfo;
import com.branoro.luckymoney.model.LMSplitRedEnvelopeInfo;
import com.branoro.luckymoney.model.LMSplitResult;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The red-packet server's calls (below CommonApplication.getHost() + "/luckymoney-api/"), each a
 * form of the request's parameters (LMBean.createTreeMap). "redpack/rob" and "redpack/split" are
 * the calls of the new payment; the others keep their names.
 */
public interface LMRestClient {
    /**
     * The received and sent lists answer with the same page model.
     */
    @FormUrlEncoded
    @POST("getRedEnvelopeByReceivedId")
    Observable<LMGetRedEnvelopeByReceivedIdInfo> getRedEnvelopeByReceivedId(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getRedEnvelopeStatisticalByReceivedId")
    Observable<LMGetStatisticalByReceivedIdInfo> getRedEnvelopeStatisticalByReceivedId(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getRedEnvelopeBySendId")
    Observable<LMGetRedEnvelopeByReceivedIdInfo> getRedEnvelopeBySendId(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getRedEnvelopeDetail")
    Observable<LMDetailInfo> getRedEnvelopeDetail(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("createRedEnvelope")
    Observable<LMCreateResult> createRedEnvelope(@FieldMap Map<String, String> params);

    /**
     * Only the envelope comes back, so the code alone tells the grab's outcome, and
     * LMRestHandlerBean gives its text.
     */
    @FormUrlEncoded
    @POST("robRedEnvelope")
    Observable<LMBase> robRedEnvelope(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("splitRedEnvelope")
    Observable<LMSplitRedEnvelopeInfo> splitRedEnvelope(@FieldMap Map<String, String> params);

    /**
     * It gives the same answer as robRedEnvelope, and LMBean.useNewPay decides which of the two
     * pairs a caller uses.
     */
    @FormUrlEncoded
    @POST("redpack/rob")
    Observable<LMBase> redpackRob(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("redpack/split")
    Observable<LMSplitResult> redpackSplit(@FieldMap Map<String, String> params);
}
