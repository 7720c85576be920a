/*
 * Process-wide holder of the find-password resend countdown and the last mask code.
 * startFindPasswordTimer creates a 60-second CountDownTimer that ticks each second. Each event is
 * forwarded to whatever listener FindPasswordPager.listeners returns at that moment. The timer
 * clears its own field on finish, so isFindPasswordTimerStart turns false.
 */
package com.ralrano.model.login;

import android.os.CountDownTimer;

/**
 * 找回密码验证码的重发倒计时（60秒）及已输入的验证码。单例保存，离开找回密码页面后仍继续计时；
 * 回调通过FindPasswordPager.listeners通知仍存在的页面。
 */
public class VerifyCodeTimerHelper {

    private static final long FIND_PASSWORD_SECONDS = 60;

    private static VerifyCodeTimerHelper instance;

    private FindPasswordVerifyCodeTimer mFindPasswordTimer;
    private String mFindPasswordMaskCode;

    public static synchronized VerifyCodeTimerHelper getInstance() {
        if (instance == null) {
            instance = new VerifyCodeTimerHelper();
        }
        return instance;
    }

    public void startFindPasswordTimer() {
        mFindPasswordTimer = new FindPasswordVerifyCodeTimer();
        callback().onTimerStart();
        mFindPasswordTimer.start();
    }

    /**
     * Cancelling gives no finish callback; clearing the field lets a new countdown start.
     */
    public void stopFindPasswordTimer() {
        if (mFindPasswordTimer != null) {
            mFindPasswordTimer.cancel();
            mFindPasswordTimer = null;
        }
    }

    public boolean isFindPasswordTimerStart() {
        return mFindPasswordTimer != null;
    }

    public FindPasswordVerifyCodeTimer getFindPasswordVerifyCodeTimer() {
        return mFindPasswordTimer;
    }

    public String getFindPasswordMaskCode() {
        return mFindPasswordMaskCode;
    }

    public void setFindPasswordMaskCode(String maskCode) {
        mFindPasswordMaskCode = maskCode;
    }

    private static VerifyCodeTimerCallback callback() {
        return FindPasswordPager.listeners.getListener();
    }

    public class FindPasswordVerifyCodeTimer extends CountDownTimer {

        /** 剩余秒数 */
        public long seconds = FIND_PASSWORD_SECONDS;

        FindPasswordVerifyCodeTimer() {
            super(FIND_PASSWORD_SECONDS * 1000, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Rounds up so a partial second still counts; e.g. 58500 ms left gives (58500 + 999) /
            // 1000 = 59.
            seconds = (millisUntilFinished + 999) / 1000;
            callback().onTimerTick(seconds);
        }

        @Override
        public void onFinish() {
            seconds = 0;
            mFindPasswordTimer = null;
            callback().onTimerFinish();
        }
    }
}
