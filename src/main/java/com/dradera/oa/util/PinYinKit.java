/*
 * Converts Chinese text to pinyin with the pinyin4j library, one character at a time, so that text
 * can be compared by its spelling.
 */
package com.dradera.oa.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinKit {
    /**
     * Chinese characters become lower-case pinyin without tones (ü as v); other characters stay
     * as they are. For example "张三a" gives "zhangsana".
     */
    public static String getPingYin(String text) throws BadHanyuPinyinOutputFormatCombination {
        // A new format is built on every call, and text must not be null.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder pinyin = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            // A character with several readings takes the first one; a null or empty array, which
            // pinyin4j gives for characters that are not Chinese, keeps the character itself.
            pinyin.append(readings == null || readings.length == 0 ? String.valueOf(c) : readings[0]);
        }
        return pinyin.toString();
    }
}
