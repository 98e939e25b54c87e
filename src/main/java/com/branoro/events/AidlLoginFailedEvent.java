package com.branoro.events;

/**
 * A login started from a web module (IModule.login) failed; the user plugin answers "false".
 */
public class AidlLoginFailedEvent {
}
