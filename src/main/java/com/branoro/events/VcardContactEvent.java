package com.branoro.events;

/**
 * Asks the open contact card to save its number to the phone's contacts.
 */
public class VcardContactEvent {
}
