package com.branoro.commonui.model;

/**
 * A person as the modules show them: uid, display name and position.
 */
public class UserInfo {
    private String uid;
    private String cn;
    private String positionName;

    public UserInfo(String uid, String cn, String positionName) {
        this.uid = uid;
        this.cn = cn;
        this.positionName = positionName;
    }

    public String getUid() {
        return uid;
    }

    public String getCn() {
        return cn;
    }

    public String getPositionName() {
        return positionName;
    }
}
