/*
 * Compresses a bitmap, writes it to a file and posts that file to the upload endpoint, reporting
 * the outcome through a Handler. saveAndUpload chains ImageCompressor, ImageWriter and uploadFile.
 * uploadFile sends a multipart POST carrying the user id, the file name and a key encrypted from
 * the last room id and the device id. On success, message 10010 carries the server response in
 * obj; during transfer, 10011 carries a percentage in arg1; on failure, 10012 is sent. The
 * handler's handleMessage is called directly, so it runs on the thread delivering the HTTP
 * callback rather than being queued on the handler's looper.
 */
package com.obnelor.graffitiview.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnelor.graffitiview.graffitiViewDraw.ServerUrls;
import com.obnelor.graffitiview.roomcommand.Encryptor;
import com.obnelor.graffitiview.util.DeviceInfo;
import com.obnelor.graffitiview.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;

public class ImageUploader {
    Handler handler;
    /**
     * Path returned by ImageWriter, overwritten on each compression.
     */
    String uploadedPath;

    public ImageUploader(Handler handler) {
        this.handler = handler;
    }

    public void saveAndUpload(final Context context, Bitmap bitmap, final String fileName, final int userId) {
        // A null bitmap does nothing and sends no handler message.
        if (bitmap != null) {
            new ImageCompressor().compress(context, bitmap, fileName, new ImageCompressor.CompressCallback() {
                @Override
                public void onCompressed(ByteArrayInputStream stream) {
                    // A null stream ends the chain silently.
                    if (null != stream) {
                        uploadedPath = ImageWriter.write(stream, fileName, context);
                        // An empty path or file name shows a toast and returns without any handler
                        // message.
                        if (TextUtils.isEmpty(uploadedPath) || TextUtils.isEmpty(fileName)) {
                            Toast.makeText(context, "图片上传失败，未取得SD权限！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        uploadFile(uploadedPath, fileName, userId + "");
                    }
                }
            });
        }
    }

    public void uploadFile(String uploadedPath, String fileName, String userId) {
        Logger.errorTagged("上传","文件地址："+uploadedPath);
        Logger.errorTagged("上传","文件名："+fileName);
        String version = DeviceInfo.getDeviceId();
        // The plaintext is the room id and the device id joined by "+"; the local variable named
        // version holds the device id.
        String verificationKey = Encryptor.encrypt(ServerUrls.lastRoomId + "+" + version, "YOUR_VERIFICATION_SECRET");
        Log.e("MECHANISM_ID", ServerUrls.lastRoomId);
        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
        params.addBodyParameter("Version", "2.2");
        params.addBodyParameter("UA", "Android");
        params.addBodyParameter("UserID", userId);
        params.addBodyParameter("FileName", fileName);
        params.addBodyParameter("VerificationKey", verificationKey);
        // The file is sent as the "imageFile" part with content type image/jpg.
        params.addBodyParameter("imageFile", new File(uploadedPath), "image/jpg");

        HttpUtils httpUtils = new HttpUtils();
        // Timeout of 50000 ms, i.e. 50 seconds.
        httpUtils.configTimeout(50000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, ServerUrls.getFileUploadUrl(), params, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                Logger.errorTagged("上传","上传成功 s = "+responseInfo.result);
                Message message = new Message();
                message.obj = responseInfo.result;
                message.what = 10010;
                handler.handleMessage(message);
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                Logger.errorTagged("上传","上传失败 "+msg);
                Message message = new Message();
                message.what = 10012;
                handler.handleMessage(message);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // The multiplication is done in long before dividing, to avoid int overflow. For
                // example, 250 of 1000 bytes gives 100 * 250 / 1000 = 25.
                int pos = (int) (100L * current / total);
                Message message = new Message();
                message.arg1 = pos;
                message.what = 10011;
                handler.handleMessage(message);
            }
        });
    }
}
