/*
 * Decides whether text is made up only of Latin-letter words once punctuation and whitespace are
 * removed.
 */
package com.quasaro.qclasssdk.utils;

import java.util.regex.Pattern;

public class RegularUtil {
    public static boolean isEnglishWords(String content) {
        String pattern = "[a-zA-Z]*";
        // Splits on ASCII and full-width punctuation, quotes and whitespace; empty pieces pass
        // because the inner loop never runs, so "" and "Hi, there!" return true while "abc1"
        // returns false.
        String[] cont = content.split(",|[.]|;|，|？|。|[?]|[\"]|[“”]|!|\\s+");
        for (int i = 0; i < cont.length; ++i) {
            String word = cont[i];
            for (int j = 0; j < word.length(); ++j) {
                // any Chinese character or non-letter word means the text is not English
                if (!String.valueOf(word.charAt(j)).matches("[^\\u4e00-\\u9fa5]")
                        || !Pattern.compile(pattern).matcher(word).matches()) {
                    return false;
                }
            }
        }
        return true;
    }
}
