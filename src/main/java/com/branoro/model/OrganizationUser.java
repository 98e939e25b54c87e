/*
 * A person node of the directory tree, keyed by uid so it can sit beside departments under one id
 * space. Its fields are only read here: the class has no setters and no explicit constructor, so
 * values come from whatever fills the fields directly. getType always answers USER, which is how
 * tree code tells people from departments.
 */
package com.branoro.model;

/**
 * A person of the organisation directory, identified by uid and appkey.
 */
public class OrganizationUser extends OrganizationNode {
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
    private String photo;
    private String signature;
    private String departmentnumber;
    private String departmentname;
    private String departmentnameEn;
    private String positionname;
    private String mobile;
    private String mail;
    /** Pinyin of the name, for search. */
    private String py;
    private String telephone;
    private String sex;
    /** Further fields of the directory's person (JSON object text), e.g. vendorId. */
    private String extras;

    /**
     * The id is the uid alone, not the appkey, so two people with the same uid under different
     * appkeys get the same id.
     */
    @Override
    public String getId() {
        return uid;
    }

    @Override
    public NodeType getType() {
        return NodeType.USER;
    }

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

    public String getPhoto() {
        return photo;
    }

    public String getSignature() {
        return signature;
    }

    public String getDepartmentnumber() {
        return departmentnumber;
    }

    public String getDepartmentname() {
        return departmentname;
    }

    public String getDepartmentnameEn() {
        return departmentnameEn;
    }

    public String getPositionname() {
        return positionname;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * The getter is named getEmail while the field is mail; both refer to the same value.
     */
    public String getEmail() {
        return mail;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getSex() {
        return sex;
    }

    public String getExtras() {
        return extras;
    }
}
