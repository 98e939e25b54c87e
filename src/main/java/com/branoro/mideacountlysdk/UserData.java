/*
 * Mutable holder of the logged-in user's profile fields that Countly adds to its events. Each
 * field has a plain getter and setter and stays null until it is set.
 */
package com.branoro.mideacountlysdk;

/**
 * The logged-in user's fields that Countly adds to its events.
 */
public class UserData {
    private String user_account;
    private String user_dept;
    private String user_post;
    private String user_role;
    private String user_deptNo;
    /** Display name. */
    private String user_cn;

    public String getUser_account() {
        return user_account;
    }

    /**
     * No checks are made: null or empty values are stored as given, and the same holds for every
     * setter below.
     */
    public void setUser_account(String user_account) {
        this.user_account = user_account;
    }

    public String getUser_dept() {
        return user_dept;
    }

    public void setUser_dept(String user_dept) {
        this.user_dept = user_dept;
    }

    public String getUser_post() {
        return user_post;
    }

    public void setUser_post(String user_post) {
        this.user_post = user_post;
    }

    public String getUser_role() {
        return user_role;
    }

    public void setUser_role(String user_role) {
        this.user_role = user_role;
    }

    public String getUser_deptNo() {
        return user_deptNo;
    }

    public void setUser_deptNo(String user_deptNo) {
        this.user_deptNo = user_deptNo;
    }

    public String getUser_cn() {
        return user_cn;
    }

    public void setUser_cn(String user_cn) {
        this.user_cn = user_cn;
    }
}
