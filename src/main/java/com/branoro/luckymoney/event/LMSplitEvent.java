/*
 * Carries who opened which red packet in which chat as nine string fields. Each field starts null
 * and is filled by its own setter, and nothing checks the values, so the poster must set every
 * field a subscriber reads before posting.
 */
package com.branoro.luckymoney.event;

/**
 * Posted on EventBus when the user opened a red packet: the chat of sid tells the sender
 * (sendTo) that splitId opened it.
 */
public class LMSplitEvent {
    private String sid;
    private String uid;
    private String appKey;
    private String fApp;
    private String rid;
    /**
     * sendToId with sendToName, and splitId with splitName, are set separately; nothing keeps each
     * id and its name in step.
     */
    private String sendToId;
    private String sendToName;
    private String splitId;
    private String splitName;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * The getter keeps the field's lowercase f, so callers must write getfApp, not getFApp.
     */
    public String getfApp() {
        return fApp;
    }

    public void setfApp(String fApp) {
        this.fApp = fApp;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getSendToId() {
        return sendToId;
    }

    public void setSendToId(String sendToId) {
        this.sendToId = sendToId;
    }

    public String getSendToName() {
        return sendToName;
    }

    public void setSendToName(String sendToName) {
        this.sendToName = sendToName;
    }

    public String getSplitId() {
        return splitId;
    }

    public void setSplitId(String splitId) {
        this.splitId = splitId;
    }

    public String getSplitName() {
        return splitName;
    }

    public void setSplitName(String splitName) {
        this.splitName = splitName;
    }
}
