/*
 * Encrypts a random 20000-byte file with GKEncyptUtils and checks the encrypted file's name and
 * content and that the plain file is gone. It then decrypts the result back to the original name
 * and compares the bytes. Both calls report through the listener, so await polls the main looper
 * until onCompleted fills the shared completed field.
 */
package ralrano.core.conceal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The PDF cache as PDFOpenHelper and MPSPDFPager use it: encrypt after download, decrypt to open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GKEncyptUtilsTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Set by onCompleted and cleared by await, so each await sees only the file of the call it
     * follows.
     */
    private File completed;

    private final GKEncyptUtils.GKEncryptListener listener = new GKEncyptUtils.GKEncryptListener() {
        public void onStart(File file) { }
        public void onCompleted(File file) { completed = file; }
        // Any reported error becomes an AssertionError carrying the reported text.
        public void onError(String error) { throw new AssertionError(error); }
    };

    /**
     * Polls every 10 ms for up to 5 s, idling the main looper each time so callbacks posted there
     * can run. On timeout it returns null, and the file assertions that follow then fail.
     */
    private File await() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (completed == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        File f = completed;
        completed = null;
        return f;
    }

    @Test
    public void downloadedPdfIsKeptEncryptedAndDecryptsToTheSameBytes() throws Exception {
        byte[] pdf = new byte[20000];
        // A fixed seed gives the same bytes on every run.
        new Random(1).nextBytes(pdf);
        File download = new File(dir.getRoot(), "42.pdf");
        Files.write(download.toPath(), pdf);

        GKEncyptUtils.encypt(download, listener);
        File cipher = await();
        // The encrypted file sits beside the download, named with a fixed prefix before the
        // original name.
        assertEquals(new File(dir.getRoot(), "gikooer-encrypt-42.pdf"), cipher);
        assertFalse(download.exists());
        // Starting at offset 16, a stretch as long as the input must differ from the plaintext, so
        // the body is not a plain copy.
        assertFalse(java.util.Arrays.equals(pdf,
                java.util.Arrays.copyOfRange(Files.readAllBytes(cipher.toPath()), 16, 16 + pdf.length)));

        GKEncyptUtils.decrypt(cipher, listener);
        File clear = await();
        // Decryption writes back to the original path and name.
        assertEquals(download, clear);
        assertArrayEquals(pdf, Files.readAllBytes(clear.toPath()));
        // The encrypted copy is kept after decryption, unlike the download, which encryption
        // removed.
        assertTrue(cipher.exists());
    }
}
