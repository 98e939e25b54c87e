/*
 * A plain, mutable holder for one participant row. Unlike the result classes beside it, it has no
 * base class and is filled through its setters instead of reflectively.
 */
package com.branoro.schedule.rest.result;

/**
 * A participant row: head image (by uid), name and position.
 */
public class PersonResult {
    private String icon;
    private String name;
    private String positionName;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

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
