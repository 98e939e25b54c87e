package com.branoro.model;

/**
 * One member of a contact group: the contact's uid and appkey, and the person if known.
 */
public class ContactUserMap {
    private String uid;
    private String appKey;
    private OrganizationUser user;
    /** The user's remark on this contact. */
    private String remarks;

    public String getUid() {
        return uid;
    }

    public String getAppKey() {
        return appKey;
    }

    public OrganizationUser getUser() {
        return user;
    }

    public String getRemarks() {
        return remarks;
    }
}
