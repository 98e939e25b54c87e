package com.branoro.events;

/**
 * The user was logged out by the server (kicked): open web modules close.
 */
public class AidlKickedEvent {
}
