package com.branoro.luckymoney.rest.request;

/**
 * A packet with the shares taken. The fields become the call's parameters (LMBean.createTreeMap).
 */
public class DetailRequest {
    private String jid;
    private String rid;

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }
}
