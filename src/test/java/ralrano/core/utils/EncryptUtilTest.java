/*
 * Checks EncryptUtil against the JDK's own cipher. buildECBString must return Base64 AES/ECB/PKCS5
 * text that decrypts with the key's first 16 UTF-8 bytes, and decryptVideo must restore a file
 * that encryptVideo changed in place.
 */
package ralrano.core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class EncryptUtilTest {

    /** What the login sends decrypts, with the key the code gives, back to the password. */
    @Test
    public void loginPasswordIsAesEcbUnderTheGivenKey() throws Exception {
        String key = "zhang" + "YOUR_KEY_SUFFIX";
        String sent = EncryptUtil.buildECBString(key, "密码pass1");
        // Equal output for equal input shows that no random IV or salt is mixed in, as ECB mode
        // implies.
        assertEquals(sent, EncryptUtil.buildECBString(key, "密码pass1"));

        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Arrays.copyOf cuts the key bytes to 16, or pads them to 16, the AES-128 key length, so
        // the test expects EncryptUtil to derive its key the same way.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES"));
        assertEquals("密码pass1", new String(cipher.doFinal(Base64.getDecoder().decode(sent)), "UTF-8"));
    }

    @Test
    public void decryptVideoUndoesEncryptVideo() throws Exception {
        byte[] video = new byte[3000];
        for (int i = 0; i < video.length; i++) {
            // The cast wraps i to one byte, giving a known repeating pattern to compare against.
            video[i] = (byte) i;
        }
        File file = File.createTempFile("video", ".mp4");
        file.deleteOnExit();
        Files.write(file.toPath(), video);

        // Both calls rewrite the file at the given path in place, and each is checked by reading
        // the file back.
        EncryptUtil.encryptVideo(file.getPath());
        assertFalse(Arrays.equals(video, Files.readAllBytes(file.toPath())));
        EncryptUtil.decryptVideo(file.getPath());
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
    }
}
