package com.branoro.events;

/**
 * Asks for the organisation (contacts) data to be synchronised.
 */
public class SyncOrganizationEvent {
}
