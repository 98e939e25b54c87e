package com.branoro.luckymoney.event;

/**
 * The wallet's answer to a red packet's payment (PayChannelType.LM): code, text, whether it was paid
 * and the message shown ("[code]text").
 */
public class LmPayEvent {
    private String result;
    private String retinfo;
    private boolean success;
    private String errMsg;

    public void setResult(String result) {
        this.result = result;
    }

    public void setRetinfo(String retinfo) {
        this.retinfo = retinfo;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
