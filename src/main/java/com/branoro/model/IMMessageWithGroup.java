package com.branoro.model;

import com.branoro.im.sdk.model.IMMessage;

/**
 * A stored message found by a search, with the name of its session (the chat or group it was
 * sent in) and whose head the result shows.
 */
public class IMMessageWithGroup extends IMMessage {
    private String groupName;
    private String headinfo;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getHeadinfo() {
        return headinfo;
    }

    public void setHeadinfo(String headinfo) {
        this.headinfo = headinfo;
    }

    /** Sent from the user's computer (the "my computer" chat). */
    public boolean isPcMessage() {
        return "p2p_pc".equals(getScene());
    }
}
