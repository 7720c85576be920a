package com.obnelor.graffitiview.graffitiViewDraw;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * The xUtils request callback in the form the board's requests override: onSuccess with the
 * reply text, onFailure with the error, an error number and the message.
 */
public class AjaxCallBack extends RequestCallBack<String> {
    public void onSuccess(Object data) {
    }

    public void onFailure(Throwable throwable, int errorNo, String strMsg) {
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        onSuccess(responseInfo.result);
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        onFailure(error, 0, msg);
    }
}
