package com.obnelor.graffitiview.bean;

/**
 * The reply of the photo upload: its Result and the new file (FileID, FileName, FileDir).
 */
public class UpLoadPhotoResult extends FileInfo {
    private boolean Result;

    public boolean isResult() {
        return Result;
    }
}
