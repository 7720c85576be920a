/*
 * Opens the share dialog for a notice's video. When the dialog closes for any reason, it reopens
 * the video player with the same extras and finishes itself.
 */
package com.ralrano.model.media;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ralrano.app.BaseActivity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.Preferences;
import com.ralrano.views.SharedDialog;

import ralrano.core.share.ReportParams;
import ralrano.core.share.ShareModel;

/**
 * 分享正在播放的视频：链接带上视频和当前播放的位置（秒）；分享框关闭后回到视频播放
 */
public class VideoSharePager extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle bundle = getIntent().getExtras();
		String noticeId = bundle.getString("share_notice_id");
		ShareModel model = (ShareModel) bundle.getSerializable("share_entity");
		if (model == null) {
			model = new ShareModel();
		}
		// Appends the percent-encoded video URL and the position in seconds. A missing
		// "share_video_curpos" reads as 0, for example "...&pos=0".
		model.setShareLink(SharedDialog.getShareLinkUrl("notice", noticeId, model.getPic()) + "&video="
				+ Uri.encode(bundle.getString("share_video_url")) + "&pos=" + bundle.getLong("share_video_curpos"));
		ReportParams reportParams = new ReportParams();
		reportParams.setReportUrl(AppConfig.getHost() + "social/sharenotice/");
		reportParams.setId(noticeId);
		// An absent token is sent as an empty string.
		reportParams.setToken(Preferences.getString("token", ""));

		SharedDialog dialog = new SharedDialog(this, model, reportParams, "notice", null, null);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				Intent intent = new Intent(VideoSharePager.this, MPSVideoPlayerPager.class);
				// The player gets back exactly the extras this screen received.
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
		dialog.show();
	}
}
