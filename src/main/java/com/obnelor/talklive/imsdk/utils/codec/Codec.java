package com.obnelor.talklive.imsdk.utils.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes lines of the IM log (Base64), so that messages are not kept in clear.
 */
public class Codec {
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
