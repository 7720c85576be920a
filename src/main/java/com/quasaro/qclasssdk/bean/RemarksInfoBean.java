/*
 * Holds a remark text for one room id, together with a success flag and a code. RoomID starts at
 * 0, Result at false and both strings at null until they are set.
 */
package com.quasaro.qclasssdk.bean;

public class RemarksInfoBean {

    /**
     * 房间ID
     */
    private int RoomID;

    /**
     * 备注
     */
    private String Remarks;
    /**
     * 是否成功
     */
    private boolean Result;
    private String code;

    public int getRoomID() {
        return RoomID;
    }

    public void setRoomID(int roomID) {
        RoomID = roomID;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }

    /**
     * Read through isResult, following the boolean getter convention.
     */
    public boolean isResult() {
        return Result;
    }

    public void setResult(boolean result) {
        Result = result;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
