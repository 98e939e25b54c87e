package com.branoro.model;

/**
 * One row of the contacts tab: a contact of a group, or the group alone when it has no members
 * (then uid, appkey and contactEntry are null).
 */
public class ContactGroupInfo {
    private String groupName;
    private int groupCount;
    private String uid;
    private String appkey;
    private OrganizationUser contactEntry;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public OrganizationUser getContactEntry() {
        return contactEntry;
    }

    public void setContactEntry(OrganizationUser contactEntry) {
        this.contactEntry = contactEntry;
    }
}
