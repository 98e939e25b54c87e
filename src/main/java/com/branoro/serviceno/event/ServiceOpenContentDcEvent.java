package com.branoro.serviceno.event;

/**
 * A service account's content was opened.
 */
public class ServiceOpenContentDcEvent {
}
