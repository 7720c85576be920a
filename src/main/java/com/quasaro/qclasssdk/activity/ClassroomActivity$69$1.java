/*
 * Runs on the UI thread with the outcome of a file hash check. When the check result is true, it
 * resets paging to page 1 and copies the page count, id and directory into the activity. It then
 * sends an open-file command through mGraffitiInstance and adjusts the views for documents or
 * audio. Otherwise it uploads the local path captured by ClassroomActivity$69.
 */
package com.quasaro.qclasssdk.activity;

import android.view.View;

import com.obnelor.graffitiview.bean.CatalogBean;
import com.quasaro.qclasssdk.R;
import com.quasaro.qclasssdk.bean.CheckFileStateResultBean;

class ClassroomActivity$69$1 implements Runnable {
	final ClassroomActivity$69 listener;
	final CheckFileStateResultBean fileCheckBean;

	ClassroomActivity$69$1(ClassroomActivity$69 listener, CheckFileStateResultBean fileCheckBean) {
		this.listener = listener;
		this.fileCheckBean = fileCheckBean;
	}

	@Override
	public void run() {
		if (fileCheckBean.isResult()) {
			listener.activity.mCurrentPage = 1;
			listener.activity.mPageNums = fileCheckBean.getPageNums();
			String fileID = fileCheckBean.getFileID();
			// fileID must be a decimal integer string. It is kept as text for the open command and
			// as an int for the catalog match below.
			listener.activity.mFileId = Integer.parseInt(fileID);
			
			listener.activity.mFileDir = fileCheckBean.getFileDir();
			// the last catalog entry with the matching id supplies the display name
			String fileName = "";
			if (listener.activity.mCatalogLists != null) {
				for (CatalogBean bean : listener.activity.mCatalogLists) {
					fileName = bean.getFileId() == listener.activity.mFileId ? bean.getFileName() : fileName;
				}
			}
			listener.activity.mGraffitiInstance.doOpenFileCommand(fileID, fileName, listener.activity.mFileDir, listener
					.activity.mPageNums);
			// Only "document" and "audio" change the views; any other type leaves them as they
			// are.
			if (fileCheckBean.getFileType().equals("document")) {
				// The format receives the current page, which is 1 here, and the total, for
				// example 1 and 12.
				String pageStr = String.format(listener.activity.getResources().getString(R.string.pageTextString),
						listener.activity.mCurrentPage, listener.activity.mPageNums);
				listener.activity.mPageText.setText(pageStr);
			} else if (fileCheckBean.getFileType().equals("audio")) {
				listener.activity.mGraffitiContainer.setVisibility(View.GONE);
				listener.activity.mRlMusic.setVisibility(View.VISIBLE);
				listener.activity.mLlMusicControl.setVisibility(View.VISIBLE);
				listener.activity.mArrowRight.setVisibility(View.GONE);
				listener.activity.mArrowLeft.setVisibility(View.GONE);
				listener.activity.mMusicFileName = fileName;
				listener.activity.mTvMusicName.setText(listener.activity.mMusicFileName);
			}
		} else {
			// listener.path is the same local path whose hash was checked.
			listener.activity.uploadFile(listener.path);
		}
	}
}
