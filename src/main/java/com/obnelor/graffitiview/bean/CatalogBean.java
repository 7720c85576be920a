/*
 * Describes one document shown on the whiteboard: its name, directory, page count, current page,
 * current action, file id, type and a map of graffiti pages keyed by string. Two constructors fill
 * the common fields, and the rest are set afterwards through setters.
 */
package com.obnelor.graffitiview.bean;

import java.util.Map;

public class CatalogBean {
    private String fileName;
    private String fileDir;
    /**
     * Page count kept as a String, so int sources such as OpenWebCommandBean's pagenum need
     * converting, for example with String.valueOf.
     */
    private String pageNums;
    private int currentpage;
    private int fileId;
    private String fileType;
    private int currentaction;
    /**
     * Null until setGraffitoMap is called; none of the constructors create it.
     */
    private Map<String, GraffitiPathPage> graffitoMap;

    public CatalogBean() {
    }

    /**
     * Leaves currentaction at 0 and fileType and graffitoMap null.
     */
    public CatalogBean(String fileName, String fileDir, String pageNums, int currentpage, int fileId) {
        this.fileName = fileName;
        this.fileDir = fileDir;
        this.pageNums = pageNums;
        this.currentpage = currentpage;
        this.fileId = fileId;
    }

    /**
     * currentaction comes before fileId, and both are int, so swapping the two arguments still
     * compiles and silently stores each in the other's field.
     */
    public CatalogBean(String fileName, String fileDir, String pageNums, int currentpage,int currentaction, int fileId) {
        this.fileName = fileName;
        this.fileDir = fileDir;
        this.pageNums = pageNums;
        this.currentpage = currentpage;
        this.currentaction = currentaction;
        this.fileId = fileId;
    }

    public int getCurrentaction() {
        return currentaction;
    }

    public int getCurrentpage() {
        return currentpage;
    }

    public String getFileDir() {
        return fileDir;
    }

    public int getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }

    /**
     * Returns the stored map itself rather than a copy, so edits through it change this bean's
     * state.
     */
    public Map<String, GraffitiPathPage> getGraffitoMap() {
        return graffitoMap;
    }

    public String getPageNums() {
        return pageNums;
    }

    public void setCurrentaction(int currentaction) {
        this.currentaction = currentaction;
    }

    public void setCurrentpage(int currentpage) {
        this.currentpage = currentpage;
    }

    public void setFileDir(String fileDir) {
        this.fileDir = fileDir;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setGraffitoMap(Map<String, GraffitiPathPage> graffitoMap) {
        this.graffitoMap = graffitoMap;
    }

    public void setPageNums(String pageNums) {
        this.pageNums = pageNums;
    }
}
