// Stand-in for the MeiQia customer-service SDK's set-up (com.meiqia.meiqiasdk.util.MQConfig), which
// no registry serves. init keeps the app key and the image loader and reports success with a
// client id made on this device.
package com.meiqia.meiqiasdk.util;

import android.content.Context;

import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.imageloader.MQImageLoader;

import java.util.UUID;

public class MQConfig {

    static String appKey;
    static MQImageLoader imageLoader;
    static String clientId;

    public static void init(Context context, String appKey, MQImageLoader imageLoader, OnInitCallback callback) {
        if (appKey == null || appKey.length() == 0) {
            if (callback != null) {
                callback.onFailure(-1, "app key is empty");
            }
            return;
        }
        MQConfig.appKey = appKey;
        MQConfig.imageLoader = imageLoader;
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
        }
        if (callback != null) {
            callback.onSuccess(clientId);
        }
    }
}
