package com.drarezo.weex;

import com.alibaba.fastjson.JSONObject;

/**
 * The answer a Weex module gives a page when a call succeeded: {"result": "success"}, with the
 * call's data when there is any.
 */
public class WXSuccessResult extends JSONObject {

    public WXSuccessResult() {
        put("result", "success");
    }

    public WXSuccessResult(String data) {
        this();
        put("data", data);
    }
}
