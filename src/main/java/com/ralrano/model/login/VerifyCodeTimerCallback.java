/*
 * Receives start, per-second tick and finish events of the resend countdown.
 */
package com.ralrano.model.login;

/**
 * 验证码重发倒计时的回调
 */
public interface VerifyCodeTimerCallback {

    void onTimerStart();

    /** @param seconds 剩余秒数 */
    void onTimerTick(long seconds);

    void onTimerFinish();
}
