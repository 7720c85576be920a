/*
 * Converts a string to pinyin one character at a time, through one shared pinyin4j format. The
 * format is set up once in the private constructor, so every caller of getInstance gets the same
 * lower-case, toneless output.
 */
package com.quasaro.qclasssdk.utils.sort;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * Spells a name in pinyin (lower case, no tones): "张三" gives "zhangsan"; other characters stay
 * as they are.
 */
public class CharacterParser {
    private static final CharacterParser INSTANCE = new CharacterParser();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        for (char c : chs.toCharArray()) {
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A character with several readings keeps only the first one listed. When the lookup
            // threw, or gave null or no readings, the character itself is appended, so "a张" gives
            // "azhang".
            buffer.append(pinyins != null && pinyins.length > 0 ? pinyins[0] : String.valueOf(c));
        }
        return buffer.toString();
    }
}
