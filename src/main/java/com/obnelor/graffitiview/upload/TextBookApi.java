/*
 * Wraps the course-file server calls: upload with a hash, attach a stored file to a room, poll a
 * file's conversion state, check whether a file's hash is already known, and a plain file upload.
 * Each method builds xUtils form parameters, posts them asynchronously with a 50000 ms timeout and
 * returns at once. Later it relays the raw response string, or the error's message, to its
 * listener. Three of the five calls carry a VerificationKey built from ServerUrls.lastRoomId and
 * the device info, so lastRoomId must be set before they run. digestFile supplies the SHA1 hex
 * used by the upload and the hash check.
 */
package com.obnelor.graffitiview.upload;

import com.obnelor.graffitiview.graffitiHandleInterface.OnAttachTextBookListener;
import com.obnelor.graffitiview.graffitiHandleInterface.OnCheckFileHashListener;
import com.obnelor.graffitiview.graffitiHandleInterface.OnGetTextBookStateListener;
import com.obnelor.graffitiview.graffitiHandleInterface.OnUpLoadTextBookListener;
import com.obnelor.graffitiview.graffitiViewDraw.ServerUrls;
import com.obnelor.graffitiview.util.DeviceInfo;
import com.obnelor.graffitiview.util.Logger;
import com.obnelor.graffitiview.roomcommand.Encryptor;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * 课件相关api
 */

public class TextBookApi {

    /**
     * Uploads a file with its SHA1 hash and returns before the request finishes. The server hands
     * out the file's ids (FileID, FileExID) in the reply passed to uploadSuccess.
     */
    public static void uploadTextBook(String filePath, String fileName, String userid, String roomid, String convertType, final OnUpLoadTextBookListener listener) {
        // The key follows the static ServerUrls.lastRoomId, not the roomid argument, which is sent
        // separately as RoomID.
        String deviceInfo = DeviceInfo.getDeviceInfo();
        String key = "YOUR_VERIFICATION_SECRET";
        String secret = ServerUrls.lastRoomId + "+" + deviceInfo;
        String VerificationKey = Encryptor.encrypt(secret, key);
        Logger.errorTagged("MECHANISM_ID", ServerUrls.lastRoomId);
        String fileHash = "";
        // A hashing failure here only prints the stack trace; the request is still sent, with
        // FileHash keeping its initial value.
        try {
            fileHash = digestFile(filePath, "SHA1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.errorTagged("uploadTextBook", userid + "||" + roomid + "||" + fileHash);
        RequestParams params = new RequestParams();
        params.addBodyParameter("Version", "2.2");
        params.addBodyParameter("UA", "Android");
        params.addBodyParameter("UserID", userid);
        params.addBodyParameter("RoomID", roomid);
        params.addBodyParameter("FileName", fileName);
        params.addBodyParameter("FileHash", fileHash);
        params.addBodyParameter("ConvertType", convertType);
        params.addBodyParameter("VerificationKey", VerificationKey);
        // The file is attached by path and read by xUtils when the request is sent, separately
        // from the earlier read done for the hash.
        params.addBodyParameter("file", new File(filePath));
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configTimeout(50000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, ServerUrls.getUploadUrl(), params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // The percentage is computed in long before the cast: 500 of 2000 bytes gives
                // 50000 / 2000 = 25. A total of 0 would make the division throw
                // ArithmeticException.
                int currentLevel = (int) ((100 * current) / total);
                listener.uploadProgress(currentLevel);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String s = responseInfo.result;
                Logger.errorTagged("上传", "上传成功 s = " + s);
                listener.uploadSuccess(s);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Only the exception's message reaches the listener; the msg argument is dropped.
                listener.uploadFailed(error.getMessage());
            }
        });
    }

    /**
     * Streams the file through MessageDigest in 1024-byte chunks, feeding only the i bytes
     * actually read so a short last chunk adds no stale bytes. It returns the digest as lowercase
     * hex. algO must be an algorithm name MessageDigest knows, such as SHA1; otherwise
     * NoSuchAlgorithmException propagates.
     */
    private static String digestFile(String f, String algO) throws IOException, NoSuchAlgorithmException {
        FileInputStream in = new FileInputStream(new File(f));
        byte[] buffer = new byte[1024];
        MessageDigest msgDigest = MessageDigest.getInstance(algO);
        while (true) {
            int i = in.read(buffer);
            if (i == -1) {
                break;
            }
            msgDigest.update(buffer, 0, i);
        }
        in.close();
        // 转为两位小写十六进制
        String messageDigest = "";
        for (byte b : msgDigest.digest()) {
            // Adding 256 to the unsigned byte forces three hex digits, so substring(1) keeps
            // exactly two. Byte -1 gives 255+256=511, hex 1ff, kept as ff; byte 10 gives 266, hex
            // 10a, kept as 0a. A 20-byte SHA1 digest therefore yields 40 characters.
            messageDigest = messageDigest + Integer.toString((b & 255) + 256, 16).substring(1);
        }
        return messageDigest;
    }

