package com.branoro.rest;

/**
 * Describes how much an organisation request asks for; min() is the smallest answer (basic
 * fields only).
 */
public class OrgRequestHeaderBuilder {

    public static OrgRequestHeaderBuilder min() {
        return new OrgRequestHeaderBuilder();
    }
}
