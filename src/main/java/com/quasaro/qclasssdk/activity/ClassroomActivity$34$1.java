/*
 * Applies a fetched course room record. When the record is present, its room name becomes the
 * timer view title; a null record leaves the title unchanged.
 */
package com.quasaro.qclasssdk.activity;

import com.obnelor.talklive.imsdk.bean.CourseRoomInfo;

class ClassroomActivity$34$1 implements Runnable {
    final /* synthetic */ CourseRoomInfo courseRoomInfo;
    final /* synthetic */ ClassroomActivity$34 listener;

    ClassroomActivity$34$1(ClassroomActivity$34 listener, CourseRoomInfo courseRoomInfo) {
        this.listener = listener;
        this.courseRoomInfo = courseRoomInfo;
    }

    public void run() {
        if(this.courseRoomInfo != null) {
            String roomName = this.courseRoomInfo.getRoomName();
            String startTime = this.courseRoomInfo.getStartTime();
            String stopTime = this.courseRoomInfo.getStopTime();
            String roomId = this.courseRoomInfo.getRoomExId();
            // Times are split on '/', space or ':', so a value shaped year/month/day
            // hour:minute:second gives index 3 as the hour and index 4 as the minute.
            String[] timeString = startTime.split("/| |:");
            String[] endTimeString = stopTime.split("/| |:");
            // Hour and minute are zero-padded to two digits, e.g. fields 9 and 5 give 09:05. A
            // time string with fewer than five fields throws.
            String start_time = String.format("%02d", new Object[]{Integer.valueOf(Integer.parseInt(timeString[3]))}) + ":" + String.format("%02d", new Object[]{Integer.valueOf(Integer.parseInt(timeString[4]))});
            String end_time = String.format("%02d", new Object[]{Integer.valueOf(Integer.parseInt(endTimeString[3]))}) + ":" + String.format("%02d", new Object[]{Integer.valueOf(Integer.parseInt(endTimeString[4]))});
            if(this.listener.activity.isTabDevice()) {
            }

            this.listener.activity.mTimerView.setTitleText(roomName);
        }

    }
}
