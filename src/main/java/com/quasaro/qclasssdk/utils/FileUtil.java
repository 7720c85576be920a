/*
 * Resolves content and file URIs to filesystem paths by reading the media "_data" column. getPath
 * branches on the URI kind. On API 19+, document URIs are matched by provider authority with the
 * isXxxDocument helpers and rewritten into a query URI and selection for getDataColumn. Other
 * content URIs are queried directly, and file URIs yield their own path. Unresolved cases return
 * null, and getRealPathFromURI is a simpler direct query with the same null-on-miss result.
 */
package com.quasaro.qclasssdk.utils;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FileUtil {
    /**
     * Reads "_data" from the first row of uri; returns null when the query gives no cursor or no
     * rows.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        String[] proj = {"_data"};
        String res = null;
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow("_data");
                res = cursor.getString(column_index);
            }
        } finally {
            // Closed in finally, so the cursor is released even if getColumnIndexOrThrow throws
            // for a missing column.
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Lint's API-level check is silenced because the DocumentsContract calls sit behind the
     * SDK_INT >= 19 test.
     */
    @SuppressLint(value={"NewApi"})
    public static String getPath(Context context, Uri uri) {
        String path = null;
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            String[] split;
            if (FileUtil.isExternalStorageDocument(uri)) {
                // A document id like "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg";
                // only the primary volume is mapped, and other volumes leave path null.
                split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (FileUtil.isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                // The document id must be numeric, or Long.valueOf throws NumberFormatException.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                path = FileUtil.getDataColumn(context, contentUri, null, null);
            } else if (FileUtil.isMediaDocument(uri)) {
                // An id such as "image:42" picks the images table and queries the row whose _id is
                // 42.
                String[] split2 = DocumentsContract.getDocumentId(uri).split(":");
                String type = split2[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                String selection = "_id=?";
                String[] selectionArgs = new String[]{split2[1]};
                path = FileUtil.getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = FileUtil.getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * Shared query helper that returns the first row's "_data", or null when nothing matches; the
     * finally block closes the cursor on every path, including the early return.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = new String[]{"_data"};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow("_data");
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isFileExists(String path) {
        return new java.io.File(path).exists();
    }
}
