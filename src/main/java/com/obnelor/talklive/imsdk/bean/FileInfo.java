/*
 * Describes one file by numeric id, directory or URL, page count, name and type, filled either all
 * at once or through setters.
 */
package com.obnelor.talklive.imsdk.bean;

public class FileInfo {
    int FileID;
    String FileDir;
    String PageNums;
    String FileName;
    String fileType;

    /**
     * Arguments come in a different order from the fields: fileUrl is stored as FileDir, and
     * pageNums stays a string rather than a number.
     */
    public FileInfo(int fileID, String pageNums, String fileName, String
            fileUrl, String filetype) {
        this.FileID = fileID;
        this.PageNums = pageNums;
        this.FileName = fileName;
        this.FileDir = fileUrl;
        this.fileType = filetype;
    }

    /**
     * Leaves FileID at 0 and every string null until the setters run.
     */
    public FileInfo() {
    }

    public int getFileID() {
        return FileID;
    }

    public String getPageNums() {
        return PageNums;
    }

    public String getFileName() {
        return FileName;
    }

    public String getFileDir() {
        return FileDir;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileID(int fileID) {
        this.FileID = fileID;
    }


    public void setPageNums(String pageNums) {
        this.PageNums = pageNums;
    }

    public void setFileName(String fileName) {
        this.FileName = fileName;
    }


    public void setFileDir(String fileDir) {
        this.FileDir = fileDir;
    }
}
