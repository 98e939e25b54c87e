package com.branoro.rest.result;

/**
 * Answer to a privacy-policy agreement: the policy version and the recorded choice.
 */
public class AgreeResult {
    private String version;
    private boolean agree;
}
