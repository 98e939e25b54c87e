package com.branoro.events;

/**
 * Posted after a login of the app shell.
 */
public class LoginEventMc {
}
