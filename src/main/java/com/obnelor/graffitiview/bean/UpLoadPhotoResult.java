package com.obnelor.graffitiview.bean;

/**
 * The reply of the photo upload.
 */
public class UpLoadPhotoResult {
    private boolean Result;
    private String FileID;
    private String FileName;
    private String FileDir;

    public boolean isResult() {
        return Result;
    }

    public String getFileID() {
        return FileID;
    }

    public String getFileName() {
        return FileName;
    }

    public String getFileDir() {
        return FileDir;
    }
}
