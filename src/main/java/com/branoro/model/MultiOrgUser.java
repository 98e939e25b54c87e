package com.branoro.model;

/**
 * Several organisation users shown together (e.g. a group head made of member photos).
 */
public class MultiOrgUser {
}
