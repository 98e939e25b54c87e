package com.branoro.map.sdk.event;

/**
 * The user was logged out; screens go back to the login page.
 */
public class LogoutEvent {
}
