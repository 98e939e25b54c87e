package com.branoro.luckymoney.rest.request;

/**
 * Open a grabbed packet (old payment). The fields become the call's parameters (LMBean.createTreeMap).
 */
public class SplitRedEnvelopeRequest {
    private String jid;
    private String rid;

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }
}
