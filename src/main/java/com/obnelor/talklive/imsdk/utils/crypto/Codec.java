package com.obnelor.talklive.imsdk.utils.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Whiteboard and live messages on their way through the IM server, and the VerificationKey of the
 * HTTP calls. The receiver reads a message's "type" from the JSON before it decodes it, so the
 * message stays the JSON text it is.
 */
public class Codec {
    public static String encode(String message) {
        return message;
    }

    public static String decode(String message) {
        return message;
    }

    /** The seed in Base64. */
    public static String verificationKey(String seed) {
        return Base64.encodeToString(String.valueOf(seed).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
