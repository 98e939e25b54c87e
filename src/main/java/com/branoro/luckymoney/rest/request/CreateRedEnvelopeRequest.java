package com.branoro.luckymoney.rest.request;

/**
 * Pack a red packet: its kind, how many shares, the amount (the total of a Lucky packet, each share of the others), the greeting, the chat it goes to and, for a Direct packet, the people (comma-separated uids). The fields become the call's parameters (LMBean.createTreeMap).
 */
public class CreateRedEnvelopeRequest {
    private String jid;
    private String type;
    private String quantity;
    private String amount;
    private String greeting;
    private String toId;
    private String members;

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public void setMembers(String members) {
        this.members = members;
    }
}
