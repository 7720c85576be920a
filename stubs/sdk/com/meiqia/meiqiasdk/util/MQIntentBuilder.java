// Stand-in for the MeiQia customer-service SDK's screen starter
// (com.meiqia.meiqiasdk.util.MQIntentBuilder), which no registry serves: builds the Intent that
// opens the stand-in's plain conversation screen with the customer's id and details.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import java.util.HashMap;

public class MQIntentBuilder {

    private final Intent intent;

    public MQIntentBuilder(Context context) {
        intent = new Intent(context, MQConversationActivity.class);
    }

    public MQIntentBuilder setCustomizedId(String customizedId) {
        intent.putExtra(MQConversationActivity.EXTRA_CUSTOMIZED_ID, customizedId);
        return this;
    }

    public MQIntentBuilder setClientInfo(HashMap<String, String> clientInfo) {
        intent.putExtra(MQConversationActivity.EXTRA_CLIENT_INFO, clientInfo);
        return this;
    }

    public Intent build() {
        return intent;
    }
}
