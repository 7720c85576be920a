/*
 * Picks the first document to show on entering the classroom and, for the host, shares it. The
 * first H5 file wins if any exists, else the first file of mFileInfoList; the choice sets the file
 * id, dir, page 1 and page count, and turns on web mode where needed. A host with more than one
 * listed user then sends the web page or the current file page through the graffiti instance. In
 * room type 1 the host also starts the class timer, unless IM has reconnected, and starts
 * recording.
 */
package com.quasaro.qclasssdk.activity;

import android.widget.Toast;

import com.obnelor.graffitiview.bean.ClockBean;
import com.obnelor.talklive.easylive.base.EasyLiveHelper;
import com.obnelor.talklive.imsdk.base.IMHelper;
import com.obnelor.talklive.imsdk.bean.FileInfo;
import com.quasaro.qclasssdk.R;

//进入教室
class ClassroomActivity$38 implements Runnable {
    final /* synthetic */ ClassroomActivity activity;

    ClassroomActivity$38(ClassroomActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if(this.activity.mFileInfoList != null && this.activity.mFileInfoList.size() != 0) {
            // H5 entries take priority over ordinary files; in this branch mPageNums keeps its
            // previous value.
            if(this.activity.mH5Lists.size() > 0) {
                this.activity.mFileId = ((FileInfo)this.activity.mH5Lists.get(0)).getFileID();
                this.activity.mFileDir = ((FileInfo)this.activity.mH5Lists.get(0)).getFileDir();
                this.activity.mCurrentPage = 1;
                this.activity.startWebMode(true);
            } else {
                this.activity.mFileId = ((FileInfo)this.activity.mFileInfoList.get(0)).getFileID();
                this.activity.mFileDir = ((FileInfo)this.activity.mFileInfoList.get(0)).getFileDir();
                this.activity.mCurrentPage = 1;
                // Presentation files also switch to web mode, but still get their page count set
                // below.
                if(((FileInfo)this.activity.mFileInfoList.get(0)).getFileName().contains(".ppt") || ((FileInfo)this.activity.mFileInfoList.get(0)).getFileName().contains(".pptx")) {
                    this.activity.startWebMode(true);
                }

                // An empty page-count string falls back to 10 pages. Any other value must parse as
                // an int, e.g. "24" gives 24.
                if(((FileInfo)this.activity.mFileInfoList.get(0)).getPageNums().equals("")) {
                    this.activity.mPageNums = 10;
                } else {
                    this.activity.mPageNums = Integer.parseInt(((FileInfo)this.activity.mFileInfoList.get(0)).getPageNums());
                }
            }
        } else {
            // With no files, the whiteboard starts at page 1 of 10.
            this.activity.mCurrentPage = 1;
            this.activity.mPageNums = 10;
        }

        // Only the host broadcasts, and only when the user list has more than one entry.
        if(this.activity.mUserID == this.activity.mHostID && this.activity.mUserInfoList.size() > 1) {
            if(this.activity.isWebView) {
                // The file name comes from the same source chosen above: the first H5 entry if
                // any, else the first ordinary file.
                FileInfo webFile = (FileInfo)(this.activity.mH5Lists.size() > 0 ? this.activity.mH5Lists.get(0) : this.activity.mFileInfoList.get(0));
                this.activity.mGraffitiInstance.switchAndShareWeb(String.valueOf(this.activity.mFileId), this.activity.mFileDir, webFile.getFileName());
            } else {
                this.activity.mGraffitiInstance.doSendCurrentFilePage(this.activity.mFileDir, this.activity.mFileId, this.activity.mCurrentPage, this.activity.mPageNums);
            }

            if(this.activity.mRoomType == 1) {
                // After an IM reconnect, the timer start command, the local timer start and the
                // toast are skipped. Recording is started either way.
                if(!this.activity.isIMReconnected) {
                    IMHelper.sendLiveData(EasyLiveHelper.doSendTimerCommand("timer", "start", 0));
                    ClockBean clockBean = new ClockBean();
                    clockBean.setType("timer");
                    clockBean.setSubcommand("start");
                    this.activity.setTimerDate(clockBean);
                    Toast.makeText(this.activity, this.activity.getResources().getString(R.string.course_detail_live_start_class), 0).show();
                }

                EasyLiveHelper.startRecordService();
            }
        }

    }
}
