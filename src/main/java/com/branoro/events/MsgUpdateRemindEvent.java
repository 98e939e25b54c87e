package com.branoro.events;

/**
 * A message's reminder was changed.
 */
public class MsgUpdateRemindEvent {
}
