package com.obnelor.graffitiview.roomcommand;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key made from the given key text (the first 16 bytes of its SHA-256); the cipher
 * text travels as Base64. Used for encrypted room commands and the upload verification keys.
 */
public class Encryptor {
    public static String encrypt(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyOf(key));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyOf(key));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec keyOf(String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, 0, 16, "AES");
    }
}
