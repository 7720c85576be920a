/*
 * Fakes the phone's media store for the picture and video picker, answering its queries from two
 * static paths that each test sets before registering the provider.
 */
package com.ralrano.model.exam;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Arrays;

/** The phone's media store in a test: one camera folder holding one picture and one video (no picture: no folder, only the video). */
public class MediaOfThePhone extends ContentProvider {

    /**
     * Set by the tests before the provider is registered and read on every query.
     */
    static String picture;
    static String video;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The branch is chosen by the URI and the requested columns. Each row has one value per
        // requested column, because MatrixCursor rejects rows of any other length, so the row
        // lengths of 5, 3, 2 and 4 assume the picker's projections.
        MatrixCursor cursor = new MatrixCursor(projection);
        if (uri.toString().contains("/video/")) {
            cursor.addRow(new Object[] {video, 2L, "", 1024L, 5000L});
        } else if (Arrays.asList(projection).contains(MediaStore.Images.Media.ORIENTATION)) {
            cursor.addRow(new Object[] {picture, 1L, 0});
        } else if (projection.length == 2) {
            if (picture != null) {
                cursor.addRow(new Object[] {"Camera", 1});
            }
        } else {
            cursor.addRow(new Object[] {picture, 1L, "", 1024L});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
