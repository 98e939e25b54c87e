package com.branoro.model;

/**
 * A person as a sorted list shows it: display name and position.
 */
public class SortModel {
    private String name;
    private String positionName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }
}
