package com.branoro.model;

/**
 * A node of the organisation tree: a department or a user.
 */
public class OrganizationNode {
}
