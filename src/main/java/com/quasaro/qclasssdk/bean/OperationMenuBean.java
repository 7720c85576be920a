/*
 * Carries the status flags tied to one user id: lock, speaking, interaction permission and video.
 * It can be created empty and filled by setters, or built whole by the five-argument constructor.
 */
package com.quasaro.qclasssdk.bean;

public class OperationMenuBean {
    /**
     * 状态对应的用户id
     */
    private String useId;


    /**
     * 锁定状态
     */
    private boolean lockStatus;
    /**
     * 禁言状态
     */
    private boolean speakStatus;

    /**
     * 有没有互动权限
     */
    private boolean micStatus;
    /**
     * 有没有视频
     */
    private boolean videoStatus;

    /**
     * Leaves useId null and all four flags false.
     */
    public OperationMenuBean() {
    }

    /**
     * The arguments follow field order: id, then lock, speak, mic and video. Swapping two of the
     * booleans still compiles, so callers must keep this order.
     */
    public OperationMenuBean(String useId, boolean lockStatus, boolean speakStatus, boolean micStatus, boolean videoStatus) {
        this.useId = useId;
        this.lockStatus = lockStatus;
        this.speakStatus = speakStatus;
        this.micStatus = micStatus;
        this.videoStatus = videoStatus;
    }

    public String getUseId() {
        return useId;
    }

    public void setUseId(String useId) {
        this.useId = useId;
    }

    public boolean isLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(boolean lockStatus) {
        this.lockStatus = lockStatus;
    }

    public boolean isSpeakStatus() {
        return speakStatus;
    }

    public void setSpeakStatus(boolean speakStatus) {
        this.speakStatus = speakStatus;
    }

    public boolean isMicStatus() {
        return micStatus;
    }

    public void setMicStatus(boolean micStatus) {
        this.micStatus = micStatus;
    }

    public boolean isVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(boolean videoStatus) {
        this.videoStatus = videoStatus;
    }

}
