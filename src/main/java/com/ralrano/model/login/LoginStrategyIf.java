/*
 * Contract for per-package login behaviour, generic over the page type T, which BaseLoginPager
 * supplies as itself.
 */
package com.ralrano.model.login;

import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

/**
 * 登录页按包名区分的策略：界面布局、界面调整以及单点登录等特殊的登录方式
 */
public interface LoginStrategyIf<T> {

    /** 自定义布局，没有时为0 */
    int getCustomLayout();

    void onUIChangeStrategy(T base);

    /**
     * Receives the page's dialog and request helper, plus extendIf to fall back to normal login.
     */
    void onITValueLoginStrategy(T pager, String username, String password, String domain, MPSWaitDialog dialog,
            VolleyRequestHelper requestHelper, OnLoginStrategyExtendIf extendIf);

    void onKookoLoginStrategy(T pager, String username, String password, String domain, MPSWaitDialog dialog,
            VolleyRequestHelper requestHelper, OnLoginStrategyExtendIf extendIf);
}
