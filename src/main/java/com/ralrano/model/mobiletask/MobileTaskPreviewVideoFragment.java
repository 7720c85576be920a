/*
 * Shows one video page of a task preview: its description, a stored length label and a custom JZ
 * player set up with the bean's path. Network videos take their thumbnail from a derived URL and
 * local ones from ThumbnailTools. Like the image page, onCreate inflates and fills the layout once
 * from the "data_bean" and "isFromNet" arguments, and onCreateView returns that cached root after
 * detaching it from any old parent. When the page stops being visible, a playing video is paused
 * through both the player and JZMediaManager.
 */
package com.ralrano.model.mobiletask;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZMediaManager;

import com.ralrano.modules.SDCardChildBean;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.ThumbnailTools;

import java.net.HttpURLConnection;
import java.net.URL;

public class MobileTaskPreviewVideoFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout mRootLayout;
    private TextView mTextEdit;
    private SDCardChildBean mBean;
    private boolean mIsFromNet;
    private MoblieTaskJZVideoPlayerStandard jzVideoPlayerStandard;
    private Bitmap bitmap;
    private TextView mVideoTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.plantask_video_preview_pager, null);
        Bundle args = getArguments();
        if (args != null) {
            mBean = args.getParcelable("data_bean");
            mIsFromNet = args.getBoolean("isFromNet");
        }
        initDatas();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the inflated root requires removing it from a previous container first.
        ViewGroup parent = (ViewGroup) mRootLayout.getParent();
        if (parent != null) {
            parent.removeView(mRootLayout);
        }
        return mRootLayout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            // The player field is assigned in initDatas; the null check covers a call that comes
            // before onCreate.
            if (jzVideoPlayerStandard != null){
                // pause the video while it is playing
                if (jzVideoPlayerStandard.currentState == 3){
                    jzVideoPlayerStandard.onEvent(3);
                    // Pauses the shared media manager, then onStatePause moves this player's own
                    // state and controls to paused.
                    JZMediaManager.pause();
                    jzVideoPlayerStandard.onStatePause();

                }
            }
        }
    }
    private void initDatas() {
        mTextEdit = (TextView) mRootLayout.findViewById(R.id.tv_description);
        mVideoTime = (TextView) mRootLayout.findViewById(R.id.video_time);
        // A stored length of 0 or less hides the label rather than formatting it.
        if(mBean.getVideoLenth() >0){
            mVideoTime.setText(GeneralTools.formatMediaTime(mBean.getVideoLenth()));
        }else {
            mVideoTime.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mBean.getDescription())) {
            mTextEdit.setText(mBean.getDescription());
        }
        jzVideoPlayerStandard = (MoblieTaskJZVideoPlayerStandard) mRootLayout.findViewById(R.id.videoplayer);
        // Hides the length label once playback starts, so it shows only before the first play.
        jzVideoPlayerStandard.setListener(new VideoPlayListener() {
            @Override
            public void startVideoPlay() {
                mVideoTime.setVisibility(View.GONE);
            }
        });
        jzVideoPlayerStandard.setUp(mBean.getRealPath()
                , 0, "");
        if (mIsFromNet) {
            // For network videos the thumbnail URL is the video URL with a fixed query suffix
            // appended, loaded straight into the player's thumbnail view.
            MPSImageLoader.showHttpImage(mBean.getRealPath()+"?vframe/jpg/offset/1/w/240/h/160", jzVideoPlayerStandard.thumbImageView);
        } else {
            // A bitmap returned at once is applied below, and one delivered later arrives through
            // onLoad; both paths skip null.
            bitmap = ThumbnailTools.getInstance().loadImageThumbnail(ThumbnailTools.ThumbnailType.Video, mBean.getRealPath(), 750, 400, new ThumbnailTools.LoadThumbnailCallBack() {
                @Override
                public void onLoad(Bitmap bitmap, String path) {
                    if (bitmap != null) {
                        jzVideoPlayerStandard.thumbImageView.setImageBitmap(bitmap);
                    }
                }
            });
            if (bitmap != null) {
                jzVideoPlayerStandard.thumbImageView.setImageBitmap(bitmap);
            }
        }
    }


    private void isUrlAvailable(final String urlPath, final Handler handler) {
        new Thread() {
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(urlPath).openConnection();
                    if (connection.getResponseCode() != 200) {
                        if (handler != null) {
                        }
                    } else {
                        if (handler != null) {
                        }
                    }

                } catch (Exception e) {
                    if (handler != null) {
                    }
                }
            }

            ;
        }.start();
    }




    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }
}
