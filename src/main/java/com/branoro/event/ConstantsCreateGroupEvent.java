package com.branoro.event;

/**
 * A group was created from the contacts.
 */
public class ConstantsCreateGroupEvent {
}
