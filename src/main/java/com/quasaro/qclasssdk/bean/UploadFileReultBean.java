/*
 * Describes the outcome of one file upload: a success flag, the document id, an extension id, the
 * server directory, the document name and a code. It can be created empty and filled by setters,
 * or all at once by the six-argument constructor.
 */
package com.quasaro.qclasssdk.bean;

public class UploadFileReultBean {
    /**
     * --是否成功
     */
    private boolean Result;
    /**
     * --文档id
     */
    private String FileID;
    /**
     * --文件扩展id
     */
    private String FileExID;

    /**
     * --服务器文件目录
     */
    private String FileDir;
    /***
     * 文档名称
     */
    private String FileName;

    private String code;

    public UploadFileReultBean() {
    }

    /**
     * The parameter order is result, name, id, extension id, directory, code, which differs from
     * the order the fields are declared in. The String arguments sit in a row and can be swapped
     * without a compile error.
     */
    public UploadFileReultBean(boolean result, String fileName, String fileID, String fileExID, String fileDir, String code) {
        Result = result;
        FileName = fileName;
        FileID = fileID;
        FileExID = fileExID;
        FileDir = fileDir;
        this.code = code;
    }

    public boolean isResult() {
        return Result;
    }

    public void setResult(boolean result) {
        Result = result;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getFileID() {
        return FileID;
    }

    public void setFileID(String fileID) {
        FileID = fileID;
    }

    public String getFileExID() {
        return FileExID;
    }

    public void setFileExID(String fileExID) {
        FileExID = fileExID;
    }

    public String getFileDir() {
        return FileDir;
    }

    public void setFileDir(String fileDir) {
        FileDir = fileDir;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
