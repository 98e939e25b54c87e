package com.branoro.im.sdk.events;

/**
 * Posted when a stored apply-to-join notice got its result (passed or rejected), so lists showing
 * it reload.
 */
public class TeamApplyEvent {
}
