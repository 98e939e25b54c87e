package com.branoro.luckymoney.rest.request;

/**
 * A page of the packets a user received (or sent) in a year. The fields become the call's parameters (LMBean.createTreeMap).
 */
public class GetRedEnvelopeByReceivedIdRequest {
    private String jid;
    private String year;
    private String pageIndex;
    private String pageSize;

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setPageIndex(String pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }
}
