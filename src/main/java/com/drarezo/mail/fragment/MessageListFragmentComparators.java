/*
 * Sorts the message list's cursor rows. Each comparator reads fixed column positions of the
 * current row of both cursors, so both cursors must already be on the rows being compared. The
 * numeric orders share one three-way comparison. The flag and attachment orders swap their
 * arguments to put rows with set values first, and the text orders ignore case.
 */
package com.drarezo.mail.fragment;

import android.database.Cursor;

import java.util.Comparator;

/** Orders of the message list's rows (cursor columns of MessageTable.THREADED_PROJECTION), one per Account.SortType. */
class MessageListFragmentComparators {

    /** Compares the long values of one column. */
    private static class ColumnComparator implements Comparator<Cursor> {
        private final int mColumn;

        ColumnComparator(int column) {
            mColumn = column;
        }

        @Override
        public int compare(Cursor a, Cursor b) {
            long x = a.getLong(mColumn);
            long y = b.getLong(mColumn);
            // Compared explicitly rather than by subtracting, since casting a long difference to
            // int could flip its sign.
            return x < y ? -1 : x == y ? 0 : 1;
        }
    }

    static class DateComparator extends ColumnComparator {
        DateComparator() {
            super(4);
        }
    }

    static class ArrivalComparator extends ColumnComparator {
        ArrivalComparator() {
            super(2);
        }
    }

    /** Unread rows first. */
    static class UnreadComparator extends ColumnComparator {
        UnreadComparator() {
            super(8);
        }
    }

    /** Flagged rows first. */
    static class FlaggedComparator implements Comparator<Cursor> {
        @Override
        public int compare(Cursor a, Cursor b) {
            // The arguments are swapped so higher values come first: a flagged 1 against an
            // unflagged 0 gives -1.
            return Integer.compare(b.getInt(9), a.getInt(9));
        }
    }

    /** Rows with attachments first. */
    static class AttachmentComparator implements Comparator<Cursor> {
        @Override
        public int compare(Cursor a, Cursor b) {
            // Any positive count becomes true, so rows with 3 and 1 attachments compare equal.
            return Boolean.compare(b.getInt(12) > 0, a.getInt(12) > 0);
        }
    }

    static class SubjectComparator implements Comparator<Cursor> {
        @Override
        public int compare(Cursor a, Cursor b) {
            // String.valueOf turns a null column into the text "null", which then sorts among the
            // subjects.
            return String.valueOf(a.getString(3)).compareToIgnoreCase(String.valueOf(b.getString(3)));
        }
    }

    static class SenderComparator implements Comparator<Cursor> {
        @Override
        public int compare(Cursor a, Cursor b) {
            return String.valueOf(a.getString(5)).compareToIgnoreCase(String.valueOf(b.getString(5)));
        }
    }
}
