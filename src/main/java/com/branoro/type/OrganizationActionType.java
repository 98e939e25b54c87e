package com.branoro.type;

/**
 * Why the contact chooser is opened (its extra "actionType").
 */
public enum OrganizationActionType {
    CREATE_GROUP,
    SHARE,
    SELECT_FOR_PLUGIN
}
