package com.branoro.commonui.type;

/**
 * The user agent a web screen announces to its page.
 */
public enum UserAgentType {
    AppStore
}
