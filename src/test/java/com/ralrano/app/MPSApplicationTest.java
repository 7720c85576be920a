/*
 * Checks that the running application object is MPSApplication and that AppConfig reports the dayu
 * package and domain, with every API host rooted at the inherited test server's base URL.
 */
package com.ralrano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrano.oem.controller.AppConfig;
import com.ralrano.oem.controller.AppHttpUrls;
import com.ralrano.utils.WithRestServer;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application's start: the variant's config and the stored settings. */
@RunWith(RobolectricTestRunner.class)
public class MPSApplicationTest extends WithRestServer {

    private static String BASE;

    @BeforeClass
    public static void startReplacement() throws Exception {
        // Set once before any test runs, because each expected host is this prefix plus a path,
        // such as BASE + "v1/".
        BASE = server.baseUrl();
    }

    @Test
    public void onCreateLoadsTheDayuConfigWithTheHostsOfTheSetting() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MPSApplication);
        assertEquals(AppConfig.DAYU_PACKAGE, AppConfig.getPackage());
        assertEquals("dayu", AppConfig.getDomain());
        assertEquals(BASE + "v1/", AppConfig.getHost());
        assertEquals(BASE + "v2/", AppConfig.getHostV2());
        assertEquals(BASE + "v3/", AppConfig.getHostV3());
        assertEquals(BASE + "custom/", AppConfig.getCustomHost());
        // The register URL is expected to sit on the v1 host, so it carries the same prefix plus
        // user/user-register/.
        assertEquals(BASE + "v1/user/user-register/", AppHttpUrls.URL_REGISTER_SUBMIT);
    }
}
