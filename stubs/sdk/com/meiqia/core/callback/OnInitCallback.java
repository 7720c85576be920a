// Stand-in for the MeiQia customer-service SDK's init callback
// (com.meiqia.core.callback.OnInitCallback), which no registry serves; MQConfig.init reports to it.
package com.meiqia.core.callback;

public interface OnInitCallback {

    void onSuccess(String clientId);

    void onFailure(int code, String message);
}
