/*
 * Maps the preview type text stored with a message row to its constant.
 */
package com.drarezo.mail.mailstore;

/** What the preview column of a stored message holds. */
public enum DatabasePreviewType {
    NONE("none"),
    TEXT("text"),
    ENCRYPTED("encrypted");

    private final String databaseValue;

    DatabasePreviewType(String databaseValue) {
        this.databaseValue = databaseValue;
    }

    public static DatabasePreviewType fromDatabaseValue(String databaseValue) {
        // A linear match on the stored text; an unknown or null value, such as "html", throws
        // AssertionError.
        for (DatabasePreviewType type : values()) {
            if (type.databaseValue.equals(databaseValue)) {
                return type;
            }
        }
        throw new AssertionError("Unknown preview type: " + databaseValue);
    }
}
