/*
 * Stand-in for the repackaged jpinyin library's PinyinFormat (no package registry serves it),
 * written from its callers: how PinyinHelper writes a syllable.
 */
package com.melletix.k9.midea.jpinyin;

public enum PinyinFormat {
    WITH_TONE_MARK,
    WITH_TONE_NUMBER,
    WITHOUT_TONE
}
