/*
 * Checks the network watch that a created NetStateService keeps. The first test clears the active
 * network and sends the connectivity broadcast, which should bring a toast. It then stores a
 * pending chapter ratio and brings the network back, which should get the ratio sent to the
 * server. The second test stores a newer ratio while the reply to the first resend has not yet
 * been handled, and checks that the newer value reaches the server too. Results are read straight
 * from the stub server's stored plan 11.
 */
package com.ralrano.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.ralrano.app.MPSApplication;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.Reply;
import com.ralrano.utils.WithRestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main screen's network watch: a notice on loss, the unsent progress sent again on return. */
@RunWith(RobolectricTestRunner.class)
public class NetStateServiceTest extends WithRestServer {

    private static int chapterRatio() {
        return chapterRatio(0);
    }

    /**
     * The ratio sits at content[index].content.content.ratio of plan 11; the tests use index 0 for
     * chapter "1111" and index 1 for "1112".
     */
    private static int chapterRatio(int index) {
        JsonObject plan = server.store.byId("plans", 11);
        return plan.getAsJsonArray("content").get(index).getAsJsonObject().getAsJsonObject("content")
                .getAsJsonObject("content").get("ratio").getAsInt();
    }

    @Test
    public void lossIsToldAndAPendingRatioIsSentWhenTheNetworkIsBack() throws Exception {
        MPSApplication app = MPSApplication.instance();
        new Reply().login(AppConfig.getRequestHelper("test"));

        // The service is created before any broadcast, since its handling is what the tests
        // observe.
        Robolectric.buildService(NetStateService.class).create();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network is kept so it can be restored after the outage.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // A null active network is how the loss of connection is faked.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络已断开", ShadowToast.getTextOfLatestToast());

        NetStateService.putPendingRatio("1111", 60);
        shadowOf(cm).setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Polls the store and idles the looper, so the resend and its reply can run, for up to 5
        // s; the assertion after it reports a timeout.
        long end = System.currentTimeMillis() + 5000;
        while (chapterRatio() != 60 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(60, chapterRatio());
    }

    @Test
    public void aNewerRatioStoredWhileAResendIsUnderwayIsSentToo() throws Exception {
        MPSApplication app = MPSApplication.instance();
        new Reply().login(AppConfig.getRequestHelper("test"));
        Robolectric.buildService(NetStateService.class).create();

        // The network is left connected here, so this broadcast alone should start the resend of
        // 60.
        NetStateService.putPendingRatio("1112", 60);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 5000;
        // Waits without idling until the main looper has queued work, so the reply to the resend
        // of 60 is still unhandled when 80 is stored.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // a newer ratio is stored before the reply to the resend of 60 is handled
        NetStateService.putPendingRatio("1112", 80);
        // Handles the queued reply to 60 only after 80 is stored, which is the order under test.
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        end = System.currentTimeMillis() + 5000;
        // Chapter "1112" is the plan's second entry, hence index 1.
        while (chapterRatio(1) != 80 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(80, chapterRatio(1));
    }
}
