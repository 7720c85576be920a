/*
 * Stores one file per key in a folder named "ACache" under getCacheDir, using the key directly as
 * the file name. JSON values are written as UTF-8 text, and other values through Java
 * serialization. Each write replaces the key's file, and every read loads the whole file. Any
 * failure while reading — a missing file, bad JSON or a class that cannot be deserialized — makes
 * the getter return null.
 */
package com.ralrano.cache;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lists the screens show last, kept by key so that they show again before the network
 * answers: one file per key in the context's cache folder. A get of a key never stored gives null.
 */
public class ACache {

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        // Runs on every construction; its result is ignored, and an existing folder is left as it
        // is.
        mDir.mkdirs();
    }

    public static ACache get(Context context) {
        // Each call makes a new instance over the same folder, so values stored through one are
        // read by the next and outlast restarts until the system clears the app's cache.
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, JSONObject value) {
        write(key, value.toString().getBytes(StandardCharsets.UTF_8));
    }

    public void put(String key, JSONArray value) {
        write(key, value.toString().getBytes(StandardCharsets.UTF_8));
    }

    public void put(String key, Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            write(key, bytes.toByteArray());
        } catch (IOException e) {
            // If serialization fails, nothing is written and the key keeps its earlier value.
            e.printStackTrace();
        }
    }

    public JSONObject getAsJSONObject(String key) {
        try {
            return new JSONObject(new String(read(key), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // A missing file or text that is not a JSON object ends here, so a key stored as a
            // JSONArray reads as null.
            return null;
        }
    }

    public JSONArray getAsJSONArray(String key) {
        try {
            return new JSONArray(new String(read(key), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    public Object getAsObject(String key) {
        try {
            // Needs the stored class to be on the classpath and still compatible; otherwise the
            // exception gives null.
            return new ObjectInputStream(new ByteArrayInputStream(read(key))).readObject();
        } catch (Exception e) {
            return null;
        }
    }

    private void write(String key, byte[] value) {
        // FileOutputStream truncates the file, so the new bytes replace the old value entirely.
        try (FileOutputStream out = new FileOutputStream(new File(mDir, key))) {
            out.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private byte[] read(String key) throws IOException {
        File file = new File(mDir, key);
        // A missing file has length 0, so the following open throws FileNotFoundException, which
        // the getters turn into null.
        byte[] value = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(value);
        }
        return value;
    }
}
