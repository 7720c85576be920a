/*
 * Preview screen for a local video. It reads the path, length and size from intent extras, sets up
 * the player and its thumbnail, and on save returns RESULT_OK only when the size and length limits
 * are met. Playback is released on pause, and back leaves the screen unless the player handles the
 * back press itself.
 */
package com.ralrano.model.mobiletask;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.ralrano.app.BaseActivity;
import com.ralrano.model.media.MPSJZVideoPlayerStandard;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.ThumbnailTools;

public class LocalVideoPreviewPager extends BaseActivity implements View.OnClickListener{

    private ImageView mBack;
    private JZVideoPlayerStandard jzVideoPlayerStandard;
    private TextView mSave;
    private String video_url;
    private int lenth;
    /**
     * Compared against 800*1048576 on save, so it is in bytes.
     */
    private long video_size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_video_preview);
        initDatas();
    }

    private void initDatas() {
        video_url = getIntent().getStringExtra("video_url");
        lenth = getIntent().getIntExtra("video_lenth",0);
        video_size = getIntent().getLongExtra("video_size",0);
        mSave = (TextView) findViewById(R.id.crop_save);
        mSave.setOnClickListener(this);
        mBack = (ImageView) findViewById(R.id.plan_back);
        mBack.setOnClickListener(this);
        jzVideoPlayerStandard = (JZVideoPlayerStandard) findViewById(R.id.videoplayer);
        jzVideoPlayerStandard.setUp(video_url, JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL, "");

        // The thumbnail can come back at once or later through the callback, and both paths set it
        // on the player's thumb view.
        Bitmap thumb = ThumbnailTools.getInstance().loadImageThumbnail(ThumbnailTools.ThumbnailType.Video, video_url, 750, 1400, new ThumbnailTools.LoadThumbnailCallBack() {
            @Override
            public void onLoad(Bitmap bitmap, String savePath) {
                if (null != bitmap) {
                    jzVideoPlayerStandard.thumbImageView.setImageBitmap(bitmap);
                }
            }
        });
        if (null != thumb) {
            jzVideoPlayerStandard.thumbImageView.setImageBitmap(thumb);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases every player when the screen leaves the foreground.
        MPSJZVideoPlayerStandard.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            finish();
        }else if (v == mSave){
            // 800*1048576 is 838,860,800, which still fits in an int; a size at or above it is
            // rejected before the length is checked.
            if (video_size>=800*1048576){
                Toast.makeText(this, ralrano.core.R.string.super_create_mobiletask_size_limit, Toast.LENGTH_SHORT).show();
            }else if (lenth>300){
                Toast.makeText(this,"请选择5分钟以内的视频！",Toast.LENGTH_SHORT).show();
            }else {
                // No data is returned, so the caller must already know which video was previewed.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When backPress returns true the player has taken the back press, so the screen stays
        // open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        finish();
    }
}
