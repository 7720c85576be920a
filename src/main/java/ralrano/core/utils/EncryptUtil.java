package ralrano.core.utils;

import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password encryption for the login and password change, MD5 names for uploads, and the
 * in-place scrambling of downloaded videos.
 */
public class EncryptUtil {

    /** Bytes at the head of a video file that encryptVideo/decryptVideo scramble. */
    private static final int VIDEO_HEAD = 1024;

    /**
     * AES/ECB/PKCS5Padding of the UTF-8 text, Base64 without line breaks. The key is the UTF-8
     * bytes of the given string, cut or zero-padded to 16 bytes (AES-128).
     */
    public static String buildECBString(String key, String text) {
        try {
            byte[] k = Arrays.copyOf(key.getBytes("UTF-8"), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String getMD5String(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Scrambles the head of the file in place, so a player can't read it; false if that fails. */
    public static boolean encryptVideo(String path) {
        return flipHead(path);
    }

    /** Undoes encryptVideo; false if that fails. */
    public static boolean decryptVideo(String path) {
        return flipHead(path);
    }

    private static boolean flipHead(String path) {
        try {
            RandomAccessFile file = new RandomAccessFile(path, "rw");
            try {
                byte[] head = new byte[(int) Math.min(VIDEO_HEAD, file.length())];
                file.readFully(head);
                for (int i = 0; i < head.length; i++) {
                    head[i] = (byte) ~head[i];
                }
                file.seek(0);
                file.write(head);
            } finally {
                file.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
