/*
 * Builds two lookup tables that map the ordinal of each Account.SortType and DatabasePreviewType
 * constant to a small case number. Switches elsewhere can then branch on that fixed int rather
 * than on the ordinal itself.
 */
package com.melletix.k9.fragment;

import com.melletix.k9.Account;
import com.melletix.k9.mailstore.DatabasePreviewType;

// Ordinal lookup tables for switches over Account.SortType and DatabasePreviewType
class MessageListFragment$12 {
    /**
     * Indexed by SortType ordinal and sized from values(), so every constant has a slot; a slot
     * left unset keeps the int default 0, which no case uses.
     */
    static final int[] $SwitchMap$com$fsck$k9$Account$SortType = new int[Account.SortType.values().length];
    /**
     * Not assigned here; the static block creates it after the SortType entries are filled.
     */
    static final int[] $SwitchMap$com$fsck$k9$mailstore$DatabasePreviewType;

    static {
        // Each assignment sits in its own try, so a constant missing from the enum at run time
        // raises NoSuchFieldError for that entry alone and the others still fill; if
        // SORT_ATTACHMENT were gone, SORT_ARRIVAL would still get 1 and SORT_FLAGGED 3.
        try {
            $SwitchMap$com$fsck$k9$Account$SortType[Account.SortType.SORT_ARRIVAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fsck$k9$Account$SortType[Account.SortType.SORT_ATTACHMENT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fsck$k9$Account$SortType[Account.SortType.SORT_FLAGGED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fsck$k9$Account$SortType[Account.SortType.SORT_SENDER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fsck$k9$Account$SortType[Account.SortType.SORT_SUBJECT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fsck$k9$Account$SortType[Account.SortType.SORT_UNREAD.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            // Case numbers follow the order of this block, 1 to 7, not the enum's own ordinals.
            $SwitchMap$com$fsck$k9$Account$SortType[Account.SortType.SORT_DATE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        // Numbering restarts at 1 because each table serves its own switch.
        $SwitchMap$com$fsck$k9$mailstore$DatabasePreviewType = new int[DatabasePreviewType.values().length];
        try {
            $SwitchMap$com$fsck$k9$mailstore$DatabasePreviewType[DatabasePreviewType.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fsck$k9$mailstore$DatabasePreviewType[DatabasePreviewType.ENCRYPTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fsck$k9$mailstore$DatabasePreviewType[DatabasePreviewType.TEXT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
