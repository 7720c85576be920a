/*
 * Records one document's numeric id, page count, name and directory, all set together by the
 * constructor. The fields have package access, so other classes in this package can read and write
 * them directly as well as through the getters and setters.
 */
package com.quasaro.qclasssdk.bean;

public class FileInfo {
    /**
     * --- 文档id
     */
    int FileID;
    /**
     * --- 总页数
     */
    String PageNums;
    /**
     * --- 文件名
     */
    String FileName;
    /**
     * --- 文件目录
     */
    String FileDir;


    /**
     * PageNums is kept as a String here, while the file-state bean stores the page count as an
     * int.
     */
    public FileInfo(int fileID, String pageNums, String fileName, String fileDir) {
        FileID = fileID;
        PageNums = pageNums;
        FileName = fileName;
        FileDir = fileDir;
    }

    public int getFileID() {
        return FileID;
    }

    public void setFileID(int fileID) {
        FileID = fileID;
    }

    public String getPageNums() {
        return PageNums;
    }

    public void setPageNums(String pageNums) {
        PageNums = pageNums;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getFileDir() {
        return FileDir;
    }

    public void setFileDir(String fileDir) {
        FileDir = fileDir;
    }
}
