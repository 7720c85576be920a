// Stand-in for the Umeng share service's share request (com.umeng.socialize.ShareAction), which
// no registry serves: the text goes to WeChat through the platform's ACTION_SEND (the system's
// chooser where WeChat is not installed).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

public class ShareAction {

    private final Activity activity;
    private String text;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        send.setPackage("com.tencent.mm");
        if (send.resolveActivity(activity.getPackageManager()) == null) {
            send = Intent.createChooser(send.setPackage(null), null);
        }
        activity.startActivity(send);
    }
}
