package com.branoro.events;

/**
 * Posted when the user's access flags changed, so screens that show entries per flag refresh them.
 */
public class AccessChangeEvent {
}
