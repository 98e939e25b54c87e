/*
 * Holds a share user's id, common name and position name. It has no setters, so its fields can
 * only be filled by reflection, as a JSON parser does.
 */
package com.branoro.schedule.model;

/**
 * A user of a schedule share.
 */
public class User {
    private String userId;
    private String cn;
    private String positionname;

    public String getUserId() {
        return userId;
    }

    public String getCn() {
        return cn;
    }

    public String getPositionname() {
        return positionname;
    }
}
