package com.ralrano.app;

import android.content.Context;

import com.tencent.bugly.Bugly;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Bugly under Robolectric (robolectric.properties): its init is a no-op here. Bugly's crash handler
 * reports an uncaught exception of any thread to its servers and then ends the process, which
 * under the tests is the test JVM.
 */
@Implements(Bugly.class)
public class ShadowBugly {

    @Implementation
    protected static void init(Context context, String appId, boolean isDebug) {
    }
}
