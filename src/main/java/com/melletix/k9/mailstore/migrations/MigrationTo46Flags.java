/*
 * Assigns each listed Flag a fixed case number from 1 to 13, stored at that flag's ordinal in an
 * array filled once when the class loads, so a flag can be turned into a small dense int.
 */
package com.melletix.k9.mailstore.migrations;

import com.melletix.k9.mail.Flag;

/* package */ class MigrationTo46Flags {
    // Case index for each Flag, looked up by ordinal; flags not listed map to 0
    static final int[] FLAG_CASE_INDEX = new int[Flag.values().length];

    static {
        // Numbers follow listing order, and because the array is sized from Flag.values(), every
        // ordinal written here is in range.
        FLAG_CASE_INDEX[Flag.ANSWERED.ordinal()] = 1;
        FLAG_CASE_INDEX[Flag.DELETED.ordinal()] = 2;
        FLAG_CASE_INDEX[Flag.FLAGGED.ordinal()] = 3;
        FLAG_CASE_INDEX[Flag.FORWARDED.ordinal()] = 4;
        FLAG_CASE_INDEX[Flag.SEEN.ordinal()] = 5;
        FLAG_CASE_INDEX[Flag.DRAFT.ordinal()] = 6;
        FLAG_CASE_INDEX[Flag.RECENT.ordinal()] = 7;
        FLAG_CASE_INDEX[Flag.X_DESTROYED.ordinal()] = 8;
        FLAG_CASE_INDEX[Flag.X_DOWNLOADED_FULL.ordinal()] = 9;
        FLAG_CASE_INDEX[Flag.X_DOWNLOADED_PARTIAL.ordinal()] = 10;
        FLAG_CASE_INDEX[Flag.X_REMOTE_COPY_STARTED.ordinal()] = 11;
        FLAG_CASE_INDEX[Flag.X_SEND_FAILED.ordinal()] = 12;
        FLAG_CASE_INDEX[Flag.X_SEND_IN_PROGRESS.ordinal()] = 13;
    }
}
