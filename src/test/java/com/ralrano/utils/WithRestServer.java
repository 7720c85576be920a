package com.ralrano.utils;

import static android.os.Looper.getMainLooper;
import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.ralrano.app.MPSApplication;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.function.Predicate;

import stubserver.rest.RestServer;

/** Runs the REST replacement for a test class; it is started before the Application reads its hosts. */
public abstract class WithRestServer {

    protected static RestServer server;

    @BeforeClass
    public static void startRestServer() throws Exception {
        server = RestServer.start(0);
    }

    /** Each test starts with the screens' double-tap guard (GKUtils.isFastDoubleClick) clear of the test before's taps. */
    @Before
    public void clearTheTapGuard() throws Exception {
        Field lastClick = GKUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }

    /** Requests still in flight when a test ends are dropped: no late reply reaches the next test's screens. */
    @After
    public void dropRequestsInFlight() throws Exception {
        RequestQueue queue = requestQueue();
        if (queue != null) {
            queue.cancelAll(request -> true);
        }
    }

    /** Waits until every request sent under the tag (a screen's TAG) is answered and its reply handled on the main thread. */
    protected static void awaitReplies(String tag) throws Exception {
        awaitRequests(request -> tag.equals(request.getTag()));
    }

    /**
     * The same for every request whose address holds path. All screens share one request helper,
     * so a request's tag need not be its screen's TAG.
     */
    protected static void awaitRepliesTo(String path) throws Exception {
        awaitRequests(request -> request.getUrl().contains(path));
    }

    private static void awaitRequests(Predicate<Request<?>> which) throws Exception {
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<Request<?>> inFlight = (Set<Request<?>>) current.get(requestQueue());
        shadowOf(getMainLooper()).idle();
        waitFor(() -> {
            synchronized (inFlight) {
                return inFlight.stream().noneMatch(which);
            }
        });
    }

    private static RequestQueue requestQueue() throws Exception {
        Field queue = MPSApplication.class.getDeclaredField("volleyRequestQueue");
        queue.setAccessible(true);
        return (RequestQueue) queue.get(null);
    }

    @AfterClass
    public static void stopRestServer() {
        server.stop();
    }
}
