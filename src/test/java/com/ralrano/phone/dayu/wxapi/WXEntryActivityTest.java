/*
 * Builds the WeChat callback activity of each of the three packages through create, start and
 * resume, and checks that each has already called finish.
 */
package com.ralrano.phone.dayu.wxapi;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The WeChat callback screens of the three packages start and finish. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void theCallbackScreensStartAndFinish() {
        // The three classes share one simple name in different packages, so two of them are
        // written fully qualified.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(WXEntryActivity.class,
                com.ralrano.phone.rompy.wxapi.WXEntryActivity.class, com.ralrano.phone.sunwah.wxapi.WXEntryActivity.class)) {
            assertTrue(Robolectric.buildActivity(screen).setup().get().isFinishing());
        }
    }
}
