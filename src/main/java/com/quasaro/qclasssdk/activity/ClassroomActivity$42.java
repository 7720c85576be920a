/*
 * Applies a class-timer command to the activity. Start resets the elapsed seconds to 0 and
 * refreshes the display, and sync adopts the command's second count. Stop removes pending messages
 * with what 1 from timerHandler, and any other subcommand does nothing.
 */
package com.quasaro.qclasssdk.activity;

import com.obnelor.graffitiview.bean.ClockBean;

class ClassroomActivity$42 implements Runnable {
    final /* synthetic */ ClassroomActivity activity;
    final /* synthetic */ ClockBean clockBean;

    ClassroomActivity$42(ClassroomActivity activity, ClockBean clockBean) {
        this.activity = activity;
        this.clockBean = clockBean;
    }

    public void run() {
        if(this.clockBean.getSubcommand().equals("start")) {
            this.activity.timeusedinsec = 0L;
            this.activity.updateView();
        } else if(this.clockBean.getSubcommand().equals("sync")) {
            this.activity.timeusedinsec = this.clockBean.getSecondcounts();
            this.activity.updateView();
        } else if(this.clockBean.getSubcommand().equals("stop")) {
            // Stop only drops the queued messages; timeusedinsec keeps its last value.
            this.activity.timerHandler.removeMessages(1);
        }

    }
}
