package com.obnelor.talklive.easylive.util.codec;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the room commands: Base64 of AES (ECB, PKCS5 padding) under the first 16 bytes of the
 * key's SHA-256.
 */
public class KeyedCipher {
    public static String decrypt(String data, String key) throws Exception {
        byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
    }
}
