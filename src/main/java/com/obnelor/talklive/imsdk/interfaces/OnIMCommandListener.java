package com.obnelor.talklive.imsdk.interfaces;

import com.obnelor.talklive.imsdk.bean.CourseRoomInfo;

/**
 * Result of the room command fetch.
 */
public interface OnIMCommandListener {
    void onSuccess(CourseRoomInfo courseRoomInfo);

    void onFailure(String error);
}
