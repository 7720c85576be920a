/*
 * Runs ClassroomActivity end to end under Robolectric against a ClassroomServer started fresh for
 * each test. A test usually puts Peer members in a room first, then has this member enter through
 * an agreement, drives the screen's views, and checks what the peers hear, what the server
 * recorded, or what the screen shows. Most checks poll with waitFor, since IM traffic and server
 * replies arrive on other threads. Whiteboard commands travel Base64-encoded inside the message,
 * so board decodes them before matching. Teardown destroys the screen if it still lives, closes
 * every peer, then stops the server.
 */
package com.quasaro.qclasssdk.activity;

import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.stroke;
import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.obnelor.graffitiview.graffitiViewDraw.GraffitiView;
import com.quasaro.qclasssdk.R;
import com.quasaro.qclasssdk.bean.SortMemberBean;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.classroom.ClassroomServer;

/** The classroom's jobs, each from the agreement the eclass enter-room gives, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomActivityTest {
    /**
     * A new server per test keeps room members and stored records from carrying over between
     * tests.
     */
    private ClassroomServer server;
    private ActivityController<ClassroomActivity> screen;
    /**
     * Every peer made through peer is kept here so teardown can unregister it.
     */
    private final List<Classroom.Peer> peers = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = ClassroomServer.start(0, 0);
    }

    @After
    public void stop() throws Exception {
        // Some tests destroy the screen themselves; checking isDestroyed keeps teardown from
        // driving a destroyed controller through its lifecycle again.
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        // Peers are closed while the server still runs, so their unregister reaches it.
        for (Classroom.Peer p : peers) {
            p.close();
        }
        server.stop();
    }

    /** Another member, in the room before this one. */
    private Classroom.Peer peer(int room, int userId, String name, int type) throws Exception {
        Classroom.Peer p = new Classroom.Peer(server, room, userId, name, type);
        peers.add(p);
        // Waiting until the server lists the peer means it has registered and joined before the
        // screen enters, so the screen's member list includes it.
        waitFor(() -> server.im.members(room).contains(userId));
        return p;
    }

    /** This member enters the room and has its member list. */
    private ClassroomActivity enter(int room, int roomType, int userId, String name, int type) throws Exception {
        screen = Classroom.open(Classroom.agreement(server, room, roomType, userId, name, type));
        ClassroomActivity a = screen.get();
        TextView count = a.findViewById(R.id.tv_member_number);
        // Entry counts as done only when the server lists this member and the member count text
        // has been filled, which shows the screen has its member list.
        waitFor(() -> server.im.members(room).contains(userId) && count.getText().length() > 0);
        return a;
    }

    private static String live(String fields) {
        // Wraps fields in the {"message":{...}} envelope that live messages use here, e.g.
        // live("\"type\":\"chat\"") gives {"message":{"type":"chat"}}.
        return "{\"message\":{" + fields + "}}";
    }

    @Test
    public void entersTheRoomAndSeesItsMembers() throws Exception {
        peer(1001, 501, "王老师", 1);
        ClassroomActivity a = enter(1001, 2, 502, "张三", 2);
        // One peer plus this member makes the count read 2.
        waitFor(() -> "2".equals(((TextView) a.findViewById(R.id.tv_member_number)).getText().toString()));
    }

    @Test
    public void theRoomPasswordLetsInAndAWrongOneIsRefused() throws Exception {
        // Opening room 1002 shows a password dialog; the first value entered is refused and the
        // screen finishes, so it is torn down before the second try.
        screen = Classroom.open(Classroom.agreement(server, 1002, 3, 701, "李四", 2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_pwd)).setText("1357");
        dialog.findViewById(R.id.tv_input_sure).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();

        screen = Classroom.open(Classroom.agreement(server, 1002, 3, 701, "李四", 2));
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_pwd)).setText("2468");
        dialog.findViewById(R.id.tv_input_sure).performClick();
        // The accepted password leaves the screen running, and the server then lists the member in
        // the room.
        assertFalse(screen.get().isFinishing());
        waitFor(() -> server.im.members(1002).contains(701));
    }

    @Test
    public void chatWithEmojiGoesOutAndComesIn() throws Exception {
        Classroom.Peer teacher = peer(1001, 501, "王老师", 1);
        ClassroomActivity a = enter(1001, 2, 502, "张三", 2);
        a.mEtBody.setText("hello ");
        a.findViewById(R.id.iv_emoji).performClick();
        GridView emoji = ShadowDialog.getLatestDialog().findViewById(R.id.gv_emoji);
        // Grid position 2 appends an emoji token after the typed text; the teacher must then see
        // it as </003/>.
        emoji.performItemClick(null, 2, 0);
        a.findViewById(R.id.btn_send).performClick();
        waitFor(() -> teacher.heard("\"text\":\"hello </003/>\""));
        // The sent line also shows in this member's own history, so the adapter holds one entry.
        assertEquals(1, a.mChatHistoryAdapter.getCount());

        // An incoming line with an emoji token must render that token as one ImageSpan in the chat
        // text view.
        teacher.say(1, live("\"type\":\"chat\",\"body\":{\"text\":\"hi </005/>\",\"user\":\"王老师\",\"time\":\"10:00:00\",\"usertype\":1}"));
        waitFor(() -> a.mChatHistoryAdapter.getCount() == 2);
        TextView line = a.mChatHistoryAdapter.getView(1, null, a.mLvChatMember).findViewById(R.id.tv_chatcontent);
        Spanned text = (Spanned) line.getText();
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
    }

    @Test
    public void chatHistoryBringsEarlierMessages() throws Exception {
        Classroom.Peer teacher = peer(1001, 501, "王老师", 1);
        Classroom.Peer other = peer(1001, 503, "李四", 2);
        // This message is sent before the member enters, so it can reach the screen only through
        // the history request; waiting for the other peer first shows the server has relayed it.
        teacher.say(1, live("\"type\":\"chat\",\"body\":{\"text\":\"早上好\",\"user\":\"王老师\",\"time\":\"09:00:00\",\"usertype\":1}"));
        waitFor(() -> other.heard("早上好"));
        ClassroomActivity a = enter(1001, 2, 502, "张三", 2);
        a.mTvLoadHistoryChat.performClick();
        waitFor(() -> a.mChatHistoryAdapter.getCount() == 1);
        assertEquals("早上好", a.mChatMsgLists.get(0).getText());
        // With a single earlier message, the history request leaves nothing more to load.
        assertTrue(a.mNoMoreChatHistory);
    }

    @Test
    public void aChatWordIsTranslated() throws Exception {
        Classroom.Peer teacher = peer(1001, 501, "王老师", 1);
        ClassroomActivity a = enter(1001, 2, 502, "张三", 2);
        teacher.say(1, live("\"type\":\"chat\",\"body\":{\"text\":\"apple\",\"user\":\"王老师\",\"time\":\"10:00:00\",\"usertype\":1}"));
        waitFor(() -> a.mChatHistoryAdapter.getCount() == 1);
        // A long click on a chat line opens a popup menu whose first entry asks for a translation,
        // shown in a dialog.
        a.mChatHistoryAdapter.getView(0, null, a.mLvChatMember).findViewById(R.id.tv_chatcontent).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        menu.getAdapter().getView(0, null, menu).performClick();
        // The dialog is created after a reply arrives, so the check polls until the latest dialog
        // holds the translation view with the expected text.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.findViewById(R.id.tv_translation) != null
                    && "苹果".equals(((TextView) d.findViewById(R.id.tv_translation)).getText().toString());
        });
    }

    @Test
    public void membersAreSortedByPinyinAndFiltered() throws Exception {
        peer(2001, 801, "张三", 2);
        peer(2001, 802, "李四", 2);
        peer(2001, 803, "王五", 2);
        ClassroomActivity a = enter(2001, 3, 804, "赵六", 2);
        // All three peers and this member must be counted before the list is opened, or the sort
        // would be checked on a partial list.
        waitFor(() -> "4".equals(((TextView) a.findViewById(R.id.tv_member_number)).getText().toString()));
        a.findViewById(R.id.rl_member).performClick();
        // Names sort by pinyin: li, wang, zhang, zhao.
        assertEquals("[李四, 王五, 张三, 赵六]", names(a));
        ((EditText) a.findViewById(R.id.filter_edit)).setText("zh");
        // The filter "zh" keeps the two names whose pinyin starts with zh; "xyz" matches none and
        // empties the adapter.
        assertEquals("[张三, 赵六]", names(a));
        ((EditText) a.findViewById(R.id.filter_edit)).setText("xyz");
        assertEquals("[]", names(a));
    }

    private static String names(ClassroomActivity a) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.mSortMemberAdapter.getCount(); i++) {
            names.add(((SortMemberBean) a.mSortMemberAdapter.getItem(i)).getUsername());
        }
        return names.toString();
    }

    @Test
    public void aPraiseGoesToTheMemberAndOneComesIn() throws Exception {
        Classroom.Peer student = peer(1001, 502, "张三", 2);
        ClassroomActivity a = enter(1001, 2, 501, "王老师", 1);
        a.findViewById(R.id.rl_member).performClick();
        // Sorted by pinyin, the host's own row is first, so row 1 is the student.
        View row = a.mSortMemberAdapter.getView(1, null, (ListView) a.findViewById(R.id.lv_member));
        row.findViewById(R.id.rl_praise).performClick();
        waitFor(() -> student.heard("\"subcommand\":\"like\",\"userid\":502"));

        // A praise addressed to the host must raise a toast with the sender's name and show the
        // gif view.
        student.say(3, live("\"type\":\"praise\",\"subcommand\":\"like\",\"userid\":501"));
        waitFor(() -> ("王老师" + a.getString(R.string.get_a_like)).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_gif).getVisibility());
    }

    @Test
    public void theHostLocksLimitsMutesAndKicksAMember() throws Exception {
        Classroom.Peer student = peer(1001, 502, "张三", 2);
        ClassroomActivity a = enter(1001, 2, 501, "王老师", 1);
        // Each pass reopens the member menu for user 502 and picks one entry; the last pick asks
        // for confirmation, which then sends goout, so it comes after the other four commands.
        for (int position : new int[]{0, 1, 3, 4, 2}) {
            a.onMenuClick("502");
            ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
            menu.performItemClick(null, position, 0);
        }
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> student.heard("\"subcommand\":\"goout\",\"userid\":502"));
        // The first message the student received is the lock command, carried Base64-encoded in
        // the whiteboard field, so it is decoded before matching.
        String lock = new String(java.util.Base64.getDecoder().decode(com.google.gson.JsonParser.parseString(student.received.get(0))
                .getAsJsonObject().getAsJsonObject("message").get("whiteboard").getAsString()), "UTF-8");
        assertTrue(lock, lock.contains("\"subcommand\":\"lock\",\"status\":\"true\",\"userid\":502"));
        assertTrue(student.heard("\"subcommand\":\"limittalk\",\"userid\":502"));
        assertTrue(student.heard("\"subcommand\":\"mic\",\"userid\":502"));
        assertTrue(student.heard("\"subcommand\":\"camera\",\"userid\":502"));
    }

    @Test
    public void theHostOfALargeClassHandsTheStageToAMember() throws Exception {
        Classroom.Peer student = peer(2002, 802, "李四", 2);
        ClassroomActivity a = enter(2002, 3, 801, "王老师", 1);
        a.findViewById(R.id.rl_member).performClick();
        // In a room of type 3, the first entry of a member's menu hands the stage to that member,
        // which the adapter records in mAnchorID.
        a.mSortMemberAdapter.getView(1, null, (ListView) a.findViewById(R.id.lv_member)).findViewById(R.id.iv_menu).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        waitFor(() -> student.heard("\"subcommand\":\"changehost\",\"userid\":802"));
        assertEquals(802, a.mSortMemberAdapter.mAnchorID);
    }

    @Test
    public void aKickedMemberLeavesTheRoom() throws Exception {
        Classroom.Peer teacher = peer(1001, 501, "王老师", 1);
        ClassroomActivity a = enter(1001, 2, 502, "张三", 2);
        // A goout naming this member must remove it from the server's room and show the dialog
        // with the matching message.
        teacher.say(3, live("\"type\":\"control\",\"subcommand\":\"goout\",\"userid\":502,\"hostid\":501"));
        waitFor(() -> !server.im.members(1001).contains(502));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.course_detail_live_receive_goout), message.getText().toString());
    }

    @Test
    public void theTimerStartsWhenTheOneToOneClassBegins() throws Exception {
        // In a one-to-one room (type 1) the host enters first; when a student then joins, the
        // screen sends a timer start.
        enter(3001, 1, 901, "王老师", 1);
        Classroom.Peer student = peer(3001, 902, "张三", 2);
        waitFor(() -> student.heard("\"type\":\"timer\",\"subcommand\":\"start\""));
        screen.pause().stop().destroy();

        Classroom.Peer teacher = peer(3002, 911, "王老师", 1);
        ClassroomActivity b = enter(3002, 1, 912, "张三", 2);
        // Here the roles swap: the host peer sends the start with a count of 0 to the student's
        // screen.
        teacher.say(3, live("\"type\":\"timer\",\"subcommand\":\"start\",\"secondcounts\":0"));
        waitFor(() -> b.getString(R.string.course_detail_live_start_class).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // With a start count of 0, 3500 ms of main-looper time holds three whole seconds, so the
        // timer reads 00:00:03.
        assertEquals("00:00:03", ((TextView) b.mTimerView.findViewById(R.id.tv_count_time)).getText().toString());
    }

    @Test
    public void videoBoxesShowTheLocalAndTheRemoteStreams() throws Exception {
        peer(1001, 502, "张三", 2);
        ClassroomActivity a = enter(1001, 2, 501, "王老师", 1);
        // The first box fills before any other engine joins.
        waitFor(() -> a.mFlRemoteVideoViewContainer.getChildCount() == 1);
        RtcEngine other = RtcEngine.create(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY", new IRtcEngineEventHandler() {
        });
        other.enableVideo();
        // A second engine joins channel "1001", the room id as text, as user 502; its stream must
        // show as a SurfaceView tagged with 502 in mFlLocalVideoViewContainer.
        other.joinChannel("", "1001", "", 502);
        waitFor(() -> a.mFlLocalVideoViewContainer.getChildCount() == 1
                && Integer.valueOf(502).equals(a.mFlLocalVideoViewContainer.getChildAt(0).getTag()));
        assertTrue(a.mFlLocalVideoViewContainer.getChildAt(0) instanceof SurfaceView);
        other.leaveChannel();
    }

    @Test
    public void aSharedStreamPlaysAndCloses() throws Exception {
        Classroom.Peer teacher = peer(1001, 501, "王老师", 1);
        ClassroomActivity a = enter(1001, 2, 502, "张三", 2);
        // An open with a liveurl must show the stream frame and add the fragment tagged
        // videoStream; a close hides the frame.
        teacher.say(3, live("\"type\":\"sharescreen\",\"subcommand\":\"open\",\"liveurl\":\"http://" + server.hostPort() + "/live/stream.mp4\""));
        waitFor(() -> a.findViewById(R.id.fl_video_stream_show).getVisibility() == View.VISIBLE
                && a.getFragmentManager().findFragmentByTag("videoStream") != null);
        teacher.say(3, live("\"type\":\"sharescreen\",\"subcommand\":\"close\""));
        waitFor(() -> a.findViewById(R.id.fl_video_stream_show).getVisibility() == View.GONE);
    }

    @Test
    public void aSharedStreamReconnectsAfterEachDrop() throws Exception {
        Classroom.Peer teacher = peer(1001, 501, "王老师", 1);
        enter(1001, 2, 502, "张三", 2);
        String url = "http://" + server.hostPort() + "/live/stream.mp4";
        // Registering media info lets ShadowMediaPlayer prepare the URL, and the create listener
        // keeps each player the screen makes, in order.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        teacher.say(3, live("\"type\":\"sharescreen\",\"subcommand\":\"open\",\"liveurl\":\"" + url + "\""));
        // more drops than the five retries a single outage gets, each one reconnecting
        for (int drop = 1; drop <= 7; drop++) {
            // A copy is taken because the lambda needs an effectively final value.
            int opened = drop;
            // Each round waits for player number drop to be started, fails it with an I/O error,
            // then advances the looper so the reconnect delay can pass.
            waitFor(() -> players.size() == opened && shadowOf(players.get(opened - 1)).getState() == ShadowMediaPlayer.State.STARTED);
            shadowOf(players.get(drop - 1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // Seven failures followed by a reconnect each time leave eight players in all.
        waitFor(() -> players.size() == 8);
    }

    @Test
    public void theHostLeavesAndItsRecordingStops() throws Exception {
        Classroom.Peer student = peer(1001, 502, "张三", 2);
        ClassroomActivity a = enter(1001, 2, 501, "王老师", 1);
        // The host leaves; afterwards the server must drop user 501 from the room and store a
        // recording record whose action is stop.
        a.onBackPressed();
        screen.pause().stop().destroy();
        waitFor(() -> !server.im.members(1001).contains(501));
        waitFor(() -> {
            for (JsonElement r : server.store.all("recordings")) {
                if ("stop".equals(r.getAsJsonObject().get("action").getAsString())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aSecondLoginEndsTheFirst() throws Exception {
        // This member enters first, then a peer registers with the same user id 502, which must
        // raise the re-login dialog on the first screen.
        ClassroomActivity a = enter(1001, 2, 502, "张三", 2);
        peer(1001, 502, "张三", 2);
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.findViewById(android.R.id.message) != null
                    && a.getString(R.string.course_detail_re_login).equals(((TextView) d.findViewById(android.R.id.message)).getText().toString());
        });
    }

    @Test
    public void aQuickAnswerIsSentAndARaisedHandReachesTheHost() throws Exception {
        Classroom.Peer teacher = peer(1001, 501, "王老师", 1);
        ClassroomActivity a = enter(1001, 2, 502, "张三", 2);
        // A long click on the chat input opens the quick-answer list; its first entry sends a chat
        // line the teacher must hear.
        a.mEtBody.performLongClick();
        ListView answers = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        answers.getAdapter().getView(0, null, answers).performClick();
        waitFor(() -> teacher.heard("\"text\":\"听懂了\""));
        // The raise-hand button sends a handup command to the host.
        a.findViewById(R.id.raise_hand).performClick();
        waitFor(() -> teacher.heard("\"subcommand\":\"handup\""));
    }

    /** The whiteboard commands a member heard, as their senders wrote them. */
    private static String board(Classroom.Peer p) {
        StringBuilder all = new StringBuilder();
        for (String m : p.received) {
            // Every received message must be a JSON object with a "message" object holding a
            // "type"; only whiteboard messages contribute, decoded and joined in arrival order.
            com.google.gson.JsonObject message = com.google.gson.JsonParser.parseString(m).getAsJsonObject().getAsJsonObject("message");
            if ("whiteboard".equals(message.get("type").getAsString())) {
                all.append(new String(java.util.Base64.getDecoder().decode(message.get("whiteboard").getAsString()), java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        return all.toString();
    }

    private static GraffitiView page(ClassroomActivity a) throws Exception {
        // The whiteboard page is added after entry, so this waits until the first child of the
        // container is a GraffitiView.
        waitFor(() -> a.mGraffitiContainer.getChildCount() > 0 && a.mGraffitiContainer.getChildAt(0) instanceof GraffitiView);
        return (GraffitiView) a.mGraffitiContainer.getChildAt(0);
    }

    @Test
    public void theHostDrawsTurnsThePageAndOpensAFileOfTheCatalogue() throws Exception {
        Classroom.Peer student = peer(1003, 502, "张三", 2);
        ClassroomActivity a = enter(1003, 2, 501, "王老师", 1);
        GraffitiView view = page(a);
        // The edit button puts the board in drawing mode, so the stroke below is sent to peers as
        // an addobject command.
        a.promotedActionsLibrary.meunEditButton.performClick();
        stroke(view, 60, 60, 90, 90, 120, 100);
        waitFor(() -> board(student).contains("\"subcommand\":\"addobject\""));
        // the page has loaded: its number and the arrows show and the spinner is gone; the arrow turns the page
        waitFor(() -> a.mPageText.getVisibility() == View.VISIBLE && a.mArrowRight.getVisibility() == View.VISIBLE
                && a.mProgressBar.getVisibility() == View.GONE);
        // The right arrow moves to page 2, which peers hear as currentpage 2 and the page text
        // shows as 2/ followed by the total.
        a.mArrowRight.performClick();
        waitFor(() -> board(student).contains("\"currentpage\":2") && a.mPageText.getText().toString().startsWith("2/"));

        a.promotedActionsLibrary.menuFileButton.performClick();
        // Cancelling the file dialog must leave the file button enabled, so it can be opened
        // again.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.promotedActionsLibrary.menuFileButton.isEnabled());
        a.promotedActionsLibrary.menuFileButton.performClick();
        ListView files = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The catalogue lists three files; opening the first must send a board command carrying
        // that file's identifier.
        assertEquals(3, files.getCount());
        files.performItemClick(null, 0, 0);
        waitFor(() -> board(student).contains("IdHYwoLGnCVXctW"));
    }

    /**
     * Depth-first search for the first ListView in a view tree; returns null if the tree has none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theHostPlaysTheRoomsMusic() throws Exception {
        Classroom.Peer student = peer(1003, 502, "张三", 2);
        ClassroomActivity a = enter(1003, 2, 501, "王老师", 1);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/song.mp3";
        // The room's music file is downloaded to external storage after entry; media info can be
        // registered only once the file has content, here with a length of 2000 ms.
        waitFor(() -> new File(path).length() > 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        page(a);
        a.promotedActionsLibrary.menuFileButton.performClick();
        // Catalogue item 2 opens the music; the play button then sends a play action on the board
        // and updates the name label.
        findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 2, 0);
        a.findViewById(R.id.iv_music_play_pause).performClick();
        waitFor(() -> board(student).contains("\"action\":\"play\""));
        waitFor(() -> a.getString(R.string.course_detail_music_play).equals(((TextView) a.findViewById(R.id.tv_music_name)).getText().toString()));
    }

    @Test
    public void aPhotoAndADocumentAreUploaded() throws Exception {
        Classroom.Peer student = peer(1001, 502, "张三", 2);
        ClassroomActivity a = enter(1001, 2, 501, "王老师", 1);
        page(a);
        // The record count before the upload locates the new record by index afterwards.
        int before = server.store.all("board_files").size();
        File photo = new File(Environment.getExternalStorageDirectory(), "photo1.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        a.promotedActionsLibrary.menuCameraButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choosePhoto).performClick();
        // Robolectric does not run the picker, so its result is delivered by hand with the photo's
        // file URI.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> server.store.all("board_files").size() == before + 1);
        waitFor(() -> board(student).contains("\"subcommand\":\"openfile\""));
        assertTrue(catalogued(a, server.store.all("board_files").get(before).getAsJsonObject()));

        File doc = new File(Environment.getExternalStorageDirectory(), "unit2.pdf");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("%PDF-1.4 unit 2".getBytes());
        }
        a.promotedActionsLibrary.menuCameraButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_upload).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        // The document is stored on the server, and the screen starts mCheckFileDirTask to follow
        // its conversion while a dialog is showing.
        waitFor(() -> server.store.find("board_files", "FileName", "unit2.pdf") != null && a.mCheckFileDirTask != null);
        Dialog converting = ShadowDialog.getLatestDialog();
        waitFor(() -> {
            // The looper advances in 200 ms steps so the screen's delayed checks run until the
            // converting dialog closes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return !converting.isShowing();
        });
        assertTrue(catalogued(a, server.store.find("board_files", "FileName", "unit2.pdf")));
    }

    /**
     * A file counts as catalogued when a catalogue entry has the same FileDir as the server's
     * record.
     */
    private static boolean catalogued(ClassroomActivity a, com.google.gson.JsonObject file) {
        for (com.obnelor.graffitiview.bean.CatalogBean c : a.mCatalogLists) {
            if (c.getFileDir().equals(file.get("FileDir").getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void theHostShowsTheRemarksAndRefreshesThePage() throws Exception {
        peer(1001, 502, "张三", 2);
        ClassroomActivity a = enter(1001, 2, 501, "王老师", 1);
        // Room remarks arrive after entry, so the button is clicked only once they are set.
        waitFor(() -> a.mRoomRemarks != null);
        a.findViewById(R.id.btn_wb_remarks).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_remarks).getVisibility());
        assertEquals("第三单元：朗读课文，完成练习一", ((TextView) a.findViewById(R.id.tv_remarks_content)).getText().toString());

        GraffitiView view = page(a);
        a.promotedActionsLibrary.meunEditButton.performClick();
        stroke(view, 60, 60, 90, 90, 120, 100);
        // One drawn stroke must be in the view's stroke stack before refresh, or the drop to zero
        // would prove nothing.
        waitFor(() -> strokes(view) == 1);
        a.findViewById(R.id.btn_wb_refresh).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> strokes(view) == 0);
    }

    private static int strokes(GraffitiView view) {
        // The stroke stack is a private field read by reflection; a null field counts as no
        // strokes.
        java.util.Map<?, ?> stack = org.robolectric.util.ReflectionHelpers.getField(view, "mPathStackBackup");
        return stack == null ? 0 : stack.size();
    }
}
