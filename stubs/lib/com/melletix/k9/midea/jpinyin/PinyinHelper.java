/*
 * Stand-in for the repackaged jpinyin library's PinyinHelper (no package registry serves it),
 * written from its callers (the contact picker's sort): hands the conversion on to pinyin4j.
 */
package com.melletix.k9.midea.jpinyin;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinHelper {
    /** The text with each Chinese character as its (first) pinyin syllable, joined by separator; other characters stay. */
    public static String convertToPinyinString(String str, String separator, PinyinFormat pinyinFormat) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(pinyinFormat == PinyinFormat.WITH_TONE_MARK ? HanyuPinyinToneType.WITH_TONE_MARK
                : pinyinFormat == PinyinFormat.WITH_TONE_NUMBER ? HanyuPinyinToneType.WITH_TONE_NUMBER
                : HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(pinyinFormat == PinyinFormat.WITH_TONE_MARK ? HanyuPinyinVCharType.WITH_U_UNICODE
                : HanyuPinyinVCharType.WITH_V);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            String[] syllables = null;
            try {
                syllables = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // not a combination set above
            }
            if (syllables != null && syllables.length > 0) {
                if (result.length() > 0) {
                    result.append(separator);
                }
                result.append(syllables[0]);
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
