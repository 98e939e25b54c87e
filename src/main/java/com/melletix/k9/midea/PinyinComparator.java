/*
 * Sorts SortModel entries for the contact list. Entries whose letters are null, empty or start
 * with a non-letter go after all lettered ones. Within each group, entries are ordered by their
 * pinyin string, compared by char values.
 */
package com.melletix.k9.midea;

import java.util.Comparator;

/**
 * Orders contacts by pinyin; those not filed under a letter ("#") come last.
 */
public class PinyinComparator implements Comparator<SortModel> {
    @Override
    public int compare(SortModel o1, SortModel o2) {
        boolean other1 = isOther(o1.getLetters());
        boolean other2 = isOther(o2.getLetters());
        if (other1 != other2) {
            // Comparing "#" with "A": only the first is other, so the result is 1 and "#" sorts
            // after "A".
            return other1 ? 1 : -1;
        }
        return o1.getPinyin().compareTo(o2.getPinyin());
    }

    private static boolean isOther(String letters) {
        return letters == null || letters.isEmpty() || !Character.isLetter(letters.charAt(0));
    }
}
