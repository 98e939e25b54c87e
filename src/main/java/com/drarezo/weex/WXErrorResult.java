package com.drarezo.weex;

import com.alibaba.fastjson.JSONObject;

/** The answer a Weex module gives a page when a call failed: {"result": "error", "msg": why}. */
public class WXErrorResult extends JSONObject {

    public WXErrorResult(String msg) {
        put("result", "error");
        put("msg", msg);
    }
}
