package com.branoro.model;

/**
 * A node of the organisation tree: a department or a user.
 */
public abstract class OrganizationNode {
    public enum NodeType {
        DEPART, USER
    }

    protected String name;
    /** When this node was made (from the organisation server's answer or the local tables), in millis. */
    private final transient long timestamp = System.currentTimeMillis();

    public abstract String getId();

    public abstract NodeType getType();

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
