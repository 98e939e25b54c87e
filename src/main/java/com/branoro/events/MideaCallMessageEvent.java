package com.branoro.events;

/**
 * A call message (call started, ended or missed) arrived.
 */
public class MideaCallMessageEvent {
}
