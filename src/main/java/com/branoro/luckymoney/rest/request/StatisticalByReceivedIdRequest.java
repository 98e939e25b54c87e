package com.branoro.luckymoney.rest.request;

/**
 * The yearly totals of the packets a user received. The fields become the call's parameters (LMBean.createTreeMap).
 */
public class StatisticalByReceivedIdRequest {
    private String jid;
    private String year;

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
