package com.branoro.model;

/**
 * A department of the organisation directory; parentId is empty for a top department.
 */
public class OrganizationDepart extends OrganizationNode {
    private String id;
    private String parentId;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public NodeType getType() {
        return NodeType.DEPART;
    }

    public String getParentId() {
        return parentId;
    }
}
