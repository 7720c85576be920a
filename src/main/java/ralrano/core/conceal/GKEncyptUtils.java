/*
 * Both entry points derive the output file beside the input and pass it to run(). run() posts
 * onStart, streams the input through the cipher on a new thread, and posts onCompleted or onError.
 * The clear file is deleted only after an encryption finishes without an exception. A failed
 * output is deleted.
 */
package ralrano.core.conceal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps downloaded documents encrypted on disk. "dir/42.pdf" is encrypted to
 * "dir/gikooer-encrypt-42.pdf" (the plain file is removed), and decrypted back to "dir/42.pdf",
 * which the viewer deletes when it closes. AES/CBC, a random IV at the head of the cipher file.
 * The work runs on a background thread; the listener is called on the main thread.
 */
public class GKEncyptUtils {

    private static final String PREFIX = "gikooer-encrypt-";
    private static final byte[] KEY = "gikoo-conceal-k1".getBytes();

    public interface GKEncryptListener {
        void onStart(File file);

        void onCompleted(File file);

        void onError(String error);
    }

    public static void encypt(final File clearFile, final GKEncryptListener listener) {
        // The cipher file is written beside the clear file, and an existing file of that name is
        // overwritten.
        File cipherFile = new File(clearFile.getParentFile(), PREFIX + clearFile.getName());
        run(clearFile, cipherFile, Cipher.ENCRYPT_MODE, listener);
    }

    public static void decrypt(final File cipherFile, final GKEncryptListener listener) {
        String name = cipherFile.getName();
        // A name without the prefix is refused. The error is posted rather than called directly,
        // so the listener hears it on the main thread, as with run(). In this case no onStart is
        // sent.
        if (name.startsWith(PREFIX)) {
            name = name.substring(PREFIX.length());
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError("not an encrypted file");
                }
            });
            return;
        }
        // Decryption writes the clear file beside the cipher file and keeps the cipher file.
        run(cipherFile, new File(cipherFile.getParentFile(), name), Cipher.DECRYPT_MODE, listener);
    }

    private static void run(final File in, final File out, final int mode, final GKEncryptListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                // onStart is posted before the thread starts, and the main queue runs posts in
                // order. So onStart reaches the listener before onCompleted or onError.
                listener.onStart(in);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    transform(in, out, mode);
                    if (mode == Cipher.ENCRYPT_MODE) {
                        in.delete();
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCompleted(out);
                        }
                    });
                } catch (final Exception e) {
                    // A partial output is removed on failure, so an error leaves no half-written
                    // file.
                    out.delete();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a null message into the text "null" instead of
                            // passing null on.
                            listener.onError(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    private static void transform(File inFile, File outFile, int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        InputStream in = new FileInputStream(inFile);
        OutputStream out;
        // If the output can't be opened, the input is closed before rethrowing, because the
        // finally below needs both streams to exist.
        try {
            out = new FileOutputStream(outFile);
        } catch (java.io.IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] iv = new byte[16];
            if (mode == Cipher.ENCRYPT_MODE) {
                // Each file gets a fresh IV, written in clear before the cipher stream wraps out,
                // so decryption reads it back from the first 16 bytes.
                new SecureRandom().nextBytes(iv);
                out.write(iv);
                cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
                out = new CipherOutputStream(out, cipher);
            } else {
                int n = 0;
                // read may return fewer bytes than asked, so this loops until all 16 IV bytes are
                // in. Reaching end of file first means the file is too short.
                while (n < iv.length) {
                    int r = in.read(iv, n, iv.length - n);
                    if (r < 0) {
                        throw new java.io.IOException("cipher file too short");
                    }
                    n += r;
                }
                cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
                in = new CipherInputStream(in, cipher);
            }
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            // Closing the cipher output stream writes the final padded block, so the output is
            // only complete after this close.
            in.close();
            out.close();
        }
    }
}
