package com.ralrano.cache;

import android.content.Context;

import com.ralrano.app.MPSApplication;
import com.ralrano.persistence.CacheDBManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lists the screens show last, kept by key so that they show again before the network
 * answers; stored in the app's cache database. A get of a key never stored gives null.
 */
public class ACache {

    private final CacheDBManager mDB;

    private ACache(CacheDBManager db) {
        mDB = db;
    }

    public static ACache get(Context context) {
        return new ACache(MPSApplication.instance().getDBManager());
    }

    public void put(String key, JSONObject value) {
        mDB.put(key, value.toString().getBytes(StandardCharsets.UTF_8));
    }

    public void put(String key, JSONArray value) {
        mDB.put(key, value.toString().getBytes(StandardCharsets.UTF_8));
    }

    public void put(String key, Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            mDB.put(key, bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject getAsJSONObject(String key) {
        try {
            return new JSONObject(getAsString(key));
        } catch (Exception e) {
            return null;
        }
    }

    public JSONArray getAsJSONArray(String key) {
        try {
            return new JSONArray(getAsString(key));
        } catch (Exception e) {
            return null;
        }
    }

    public Object getAsObject(String key) {
        byte[] value = mDB.get(key);
        if (value == null) {
            return null;
        }
        try {
            return new ObjectInputStream(new ByteArrayInputStream(value)).readObject();
        } catch (Exception e) {
            return null;
        }
    }

    private String getAsString(String key) {
        byte[] value = mDB.get(key);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }
}
