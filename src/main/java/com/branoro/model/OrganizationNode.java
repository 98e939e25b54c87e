package com.branoro.model;

/**
 * A node of the organisation tree: a department or a user.
 */
public abstract class OrganizationNode {
    public enum NodeType {
        DEPART, USER
    }

    protected String name;

    public abstract String getId();

    public abstract NodeType getType();

    public String getName() {
        return name;
    }
}
