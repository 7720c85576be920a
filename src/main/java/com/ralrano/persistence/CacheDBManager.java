/*
 * Keeps one SQLiteOpenHelper for cache.db at schema version 1; its onCreate and onUpgrade do
 * nothing, so the database starts without tables.
 */
package com.ralrano.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's cache database (cache.db), which MPSApplication opens at start. One manager per
 * Application.
 */
public class CacheDBManager {

    private static CacheDBManager instance;

    private final Context mContext;
    private final SQLiteOpenHelper mHelper;

    private CacheDBManager(Context context) {
        mContext = context;
        mHelper = new SQLiteOpenHelper(context, "cache.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized CacheDBManager getInstance(Context context) {
        // A different Context replaces the held manager and its helper; the same Context gets the
        // existing manager back.
        if (instance == null || instance.mContext != context) {
            instance = new CacheDBManager(context);
        }
        return instance;
    }

    public void open() {
        // Creates the file if absent and opens it for writing; the returned database is not kept.
        mHelper.getWritableDatabase();
    }
}
