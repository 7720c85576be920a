/*
 * Pairs a file id with a paint message text, both as strings, and prints them in a readable form
 * for logging.
 */
package com.obnelor.graffitiview.bean;

public class GraffitiPaintmsgBean {
    /**
     * Stored as a String, unlike the int fileid of the whiteboard messages.
     */
    private String fileId;

    private String paintMsg;

    public GraffitiPaintmsgBean() {
    }

    public GraffitiPaintmsgBean(String fileId, String paintMsg) {
        this.fileId = fileId;
        this.paintMsg = paintMsg;
    }

    public String getFileId() {
        return fileId;
    }

    public String getPaintMsg() {
        return paintMsg;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setPaintMsg(String paintMsg) {
        this.paintMsg = paintMsg;
    }

    @Override
    public String toString() {
        // Wraps each value in single quotes, for example fileId "7" and paintMsg "x" give
        // GraffitiPaintmsgBean{fileId='7', paintMsg='x'}; a null prints as 'null'.
        return "GraffitiPaintmsgBean{" +
                "fileId='" + fileId + '\'' +
                ", paintMsg='" + paintMsg + '\'' +
                '}';
    }
}