    /**
     * 从附件中选择课件
     *
     * @param FileId            文件ID
     * @param RoomId            房间ID
     * @param CertificateId     存储空间ID
     * @param Key               存储空间密钥
     * @param attachTextBookListener 挂载课件回调
     */
    public static void attachTextBook(int FileId, int RoomId, String CertificateId, String Key,  final OnAttachTextBookListener attachTextBookListener) {

        // Posts to the same upload address as uploadTextBook, but sends storage credentials
        // instead of Version, UA and VerificationKey fields, with both ids as decimal text.
        RequestParams params = new RequestParams();
        params.addBodyParameter("CertificateID", CertificateId);
        params.addBodyParameter("RoomID", String.valueOf(RoomId));
        params.addBodyParameter("FileID", String.valueOf(FileId));
        params.addBodyParameter("Key", Key);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configTimeout(50000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, ServerUrls.getUploadUrl(), params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String s = responseInfo.result;
                attachTextBookListener.attachSuccess(s);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                attachTextBookListener.attachFailed(error.getMessage());
            }
        });
    }


    /**
     * 获取课件状态
     *
     * @param FileID          文件ID
     * @param convertType     转换类型
     * @param getStateSuccess 获取上传状态回调
     */
    public static void getTextBookState(int FileID, String convertType, final OnGetTextBookStateListener getStateSuccess) {
        // VerificationKey is built the same way as in uploadTextBook. The file is identified only
        // by FileID and ConvertType, and the reply reaches getStateSuccess unparsed.
        String deviceInfo = DeviceInfo.getDeviceInfo();
        String key = "YOUR_VERIFICATION_SECRET";
        String secret = ServerUrls.lastRoomId + "+" + deviceInfo;
        String VerificationKey = Encryptor.encrypt(secret, key);
        Logger.errorTagged("MECHANISM_ID", ServerUrls.lastRoomId);

        RequestParams params = new RequestParams();
        params.addBodyParameter("Version", "2.2");
        params.addBodyParameter("UA", "Android");
        params.addBodyParameter("FileID", String.valueOf(FileID));
        params.addBodyParameter("ConvertType", convertType);
        params.addBodyParameter("VerificationKey", VerificationKey);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configTimeout(50000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, ServerUrls.getFileStatusUrl(), params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String s = responseInfo.result;
                getStateSuccess.getStateSuccess(s);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                getStateSuccess.getStateFailed(error.getMessage());
            }
        });
    }


    public static void checkFileHash(String filePath, final OnCheckFileHashListener listener) {
        String deviceInfo = DeviceInfo.getDeviceInfo();
        String key = "YOUR_VERIFICATION_SECRET";
        String secret = ServerUrls.lastRoomId + "+" + deviceInfo;
        String VerificationKey = Encryptor.encrypt(secret, key);
        Logger.errorTagged("MECHANISM_ID", ServerUrls.lastRoomId);
        String fileHash = "";
        // Unlike uploadTextBook, a hashing failure here is reported through checkFailed, and the
        // method returns before any request is built.
        try {
            fileHash = digestFile(filePath, "SHA1");
        } catch (Exception e) {
            e.printStackTrace();
            listener.checkFailed(e.getMessage());
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("Version", "2.2");
        params.addBodyParameter("UA", "Android");
        params.addBodyParameter("FileHash", fileHash);
        params.addBodyParameter("VerificationKey", VerificationKey);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configTimeout(50000L);
        httpUtils.send(HttpRequest.HttpMethod.POST, ServerUrls.getUploadedCheckUrl(), params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String s = responseInfo.result;
                listener.checkSuccess(s);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                listener.checkFailed(error.getMessage());
            }
        });
    }


    public static void uploadFile(String filePath, String fileName, String CertificateID, String Key, final OnUpLoadTextBookListener listener) {
        // Math.abs keeps the random id non-negative except for Integer.MIN_VALUE, which Math.abs
        // returns unchanged, so that single draw gives a negative FileID.
        int FileId = Math.abs(new Random().nextInt());
        RequestParams params = new RequestParams();
        params.addBodyParameter("CertificateID", CertificateID);
        params.addBodyParameter("FileID", FileId + "");
        params.addBodyParameter("FileName", fileName);
        params.addBodyParameter("Key", Key);
        params.addBodyParameter("file", new File(filePath));
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configTimeout(50000L);
        // Unlike the other calls, the address here is a fixed string rather than a ServerUrls
        // getter, and no VerificationKey is sent.
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/file/upload", params, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Same long-based percentage as in uploadTextBook, with the same division by
                // total.
                int currentLevel = (int) ((100 * current) / total);
                listener.uploadProgress(currentLevel);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String s = responseInfo.result;
                Logger.errorTagged("上传", "上传成功 s = " + s);
                listener.uploadSuccess(s);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                listener.uploadFailed(error.getMessage());
            }
        });
    }
}
