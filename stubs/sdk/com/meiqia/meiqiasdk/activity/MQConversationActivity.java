// Stand-in for the MeiQia customer-service SDK's conversation screen
// (com.meiqia.meiqiasdk.activity.MQConversationActivity), which no registry serves: a plain screen
// that names the customer-service chat and shows the details the app handed over.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

public class MQConversationActivity extends Activity {

    public static final String EXTRA_CUSTOMIZED_ID = "customizedId";
    public static final String EXTRA_CLIENT_INFO = "clientInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("在线客服");
        layout.addView(title);
        Object info = getIntent().getSerializableExtra(EXTRA_CLIENT_INFO);
        if (info instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) info).entrySet()) {
                TextView line = new TextView(this);
                line.setText(entry.getKey() + ": " + entry.getValue());
                layout.addView(line);
            }
        }
        setContentView(layout);
    }
}
