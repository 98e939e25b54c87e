package com.branoro.mideacountlysdk;

/**
 * Countly's crash handler. Countly keeps a field of this type but never installs one: crash
 * reports reach Countly through H5PluginReport ("crashLog") instead.
 */
public class CrashHandler {
}
