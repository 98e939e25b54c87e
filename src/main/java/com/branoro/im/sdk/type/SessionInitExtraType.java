package com.branoro.im.sdk.type;

/**
 * Markers a session's extra column holds while the session exists only locally, before a message
 * gives it the JSON extra. Such an extra is not JSON and must not be parsed.
 */
public enum SessionInitExtraType {
    LOCAL;

    /**
     * True when the extra is one of the local markers (by name).
     */
    public static boolean inLocalExtra(String extra) {
        for (SessionInitExtraType type : values()) {
            if (type.name().equals(extra)) {
                return true;
            }
        }
        return false;
    }
}
