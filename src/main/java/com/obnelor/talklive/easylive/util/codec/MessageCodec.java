package com.obnelor.talklive.easylive.util.codec;

import com.google.gson.Gson;
import com.obnelor.talklive.easylive.bean.MessageBean;

import java.security.MessageDigest;

/**
 * Live messages to and from their wire text, and the verification key of the live servers' calls.
 * The IM layer routes a message by its readable "type", so the text is the message's JSON.
 */
public class MessageCodec {
    public static String encode(MessageBean bean) {
        return new Gson().toJson(bean);
    }

    public static String decode(String json) {
        return json;
    }

    /** SHA-1 (hex) of the seed with the verification secret. */
    public static String getVerificationKey(String seed) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((seed + "YOUR_VERIFICATION_SECRET").getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
