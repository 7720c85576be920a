/*
 * Carries the PDF viewer's settings and reading position in one Serializable object. The
 * constructor fills the document fields. currentRatio, segmentIndex and segmentPage start at 0 and
 * are the only fields with setters, so they are the values that change after construction. Nothing
 * in this class assigns the share model, the notice id, the course and section fields or the
 * launch flag, so on an object built by the constructor these hold null, 0 or false.
 */
package com.ralrano.model.media;

import java.io.Serializable;

import ralrano.core.share.ShareModel;

/**
 * What the PDF viewer (MPSPDFPager) opens and reports, passed as the extra "pdf_params": the
 * document's URL and id, its task, whether reading progress is reported and sharing offered, the
 * progress so far and the page reached.
 */
public class PDFParams implements Serializable {
    private String baseUrl;
    private PDFManlist manlist;
    private String taskId;
    private boolean fireTask;
    private String pdfId;
    private boolean updateRatioAble;
    private boolean shareable;
    /**
     * Reading progress so far, written back through setCurrentRatio.
     */
    private int currentRatio;
    /**
     * The segment index and the page within that segment together give the position reached.
     */
    private int segmentIndex;
    private int segmentPage;
    private ShareModel model;
    private String noticeId;
    private int courseId;
    private int sectionId;
    private int sectionOrder;
    private boolean launchFromSBCourseDetail;

    /**
     * Takes the seven values fixed for one document; the position fields stay 0 until set.
     */
    public PDFParams(String baseUrl, PDFManlist manlist, String taskId, boolean fireTask, String pdfId,
                     boolean updateRatioAble, boolean shareable) {
        this.baseUrl = baseUrl;
        this.manlist = manlist;
        this.taskId = taskId;
        this.fireTask = fireTask;
        this.pdfId = pdfId;
        this.updateRatioAble = updateRatioAble;
        this.shareable = shareable;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getTaskId() {
        return taskId;
    }

    public boolean isFireTask() {
        return fireTask;
    }

    public String getPdfId() {
        return pdfId;
    }

    public boolean isUpdateRatioAble() {
        return updateRatioAble;
    }

    public boolean isShareable() {
        return shareable;
    }

    public int getCurrentRatio() {
        return currentRatio;
    }

    public void setCurrentRatio(int currentRatio) {
        this.currentRatio = currentRatio;
    }

    public int getSegmentIndex() {
        return segmentIndex;
    }

    public void setSegmentIndex(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    public int getSegmentPage() {
        return segmentPage;
    }

    public void setSegmentPage(int segmentPage) {
        this.segmentPage = segmentPage;
    }

    public ShareModel getModel() {
        return model;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public int getSectionOrder() {
        return sectionOrder;
    }

    public boolean isLaunchFromSBCourseDetail() {
        return launchFromSBCourseDetail;
    }
}
