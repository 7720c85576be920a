/*
 * Holds the reported state of one document as a mutable bean: its id, parse status, directory,
 * page count, type, name, a success flag and a code. Each field keeps its Java default until a
 * setter fills it: null for strings, 0 for PageNums and false for Result. Nothing here checks or
 * links the values.
 */
package com.quasaro.qclasssdk.bean;

public class CheckFileStateResultBean {
    /***
     * 文档id
     */
    private String FileID;
    /**
     * 文档解析状态
     */
    private String FileStatus;
    /***
     * 文件目录
     */
    private String FileDir;
    /***
     * 默认为0
     */
    private int PageNums;
    /**
     * 文件类型
     */
    private String FileType;
    /**
     * 是否成功
     */
    private boolean Result;
    /**
     * 文件名
     */
    private String FileName;
    private String code;

    public String getFileID() {
        return FileID;
    }

    /**
     * The parameter names differ from the capitalized fields only in the case of the first letter,
     * so the bare assignment reaches the field without needing this.
     */
    public void setFileID(String fileID) {
        FileID = fileID;
    }

    public String getFileStatus() {
        return FileStatus;
    }

    public void setFileStatus(String fileStatus) {
        FileStatus = fileStatus;
    }

    public String getFileDir() {
        return FileDir;
    }

    public void setFileDir(String fileDir) {
        FileDir = fileDir;
    }

    public int getPageNums() {
        return PageNums;
    }

    public void setPageNums(int pageNums) {
        PageNums = pageNums;
    }

    public String getFileType() {
        return FileType;
    }

    public void setFileType(String fileType) {
        FileType = fileType;
    }

    /**
     * The boolean getter uses the is prefix, so bean tools see this property as result and find no
     * getResult.
     */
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
