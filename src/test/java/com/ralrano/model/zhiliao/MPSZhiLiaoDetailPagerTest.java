/*
 * Tests the question detail screen under the learner account: reading question 1 and its answer,
 * praising that answer, following and then unfollowing question 2, and deleting question 1 from
 * its owner menu. It also holds the helpers the other question tests import. open builds the
 * screen with the dataid extra, adds isAdmin when asked, and waits for the answer-count header.
 * The other helpers look up text by id, build the first answer row, and read or confirm the latest
 * dialog.
 */
package com.ralrano.model.zhiliao;

import static com.ralrano.model.zhiliao.MPSQAFindFragmentTest.waitFor;
import static com.ralrano.utils.Screen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.Reply;
import com.ralrano.utils.WithRestServer;

import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class MPSZhiLiaoDetailPagerTest extends WithRestServer {
    /** The question screen as a list opens it, once its answers are there. */
    static MPSZhiLiaoDetailPager open(int id, boolean admin) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MPSZhiLiaoDetailPager.class).putExtra("dataid", id);
        if (admin) {
            intent.putExtra("isAdmin", true);
        }
        MPSZhiLiaoDetailPager detail = Robolectric.buildActivity(MPSZhiLiaoDetailPager.class, intent).setup().get();
        // The header reads a count followed by 个回答 once the answers have arrived, so that suffix
        // marks the loaded state.
        waitFor(() -> text(detail, R.id.tv_title_txt).endsWith("个回答"));
        return detail;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity detail, int id) {
        return text(detail.getWindow().getDecorView(), id);
    }

    /** The row of the first answer (the list's rows: pull header, question, answers). */
    static View firstAnswer(MPSZhiLiaoDetailPager detail) {
        ListView list = ((PullToRefreshListView) detail.findViewById(R.id.refresh_listview)).getRefreshableView();
        // getView with a null convertView builds a fresh row from the current data, which is why
        // the praise wait calls firstAnswer again instead of reusing the old row.
        return list.getAdapter().getView(2, null, list);
    }

    /** The message of the dialog shown last, once it is there. */
    static String dialogMessage() throws InterruptedException {
        // All three checks are needed: a dialog can exist without showing yet, or can be another
        // dialog that has no core message view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(ralrano.core.R.id.core_dialog_message) != null);
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ralrano.core.R.id.core_dialog_message);
    }

    static void confirm() throws InterruptedException {
        // Taps without waiting, so callers rely on the dialog already being up.
        tap(ShadowDialog.getLatestDialog().findViewById(ralrano.core.R.id.core_dialog_positive));
    }

    @Test
    public void learnerReadsTheAnswersPraisesOneFollowsAndDeletesHisQuestion() throws Exception {
        new Reply().signIn("xueyuan", "123456");
        MPSZhiLiaoDetailPager detail = open(1, false);
        assertEquals("1个回答", text(detail, R.id.tv_title_txt));
        assertEquals("新员工第一周该学什么？", text(detail, R.id.tv_header_title));
        View answer = firstAnswer(detail);
        assertEquals("李管理", text(answer, R.id.tv_answer_owner_name));
        // The praise count starts at 0 and must read 1 after the tap below.
        assertEquals("0", text(answer, R.id.tv_answer_owner_count));

        tap(answer.findViewById(R.id.ll_answer_zan));
        waitFor(() -> "1".equals(text(firstAnswer(detail), R.id.tv_answer_owner_count)));
        // The store records the praise as user id 1 in the answer's approvers array.
        assertTrue(server.store.byId("discusses", 1).getAsJsonArray("approvers").contains(new JsonPrimitive(1)));

        // another's question: followed, then no longer
        MPSZhiLiaoDetailPager other = open(2, false);
        // Tapping the same icon twice toggles the follow: first a concern record for question 2
        // appears, then it is removed.
        tap(other.findViewById(R.id.airplane_attention_img));
        waitFor(() -> server.store.first("concerns", c -> c.get("plane").getAsInt() == 2) != null);
        tap(other.findViewById(R.id.airplane_attention_img));
        waitFor(() -> server.store.first("concerns", c -> c.get("plane").getAsInt() == 2) == null);

        // his own question: deleted from its menu
        tap(detail.findViewById(R.id.airplane_attention_img));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.from_camare));
        confirm();
        waitFor(detail::isFinishing);
        assertNull(server.store.byId("planes", 1));
    }
}
