// Stand-in for the Umeng share service's WeChat callback screen
// (com.umeng.weixin.callback.WXCallbackActivity), the base of the wxapi.WXEntryActivity classes.
// No WeChat client answers here, so the screen has nothing to hand on and finishes at once.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
