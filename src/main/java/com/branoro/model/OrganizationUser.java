package com.branoro.model;

/**
 * A person of the organisation directory, identified by uid and appkey.
 */
public class OrganizationUser {
    private String uid;
    private String appkey;
    /**
     * Chinese (display) name.
     */
    private String cn;
    /**
     * English name.
     */
    private String en;
    private String name;
    private String photo;
    private String signature;
    /** Further fields of the directory's person (JSON object text), e.g. vendorId. */
    private String extras;

    public String getUid() {
        return uid;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getCn() {
        return cn;
    }

    public String getEn() {
        return en;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getSignature() {
        return signature;
    }

    public String getExtras() {
        return extras;
    }
}
