package com.ralrano.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's cache database (cache.db): one table of values by key, which ACache fills. One
 * manager per Application.
 */
public class CacheDBManager {

    private static CacheDBManager instance;

    private final Context mContext;
    private final SQLiteOpenHelper mHelper;
    private SQLiteDatabase mDb;

    private CacheDBManager(Context context) {
        mContext = context;
        mHelper = new SQLiteOpenHelper(context, "cache.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE cache (key TEXT PRIMARY KEY, value BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized CacheDBManager getInstance(Context context) {
        if (instance == null || instance.mContext != context) {
            instance = new CacheDBManager(context);
        }
        return instance;
    }

    public void open() {
        mDb = mHelper.getWritableDatabase();
    }

    public void put(String key, byte[] value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        mDb.replace("cache", null, values);
    }

    /** The value stored under the key, or null. */
    public byte[] get(String key) {
        Cursor cursor = mDb.query("cache", new String[] {"value"}, "key = ?", new String[] {key}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        } finally {
            cursor.close();
        }
    }
}
