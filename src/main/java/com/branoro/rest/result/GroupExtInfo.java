package com.branoro.rest.result;

/**
 * Extra data of a team from the contacts server: its head picture URL.
 */
public class GroupExtInfo {
    private String headPhoto;

    public String getHeadPhoto() {
        return headPhoto;
    }
}
