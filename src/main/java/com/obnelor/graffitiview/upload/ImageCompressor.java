/*
 * Encodes a bitmap off the UI thread while a modal progress dialog is shown, then hands the
 * encoded bytes to a callback. compress starts a CompressTask. Its onPreExecute opens the dialog,
 * doInBackground calls BitmapEncoder.encode and keeps the resulting stream, and onPostExecute
 * closes the dialog and calls onCompressed on the UI thread.
 */
package com.obnelor.graffitiview.upload;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.obnelor.graffitiview.util.Logger;

import java.io.ByteArrayInputStream;

public class ImageCompressor {
    /**
     * This dialog field is shared by every task of one instance, and each onPreExecute replaces
     * it, so run one task at a time per instance.
     */
    private ProgressDialog progressDialog;

    public interface CompressCallback {
        void onCompressed(ByteArrayInputStream bis);
    }

    class CompressTask extends AsyncTask<Void, Integer, Integer> {
        private Context context;
        private CompressCallback callback;
        private String fileName;
        private Bitmap bitmap;
        private ByteArrayInputStream result;

        CompressTask(Context context, Bitmap bit, String name, CompressCallback calback) {
            this.context = context;
            this.callback = calback;
            this.bitmap = bit;
            this.fileName = name;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                this.result = BitmapEncoder.encode(this.bitmap);
                Logger.errorTagged("压缩图片", this.bitmap.toString());
            } catch (Exception ex) {
                Logger.error(ex.toString());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPreExecute() {
            ImageCompressor.this.progressDialog = ProgressDialog.show(this.context, null, "处理中...");
        }

        @Override
        protected void onPostExecute(Integer result) {
            ImageCompressor.this.progressDialog.dismiss();
            this.callback.onCompressed(this.result);
        }
    }

    public void compress(Context context, Bitmap bitmap, String fileName, CompressCallback callback) {
        new CompressTask(context, bitmap, fileName, callback).execute(new Void[0]);
    }
}
