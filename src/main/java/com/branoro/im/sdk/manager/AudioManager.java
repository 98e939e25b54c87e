package com.branoro.im.sdk.manager;

/**
 * Named by ManagerFactory only; nothing in the program calls it.
 */
public interface AudioManager {
}
