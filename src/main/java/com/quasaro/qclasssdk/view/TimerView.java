/*
 * Toolbar view showing a room title, a status image, quit and settings controls, and a running
 * clock on large screens. setDate seeds the clock from a timestamp in seconds. mTask then advances
 * it by one second and redraws the date and time through formatDate each second until the view
 * detaches. The layout and the children that get bound depend on screen size, and the view
 * consumes every touch.
 */
package com.quasaro.qclasssdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasaro.qclasssdk.R;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class TimerView
        extends FrameLayout {
    private ImageView mIvStartTime;
    private TextView mTvTime;
    private TextView mTvCountTime;
    private TextView mTvDate;
    private ImageView mIvNotice;
    private ImageView mIvSettings;
    private ImageView mIvIndicator;
    private TextView mTvQuit;
    /**
     * Clock value in epoch milliseconds, advanced by 1000 on each tick of mTask.
     */
    long mDataTime;
    private TextView roomtitle;
    /**
     * Reposts itself after each tick, so a single posting keeps it running until removeCallbacks.
     */
    public Runnable mTask = new Runnable(){

        @Override
        public void run() {
            TimerView.this.mDataTime += 1000;
            TimerView.this.formatDate();
            TimerView.this.postDelayed(TimerView.this.mTask, 1000);
        }
    };

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int layoutId;
        // Large screens get the pad layout, which holds the clock views.
        if (this.isTabDevice()) {
            layoutId = R.layout.popwindow_pad;
        } else {
            layoutId = R.layout.popwindow;
        }
        LayoutInflater.from(context).inflate(layoutId, this);
        this.initView();
    }

    private boolean isTabDevice() {
        // Masks screenLayout with SCREENLAYOUT_SIZE_MASK (15); size 3 is LARGE and 4 is XLARGE.
        return 3 <= (this.getResources().getConfiguration().screenLayout & 15);
    }

    private void initView() {
        // The start-time, time, notice and date views are bound only on large screens and stay
        // null elsewhere, so setToggleTimeCount, setTimerListener and setDate need the pad layout.
        if (this.isTabDevice()) {
            this.mIvStartTime = (ImageView)this.findViewById(R.id.iv_start_time);
            this.mTvTime = (TextView)this.findViewById(R.id.tv_time);
            this.mIvNotice = (ImageView)this.findViewById(R.id.iv_notice);
            this.mTvDate = (TextView)this.findViewById(R.id.tv_date);
        }
        this.mIvIndicator = (ImageView)this.findViewById(R.id.iv_indicator);
        this.mTvQuit = (TextView)this.findViewById(R.id.tv_quit);
        this.mIvSettings = (ImageView)this.findViewById(R.id.iv_settings);
        this.roomtitle = (TextView) this.findViewById(R.id.roomname);
        this.mTvCountTime = (TextView) this.findViewById(R.id.tv_count_time);
    }

    public void setQuitListener(View.OnClickListener listener) {
        this.mTvQuit.setOnClickListener(listener);
    }

    public void setSettingsListener(View.OnClickListener listener) {
        this.mIvSettings.setOnClickListener(listener);
    }

    public void setTitleText(String str) {
        this.roomtitle.setText(str);
    }

    public void setImage(int imageRId) {
        this.mIvIndicator.setImageResource(imageRId);
    }

    public void setTime(String hour, String minute, String second) {
        this.mTvCountTime.setText(hour + ":" + minute + ":" + second);
        // Also turns the countdown text red; nothing in this class restores the previous color.
        this.mTvCountTime.setTextColor(this.getResources().getColor(R.color.timer_red));
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return true;
    }

    public void setToggleTimeCount(boolean isStart) {
        this.mIvStartTime.setImageResource(isStart ? R.drawable.stop_time : R.drawable.start_time);
    }

    public void setTimerListener(View.OnClickListener listener) {
        this.mIvStartTime.setOnClickListener(listener);
    }

    public void setDate(String timeStamp) {
        // Converts seconds to milliseconds, e.g. "1" becomes 1000.
        this.mDataTime = Long.parseLong(timeStamp) * 1000;
        this.formatDate();
        // Removing before posting keeps a single pending tick when setDate is called more than
        // once.
        this.removeCallbacks(this.mTask);
        this.postDelayed(this.mTask, 1000);
    }

    final void formatDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date(this.mDataTime));
        // Splitting on "-" or a space yields year, month, day and HH:mm:ss; month and day are
        // shown with localized labels, and the time goes to its own view.
        String[] split = date.split("-| ");
        this.mTvDate.setText(split[1] + this.getResources().getString(R.string.course_tool_label_month) + split[2] + this.getResources().getString(R.string.course_tool_label_day));
        this.mTvTime.setText(split[3]);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the per-second reposting, so the detached view is no longer updated.
        this.removeCallbacks(this.mTask);
    }
}
