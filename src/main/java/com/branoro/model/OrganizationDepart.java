package com.branoro.model;

/**
 * A department of the organisation directory.
 */
public class OrganizationDepart {
}
