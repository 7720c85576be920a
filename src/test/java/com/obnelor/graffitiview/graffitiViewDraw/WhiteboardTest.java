/*
 * Robolectric tests that run teacher and student GraffitiInstance whiteboards against one
 * ClassroomServer, which is started before the first test and stopped after the last. Each Board
 * builds its own activity and 640×480 frame, creates a GraffitiInstance from a voucher, and pumps
 * the main looper until the view is ready. room() links two boards so that every command one board
 * passes to onWhiteBoardData is fed at once into the other board's whiteBoardProcessData. Tests
 * act on one board through synthetic touches, page turns, undo or lock, then inspect the other
 * board's path stack, page, folder or canvas history, often reading private fields by reflection.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obnelor.graffitiview.graffitiHandleInterface.OnGraffitiHandleListener;
import com.obnelor.graffitiview.interfaces.OnWBModeChangedListener;
import com.obnelor.graffitiview.view.DrawableWebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnelor.graffitiview.roomcommand.Encryptor;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.classroom.ClassroomServer;

/**
 * Two whiteboards of one room (teacher and student) against the classroom stand-in; what one
 * board hands its screen to send goes to the other as the IM relay delivers it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WhiteboardTest {
    /**
     * Shared by every test. Data a test adds to its store, such as the "rooms" entry, stays there
     * for the tests that run later.
     */
    static ClassroomServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ClassroomServer.start(0, 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Builds an EnterRoom voucher for the given user in room 1001, which is hosted by user 501.
     * The FileInfo list is a 3-page pdf in Bk7Unit01 followed by an mp3, plus one HTML lesson in
     * Hd5Lesson01. The first-page test expects the board to open the first entry's folder.
     */
    static String voucher(int userId, int userType) {
        String json = "{\"Command\":\"EnterRoom\",\"UserID\":" + userId + ",\"UserName\":\"u" + userId + "\",\"UserType\":" + userType
                + ",\"Timestamp\":0,\"RoomInfo\":{\"HostID\":501,\"RoomType\":2,\"RoomID\":1001,\"RoomName\":\"英语小班课\"},"
                + "\"FileInfo\":[{\"FileID\":\"7\",\"FileName\":\"unit1.pdf\",\"FileDir\":\"Bk7Unit01\",\"PageNums\":\"3\"},"
                + "{\"FileID\":\"8\",\"FileName\":\"song.mp3\",\"FileDir\":\"Mu5Song01\",\"PageNums\":\"1\"}],"
                + "\"HtmlFileInfo\":[{\"FileID\":\"9\",\"FileName\":\"lesson.zip\",\"FileDir\":\"Hd5Lesson01\",\"PageNums\":\"3\"}]}";
        return "eclass://" + Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
    }

    /** A board on its own screen; it records what the board reports. */
    static class Board implements OnGraffitiHandleListener, OnWBModeChangedListener {
        /**
         * setup() drives the activity through create, start and resume, so each board's views
         * belong to a live screen of their own.
         */
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout layout = new FrameLayout(activity);
        final GraffitiInstance g;
        Board peer;
        /**
         * Every command this board handed out, in order. Tests index into it, so they assume each
         * stroke produces exactly one entry.
         */
        final List<String> sent = new ArrayList<>();
        /**
         * One "fileId|fileName|fileDir" line per onWhiteBoardUpLoad call. The failed-upload test
         * requires it to stay empty.
         */
        final List<String> catalogue = new ArrayList<>();
        /**
         * The page last reported by onPageNumberChange. Page-turn tests poll it.
         */
        int page;
        /**
         * A boxed Boolean, so null means no lock callback has arrived yet.
         */
        Boolean locked;

        Board(int userId, int userType) {
            this(voucher(userId, userType));
        }

        Board(String voucher) {
            // The layout gets its fixed size before GraffitiInstance is built on it.
            activity.setContentView(layout, new ViewGroup.LayoutParams(640, 480));
            g = new GraffitiInstance(activity, layout, voucher, "MFQlAbhVQAZCqaEZTs", this);
            // The constructor blocks until the view exists and isReady is set, or fails after 15
            // s. Every test therefore starts with a loaded first page.
            waitFor(() -> g.mGraffitiView != null && g.isReady);
        }

        /** As IMHelper delivers a whiteboard message: the "message" object of the envelope. */
        void receive(String command) {
            try {
                // Under Android's org.json, getString returns a nested object as its JSON text.
                // Both the encoded message strings the boards send and the literal JSON objects
                // the tests write get through this call.
                g.whiteBoardProcessData(new JSONObject(command).getString("message"));
            } catch (Exception e) {
                // Turns any parse or processing error into a test failure at the receive call
                // itself.
                throw new AssertionError(e);
            }
        }

        /**
         * Records the command, then delivers it to the peer in the same call. Tests can therefore
         * assert on the peer as soon as the sending call returns.
         */
        @Override public void onWhiteBoardData(String commandLine) {
            sent.add(commandLine);
            if (peer != null) {
                peer.receive(commandLine);
            }
        }
        @Override public void onPageNumberChange(int fileId, int currentPage, int pageNums) { page = currentPage; }
        @Override public void onLoadingStatus(boolean status) { }
        /**
         * Only the one-argument lock callback is recorded; the variant with a user id is ignored.
         */
        @Override public void onWhiteBoardLock(boolean status) { locked = status; }
        @Override public void onWhiteBoardLock(boolean status, int userId) { }
        @Override public void onWhiteBoardOperation(int operate, String value) { }
        @Override public void onMusicOperation(String operation, int currentTime, int totalTime) { }
        @Override public void onMusicProgressChanged(int currentTime, int totalTime) { }
        @Override public void onWhiteBoardUpLoad(String fileId, String fileName, String fileDir, int currentPage, int pageNums) {
            catalogue.add(fileId + "|" + fileName + "|" + fileDir);
        }
        @Override public void onScaleSize(int width, int height) { }
        @Override public void onCanUndoStackChanged(boolean canUndo) { }
        @Override public void onCanRedoStackChanged(boolean canRedo) { }
        @Override public void onWhiteBoardModeChange(String mode) { }
    }

    /** The student's board, then the teacher's (the board's user id is per process: the teacher's). */
    static Board[] room() {
        // The student is built first and the teacher second. Indexes are then fixed: r[0] is the
        // teacher and r[1] the student. The peers are linked only after both boards are built, so
        // nothing sent during construction is relayed.
        Board student = new Board(601, 2);
        Board teacher = new Board(501, 1);
        teacher.peer = student;
        student.peer = teacher;
        return new Board[]{teacher, student};
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // Turns a timeout in holds into an assertion failure.
        assertTrue(holds(condition));
    }

    /** Runs the main looper until the condition holds or 15 s have passed; tells whether it held. */
    public static boolean holds(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        boolean held;
        // The condition is checked before any idling, so one that already holds returns at once.
        // After the deadline, the last result checked is returned.
        while (!(held = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            // Runs pending main-thread tasks, then sleeps 10 ms so background loading can progress
            // between checks.
            shadowOf(getMainLooper()).idle();
            pause(10);
        }
        return held;
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static Bitmap image(GraffitiView view) {
        try {
            // mBitmap is private, so the page image is read by reflection.
            Field f = GraffitiView.class.getDeclaredField("mBitmap");
            f.setAccessible(true);
            return (Bitmap) f.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Takes flat x,y pairs: the first pair is DOWN, the last is UP, and the pairs between are
     * MOVEs. For example, (100,100, 150,120, 200,180) gives DOWN at (100,100), a single MOVE at
     * (150,120) (the loop runs only for i=2 because i < 4), and UP at (200,180). At least two
     * pairs are needed.
     */
    public static void stroke(GraffitiView view, float... xy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length - 2; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    @Test
    public void firstPageImageOfTheFirstDocumentLoads() throws Exception {
        Board b = new Board(501, 1);
        // The voucher's first FileInfo folder is the one opened.
        assertEquals("Bk7Unit01", b.g.mFileDir);
        assertEquals(1, b.page);
        Bitmap page = image(b.g.mGraffitiView);
        // Size is checked on the view's private bitmap, not on the view itself.
        assertEquals(320, page.getWidth());
        assertEquals(240, page.getHeight());
    }

    @Test
    public void runVoucherFetchesItsRoomCommandAndLoadsTheFirstPage() throws Exception {
        JsonObject entry = JsonParser.parseString("{\"ExtKey\":\"room1001-777\",\"RoomInfo\":{\"HostID\":501,\"RoomType\":2,"
                + "\"RoomID\":1001,\"RoomName\":\"英语小班课\"},\"FileInfo\":[{\"FileID\":\"7\",\"FileName\":\"unit1.pdf\","
                + "\"FileDir\":\"Bk7Unit01\",\"PageNums\":\"3\"}],\"HtmlFileInfo\":[],"
                + "\"Entry\":{\"UserID\":777,\"UserType\":2,\"UserName\":\"小明\"}}").getAsJsonObject();
        // The Run voucher below names only an ExtKey, so the room data the board needs must
        // already be in the server's store under "rooms".
        server.store.add("rooms", entry);
        String run = "eclass://" + Encryptor.encrypt("{\"Command\":\"Run\",\"ExtKey\":\"room1001-777\"}", "YOUR_DECRYPTION_KEY");
        Board b = new Board(run);
        // User type 2 comes from the stored Entry, because the Run voucher carries no user.
        assertEquals(2, b.g.mUserType);
        assertEquals("Bk7Unit01", b.g.mFileDir);
        assertEquals(320, image(b.g.mGraffitiView).getWidth());
    }

    @Test
    public void penStrokeAndEachShapeAreDrawnOnTheOtherBoard() throws Exception {
        Board[] r = room();
        ShapeType[] expected = {ShapeType.HAND_WRITE, ShapeType.LINE, ShapeType.HOLLOW_RECT, ShapeType.HOLLOW_OVAL};
        // Shape types 1 to 4 map in order to the expected array, with type 1 as HAND_WRITE.
        // Command type-1 in sent is therefore the stroke made in this pass.
        for (int type = 1; type <= 4; type++) {
            r[0].g.setChooseShapeType(type);
            stroke(r[0].g.mGraffitiView, 100, 100, 150, 120, 200, 180);
            JSONObject wb = new JSONObject(KeyEncoder_decode(r[0].sent.get(type - 1)));
            assertEquals("addobject", wb.getString("subcommand"));
            // The student's path stack is keyed by the objid string that the teacher sent.
            PathItem drawn = r[1].g.mGraffitiView.mPathStackBackup.get(wb.getString("objid"));
            assertNotNull(drawn);
            assertEquals(expected[type - 1], drawn.shapeType);
        }
        // Puts the teacher back on shape type 1, the hand-written pen.
        r[0].g.setChooseShapeType(1);
    }

    /** The "whiteboard" object of a sent command, decoded as the receiver decodes it. */
    static String KeyEncoder_decode(String command) throws Exception {
        // Sent envelopes carry "message" as an encoded string. KeyEncoder.decode turns it into
        // JSON, from which the "whiteboard" object is taken.
        String message = new JSONObject(command).getString("message");
        return new JSONObject(com.obnelor.graffitiview.roomcommand.KeyEncoder.decode(message)).getJSONObject("whiteboard").toString();
    }

    @Test
    public void undoAndClearApplyOnTheOtherBoard() throws Exception {
        Board[] r = room();
        stroke(r[0].g.mGraffitiView, 60, 60, 90, 90, 120, 100);
        stroke(r[0].g.mGraffitiView, 200, 60, 220, 90, 260, 100);
        // Both strokes have reached the student through the peer link.
        assertEquals(2, r[1].g.mGraffitiView.mPathStackBackup.size());
        // The objid of the second stroke, which undo must remove.
        String second = new JSONObject(KeyEncoder_decode(r[0].sent.get(1))).getString("objid");

        // The command string revokeGraffiti returns is fed to the student by hand.
        r[1].receive(r[0].g.revokeGraffiti());
        assertEquals(1, r[1].g.mGraffitiView.mPathStackBackup.size());
        // Only the newer stroke is gone; the first one is kept.
        assertFalse(r[1].g.mGraffitiView.mPathStackBackup.containsKey(second));

        // doRemoveAll clears the teacher's own board; doClearGraffito("removeall") builds the
        // command for the student.
        r[0].g.doRemoveAll();
        r[1].receive(r[0].g.doClearGraffito("removeall"));
        assertEquals(0, r[0].g.mGraffitiView.mPathStackBackup.size());
        assertEquals(0, r[1].g.mGraffitiView.mPathStackBackup.size());
    }

    @Test
    public void textAndPointerCommandsApplyOnTheBoard() throws Exception {
        Board b = new Board(601, 2);
        String text = "{\"message\":{\"type\":\"whiteboard\",\"whiteboard\":{\"subcommand\":\"addobject\",\"objtype\":\"text\","
                + "\"objid\":77,\"fileid\":7,\"filedir\":\"Bk7Unit01\",\"currentpage\":1,\"rect\":{\"left\":40,\"top\":50,\"right\":200,\"bottom\":80},"
                + "\"objdata\":{\"string\":\"Hello\",\"fontlib\":\"\",\"fontsize\":24,\"colour\":\"0X0000FF\"}}}}";
        b.receive(text);
        // The numeric objid 77 is looked up as the string key "77".
        PathItem item = b.g.mGraffitiView.mPathStackBackup.get("77");
        assertEquals(ShapeType.TEXT_BOX, item.shapeType);
        assertEquals("Hello", item.text);

        // textchanged reuses the same objid, so the existing item's text is replaced rather than a
        // new item being added.
        b.receive(text.replace("addobject", "textchanged").replace("Hello", "World"));
        assertEquals("World", b.g.mGraffitiView.mPathStackBackup.get("77").text);

        b.receive("{\"message\":{\"type\":\"whiteboard\",\"whiteboard\":{\"subcommand\":\"pointer\",\"status\":\"moving\",\"positionx\":120,\"positiony\":90}}}");
        Field x = GraffitiView.class.getDeclaredField("positionX");
        Field y = GraffitiView.class.getDeclaredField("positionY");
        x.setAccessible(true);
        y.setAccessible(true);
        // assertEquals(Object, Object) compares the boxed Integer 120 with the field's boxed
        // value. A field of another numeric type would not be equal even at the same number.
        assertEquals(120, x.get(b.g.mGraffitiView));
        assertEquals(90, y.get(b.g.mGraffitiView));
    }

    @Test
    public void anUndoRedrawsAReceivedTextAtItsOwnSize() throws Exception {
        Board[] r = room();
        // A received text object at font size 40.
        r[1].receive("{\"message\":{\"type\":\"whiteboard\",\"whiteboard\":{\"subcommand\":\"addobject\",\"objtype\":\"text\","
                + "\"objid\":77,\"fileid\":7,\"filedir\":\"Bk7Unit01\",\"currentpage\":1,\"rect\":{\"left\":40,\"top\":80,\"right\":300,\"bottom\":120},"
                + "\"objdata\":{\"string\":\"Hello\",\"fontlib\":\"\",\"fontsize\":40,\"colour\":\"0X0000FF\"}}}}");
        stroke(r[0].g.mGraffitiView, 60, 160, 90, 180, 120, 200);
        // Undoing the teacher's stroke makes the student redraw what remains onto mBitmapCanvas.
        r[1].receive(r[0].g.revokeGraffiti());
        ShadowCanvas canvas = shadowOf((Canvas) ReflectionHelpers.getField(r[1].g.mGraffitiView, "mBitmapCanvas"));
        // The most recent text drawn on the shadow canvas is the redrawn received text.
        ShadowCanvas.TextHistoryEvent redrawn = canvas.getDrawnTextEvent(canvas.getTextHistoryCount() - 1);
        assertEquals("Hello", redrawn.text);
        float received = ((Paint) ReflectionHelpers.getField(r[1].g.mGraffitiView, "mPaintTeacher")).getTextSize();
        // Its paint size must equal mPaintTeacher's text size exactly (zero tolerance).
        assertEquals(received, redrawn.paint.getTextSize(), 0f);
    }

    @Test
    public void pageTurnChangesBothBoards() throws Exception {
        Board[] r = room();
        r[0].g.turnPage("down", true);
        // The student must follow to page 2 with a rebuilt, ready view in the same folder.
        waitFor(() -> r[0].page == 2 && r[1].page == 2 && r[1].g.mGraffitiView != null && r[1].g.isReady);
        assertEquals("Bk7Unit01", r[1].g.mFileDir);

        // The stroke is made on page 2.
        stroke(r[0].g.mGraffitiView, 60, 60, 90, 90, 120, 100);
        r[0].g.turnPage("up", true);
        waitFor(() -> r[0].page == 1 && r[0].g.mGraffitiView != null && r[0].g.isReady);
        // Page 1 shows no paths: strokes belong to the page they were drawn on.
        assertEquals(0, r[0].g.mGraffitiView.mPathStackBackup.size());
        r[0].g.turnPage("down", true);
        // Back on page 2, its single stroke is shown again, so strokes survive page turns.
        waitFor(() -> r[0].page == 2 && r[0].g.mGraffitiView != null && r[0].g.mGraffitiView.mPathStackBackup.size() == 1);
    }

    @Test
    public void h5LessonOpensOnBothBoardsAndItsAnnotationsReachTheStudent() throws Exception {
        Board[] r = room();
        DrawableWebView[] webs = new DrawableWebView[2];
        for (int i = 0; i < 2; i++) {
            webs[i] = new DrawableWebView(r[i].activity);
            r[i].layout.addView(webs[i], new FrameLayout.LayoutParams(640, 480));
            // Each board is the listener for its own web view.
            r[i].g.enableWebMode(webs[i], r[i]);
        }
        // Lets the views lay out and measure themselves inside their 640×480 parent.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        for (DrawableWebView web : webs) {
            // Robolectric's WebView provider drops setFrame, so the view keeps a zero frame
            ReflectionHelpers.setField(web, "mRight", web.getMeasuredWidth());
            ReflectionHelpers.setField(web, "mBottom", web.getMeasuredHeight());
        }
        // Sharing on the teacher makes both web views load page 1.html of the lesson folder from
        // the server.
        r[0].g.switchAndShareWeb("9", "Hd5Lesson01", "lesson.zip");
        String url = "http://" + server.hostPort() + "/Hd5Lesson01/1.html";
        assertEquals(url, shadowOf(webs[0]).getLastLoadedUrl());
        assertEquals(url, shadowOf(webs[1]).getLastLoadedUrl());

        // the lesson has loaded in both views (the page's icon arrives)
        Bitmap icon = Bitmap.createBitmap(980, 551, Bitmap.Config.ARGB_8888);
        for (DrawableWebView web : webs) {
            shadowOf(web).getWebChromeClient().onReceivedIcon(web, icon);
        }
        // Only the teacher's view draws.
        webs[0].setMode(DrawableWebView.Mode.DRAW);
        long t = SystemClock.uptimeMillis();
        webs[0].dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 150, 0));
        webs[0].dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_MOVE, 140, 180, 0));
        webs[0].dispatchTouchEvent(MotionEvent.obtain(t, t + 2, MotionEvent.ACTION_MOVE, 200, 220, 0));
        webs[0].dispatchTouchEvent(MotionEvent.obtain(t, t + 3, MotionEvent.ACTION_UP, 200, 220, 0));
        // The last command sent is the annotation made by the gesture just above.
        JSONObject wb = new JSONObject(KeyEncoder_decode(r[0].sent.get(r[0].sent.size() - 1)));
        assertEquals("addgraffiti", wb.getString("subcommand"));
        assertEquals(2, wb.getJSONArray("objdata").length());
        // revokeGraffiti on the student's view returns the objid of its latest annotation.
        // Equality shows the teacher's annotation arrived there.
        assertEquals(wb.getInt("objid"), webs[1].revokeGraffiti());
    }

    @Test
    public void shortPageTurnFindsTheFolderOfTheOpenedFile() {
        Board[] r = room();
        // File id 12 is not in the voucher's file list. The student learns its folder only from
        // this open command.
        r[0].g.doOpenFileCommand("12", "unit1.pdf", "Bk7Unit01", 3);
        waitFor(() -> "Bk7Unit01".equals(r[1].g.mFileDir) && r[1].page == 1);
        // another client's page turn names only the file and the page
        r[1].receive("{\"message\":{\"type\":\"whiteboard\",\"whiteboard\":{\"subcommand\":\"pageturn\",\"fileid\":12,\"currentpage\":3}}}");
        waitFor(() -> r[1].page == 3);
        assertEquals("Bk7Unit01", r[1].g.mFileDir);
    }

    /**
     * Points serverHost at a port nothing listens on: a socket is bound to a free port, its number
     * is noted and the socket is closed. Connecting to that port then fails.
     */
    @Test
    public void photoUploadThatCannotReachTheServerIsReported() throws Exception {
        Board b = new Board(501, 1);
        String host = ServerUrls.serverHost;
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        ServerUrls.serverHost = "http://127.0.0.1:" + closed.getLocalPort();
        closed.close();
        try {
            b.g.uploadPhoto(b.activity, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
            // The failure must show up as the latest toast.
            waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
            // No catalogue entry is reported for the failed upload.
            assertTrue(b.catalogue.isEmpty());
        } finally {
            // serverHost is static, so it is restored for the tests that follow.
            ServerUrls.serverHost = host;
        }
    }

    @Test
    public void strokeArrivingWhileTheNextPageLoadsIsDrawnOnIt() {
        Board b = new Board(601, 2);
        // Asks for page 2 of file 7. The pen object below arrives before that page has loaded.
        b.g.doSendCurrentFilePage("Bk7Unit01", 7, 2, 3);
        b.receive("{\"message\":{\"type\":\"whiteboard\",\"whiteboard\":{\"subcommand\":\"addobject\",\"objtype\":\"pen\",\"objid\":55,"
                + "\"fileid\":7,\"filedir\":\"Bk7Unit01\",\"currentpage\":2,\"colour\":\"0XFF0000\",\"linewidth\":3,"
                + "\"objdata\":[{\"x\":10,\"y\":10},{\"x\":40,\"y\":30},{\"x\":80,\"y\":60}]}}}");
        // The object must end up in the page-2 view's stack once that page is shown.
        waitFor(() -> b.page == 2 && b.g.mGraffitiView != null && b.g.mGraffitiView.mPathStackBackup.containsKey("55"));
    }

    @Test
    public void runVoucherWhoseRoomCommandIsRefusedGivesNoRoom() {
        new Board(501, 1);
        String run = "eclass://" + Encryptor.encrypt("{\"Command\":\"Run\",\"ExtKey\":\"room1001-404\"}", "YOUR_DECRYPTION_KEY");
        // parseCommand gives null for a Run voucher whose ExtKey the server refuses.
        assertNull(com.obnelor.graffitiview.roomcommand.RoomCommandParser.parseCommand(run));
    }

    @Test
    public void lockAndUnlockReachTheStudent() {
        Board[] r = room();
        // The lock flag is inverted: doSendLockCommand(false, 0) makes the student report locked =
        // true, and (true, 0) reports false.
        r[1].receive(r[0].g.doSendLockCommand(false, 0));
        assertEquals(Boolean.TRUE, r[1].locked);
        r[1].receive(r[0].g.doSendLockCommand(true, 0));
        assertEquals(Boolean.FALSE, r[1].locked);
    }
}
