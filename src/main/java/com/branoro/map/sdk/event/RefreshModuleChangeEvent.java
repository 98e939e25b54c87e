package com.branoro.map.sdk.event;

/**
 * A module (app) was installed, updated or removed.
 */
public class RefreshModuleChangeEvent {
}
