/*
 * Holds the strokes of one page of one file, identified by fileid and page number, so that they
 * can be kept while another page is shown.
 */
package com.obnelor.graffitiview.bean;

import com.obnelor.graffitiview.graffitiViewDraw.PathItem;

import java.util.Map;

/**
 * The strokes of one page of one file, kept while another page is shown.
 */
public class GraffitiPathPage {
    private int currentPage;
    private String fileid;
    /**
     * Strokes keyed by a string; the setter stores the given map itself, so later changes to that
     * map show up here.
     */
    private Map<String, PathItem> mPathMap;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public Map<String, PathItem> getmPathMap() {
        return mPathMap;
    }

    public void setmPathMap(Map<String, PathItem> mPathMap) {
        this.mPathMap = mPathMap;
    }
}
