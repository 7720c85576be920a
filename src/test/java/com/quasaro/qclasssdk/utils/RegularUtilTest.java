package com.quasaro.qclasssdk.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The check that decides whether a chat text is sent to the translation lookup. */
public class RegularUtilTest {
    @Test
    public void englishWordsPassAndChineseOrDigitsDoNot() {
        assertTrue(RegularUtil.isEnglishWords("Hello, world. How are you?"));
        assertTrue(RegularUtil.isEnglishWords("good，morning。"));
        assertFalse(RegularUtil.isEnglishWords("你好 world"));
        assertFalse(RegularUtil.isEnglishWords("room 101"));
    }
}
