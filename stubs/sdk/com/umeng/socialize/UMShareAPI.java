// Stand-in for the Umeng share/sign-in service's entry point (com.umeng.socialize.UMShareAPI),
// which no registry serves: one instance per process; no share or sign-in is ever pending here, so
// an activity result handed to it has nothing to complete.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
