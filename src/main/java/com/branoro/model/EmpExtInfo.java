package com.branoro.model;

/**
 * Extra profile data of an employee from the organisation server: signature and head photo URL.
 */
public class EmpExtInfo {
    private String sign;
    private String headPhoto;

    public String getSign() {
        return sign;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }
}
