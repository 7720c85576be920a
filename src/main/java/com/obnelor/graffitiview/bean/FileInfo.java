package com.obnelor.graffitiview.bean;

/**
 * A file of the room voucher ("FileInfo" / "HtmlFileInfo" entries), keys as in the voucher.
 */
public class FileInfo {
    private String FileID;
    private String FileName;
    private String FileDir;
    private String PageNums;

    public String getFileID() {
        return FileID;
    }

    public String getFileName() {
        return FileName;
    }

    public String getFileDir() {
        return FileDir;
    }

    public String getPageNums() {
        return PageNums;
    }
}
