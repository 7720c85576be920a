package com.ralrano.modules;

/** An image picked for a question or answer: its local file, its uploaded URL, and whether the file is a thumbnail made for it (1). */
public class LocalImageSelectEntity {
    private String localImageUrl;
    private String remoteImageUrl;
    private int isThumbnail;

    public String getLocalImageUrl() {
        return localImageUrl;
    }

    public void setLocalImageUrl(String localImageUrl) {
        this.localImageUrl = localImageUrl;
    }

    public String getRemoteImageUrl() {
        return remoteImageUrl;
    }

    public void setRemoteImageUrl(String remoteImageUrl) {
        this.remoteImageUrl = remoteImageUrl;
    }

    public int getIsThumbnail() {
        return isThumbnail;
    }

    public void setIsThumbnail(int isThumbnail) {
        this.isThumbnail = isThumbnail;
    }
}
