/*
 * Lets a login strategy return the entered credentials to normal login.
 */
package com.ralrano.model.login;

/**
 * 特殊的登录方式不适用于该账号时（如单点登录没有该用户），回到普通登录
 */
public interface OnLoginStrategyExtendIf {

    void onLoginStrategyExtend(String username, String password, String domain);
}
