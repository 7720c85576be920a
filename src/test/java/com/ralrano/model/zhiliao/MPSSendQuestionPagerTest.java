/*
 * Runs the step-by-step ask-a-question wizard end to end against the test server: title, then
 * content with an optional picture, then an expert choice and, for the manager account, a group
 * choice. The test then checks what the server stored and which dialog appeared. Each step is its
 * own fragment and the steps reuse view ids, so shown() looks the id up in the visible fragment,
 * and next() taps that step's right title-bar button. The upload host is aimed at the test server
 * before each test and cleared after it. runWizard also drives the wizard as the detail screen
 * starts it, to edit a question, answer one or edit an answer, and hands its result back by hand.
 */
package com.ralrano.model.zhiliao;

import static com.ralrano.model.zhiliao.MPSQAFindFragmentTest.openFind;
import static com.ralrano.model.zhiliao.MPSQAFindFragmentTest.page;
import static com.ralrano.model.zhiliao.MPSQAFindFragmentTest.rowTitle;
import static com.ralrano.model.zhiliao.MPSQAFindFragmentTest.waitFor;
import static com.ralrano.utils.Screen.tap;
import static com.ralrano.model.zhiliao.MPSZhiLiaoDetailPagerTest.confirm;
import static com.ralrano.model.zhiliao.MPSZhiLiaoDetailPagerTest.dialogMessage;
import static com.ralrano.model.zhiliao.MPSZhiLiaoDetailPagerTest.open;
import static com.ralrano.model.zhiliao.MPSZhiLiaoDetailPagerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrano.modules.ZhiliaoReplyEntity;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.Reply;
import com.ralrano.utils.WithRestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class MPSSendQuestionPagerTest extends WithRestServer {

    @Before
    public void pointTheUploadsAtTheServer() {
        // Uploads go to the test server's upload path through this process-wide property, so it is
        // set per test and cleared in the After method to keep it from leaking into other tests.
        System.setProperty("qiniu_upload_host", server.baseUrl() + "upload/");
    }

    @After
    public void forgetTheUploadHost() {
        System.clearProperty("qiniu_upload_host");
    }

    /** The view of the step shown now (the steps share their ids). */
    static View shown(Activity pager, int id) {
        // Fragments of earlier steps can stay in the manager while hidden, so only a visible
        // fragment counts; the first match in the manager's order wins, and null means no visible
        // step has the id yet, which the callers' waits rely on.
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) pager).getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getView().findViewById(id) != null) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    /** Text typed into a field: the cursor ends after it. */
    static void type(EditText field, String text) {
        field.setText(text);
        field.setSelection(field.length());
    }

    static void next(Activity pager) throws InterruptedException {
        tap(shown(pager, R.id.titlebar_right_btn));
    }

    /** A picture picked from the gallery, as the pick screen hands it back. */
    static void pickPicture(MPSSendQuestionPager pager) throws Exception {
        // The add-file button starts the pick screen for a result; nothing runs that screen, so
        // its answer is delivered below by hand.
        tap(shown(pager, R.id.create_add_file_btn));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shelf.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 64 by 48 JPEG is written to the cache dir, so the screen gets an actual image
            // file to read and upload.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowActivity shadow = shadowOf(pager);
        // The same intent that was started for the result is passed back, so the activity receives
        // the result under its request code.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void learnerAsksWithAPictureAndAnExpertAndSeesItInTheList() throws Exception {
        new Reply().signIn("xueyuan", "123456");
        MPSSendQuestionPager pager = Robolectric.buildActivity(MPSSendQuestionPager.class).setup().get();
        // no title, no next step
        assertFalse(shown(pager, R.id.titlebar_right_btn).isEnabled());
        type((EditText) shown(pager, R.id.question_input_edit), "收银台怎么交接？");
        next(pager);
        // The next-step button id exists on every step, so the wait also requires its label to
        // read 下一步, the label of the content step.
        waitFor(() -> shown(pager, R.id.create_input_edit) != null && "下一步".equals(((TextView) shown(pager, R.id.titlebar_right_btn)).getText().toString()));
        type((EditText) shown(pager, R.id.create_input_edit), "交班时要点清现金。");
        pickPicture(pager);
        next(pager);
        waitFor(() -> shown(pager, R.id.maven_list_view) != null);
        ListView experts = ((gikoomlp.core.pulltorefresh.library.PullToRefreshListView) shown(pager, R.id.maven_list_view)).getRefreshableView();
        // The count of 5 includes the pull header row.
        waitFor(() -> experts.getCount() == 5);
        // A null view with position 1 picks the first expert after the header.
        experts.performItemClick(null, 1, 0);
        next(pager);

        // The question is posted after the last step completes asynchronously, so the store is
        // polled until a plane with this title exists.
        waitFor(() -> server.store.first("planes", p -> "收银台怎么交接？".equals(p.get("title").getAsString())) != null);
        JsonObject asked = server.store.first("planes", p -> "收银台怎么交接？".equals(p.get("title").getAsString()));
        String content = asked.get("content").getAsString();
        // The content is the typed text, a newline, then an img tag whose src starts at the test
        // server's files path, so the picture was uploaded and its URL inlined; content is the
        // message on failure.
        assertTrue(content, content.startsWith("交班时要点清现金。\n<img src=\"" + server.baseUrl() + "files/"));
        // The chosen expert's id ends up in the subjects field, here [2].
        assertEquals("[2]", asked.get("subjects").toString());
        assertEquals("提问成功", dialogMessage());
        confirm();
        // Confirming the success dialog finishes the wizard with RESULT_OK.
        assertTrue(pager.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());

        ListView latest = page(openFind(), 0);
        waitFor(() -> {
            // Positions 1 to count-2 are checked; position 0 is the pull header and the last
            // position is left out.
            for (int i = 1; i < latest.getCount() - 1; i++) {
                if ("收银台怎么交接？".equals(rowTitle(latest, i))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void withTheOrgPermissionTheQuestionGoesToTheChosenGroups() throws Exception {
        // Under the manager account a group step follows the expert step; no expert is picked this
        // time.
        new Reply().signIn("guanli", "654321");
        MPSSendQuestionPager pager = Robolectric.buildActivity(MPSSendQuestionPager.class).setup().get();
        type((EditText) shown(pager, R.id.question_input_edit), "周末排班怎么安排？");
        next(pager);
        waitFor(() -> shown(pager, R.id.create_input_edit) != null);
        pickPicture(pager);
        next(pager);
        waitFor(() -> shown(pager, R.id.maven_list_view) != null);
        next(pager);
        // The group list is a plain ListView with no pull header, so its first group sits at
        // position 0.
        waitFor(() -> shown(pager, R.id.group_list_view) != null && ((ListView) shown(pager, R.id.group_list_view)).getCount() == 3);
        ListView groups = (ListView) shown(pager, R.id.group_list_view);
        assertEquals("北京一店", ((TextView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.group_name)).getText().toString());
        groups.performItemClick(null, 0, 0);
        next(pager);

        assertEquals("提问成功", dialogMessage());
        JsonObject asked = server.store.first("planes", p -> "周末排班怎么安排？".equals(p.get("title").getAsString()));
        // Choosing row 0 sends group id 1.
        assertEquals("[1]", asked.get("groups").toString());
    }

    /** The wizard the question screen starts for a result, run to its end, and its result handed back. */
    static void runWizard(MPSZhiLiaoDetailPager detail, String text, String expected) throws Exception {
        // The detail screen has already started the wizard for a result; that intent is used to
        // build a real wizard activity, so its extras decide which step comes first.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        MPSSendQuestionPager pager = Robolectric.buildActivity(MPSSendQuestionPager.class, started.intent).setup().get();
        waitFor(() -> shown(pager, R.id.titlebar_right_btn) != null);
        // Editing a question opens on the title step, so only the title is replaced and the
        // content and expert steps are passed as they come; otherwise the wizard opens on the
        // content step, where the text is typed and sent straight away.
        if (shown(pager, R.id.question_input_edit) != null) {
            type((EditText) shown(pager, R.id.question_input_edit), text);
            next(pager);
            waitFor(() -> shown(pager, R.id.create_input_edit) != null);
            next(pager);
            waitFor(() -> shown(pager, R.id.maven_list_view) != null);
        } else {
            type((EditText) shown(pager, R.id.create_input_edit), text);
        }
        next(pager);
        assertEquals(expected, dialogMessage());
        confirm();
        assertTrue(pager.isFinishing());
        // The wizard's result code and data go back to the detail screen under the original
        // intent, as the system would deliver them on return.
        shadowOf(detail).receiveResult(started.intent, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
    }

    @Test
    public void fromTheQuestionScreenItIsEditedAnsweredAndTheAnswerEdited() throws Exception {
        new Reply().signIn("xueyuan", "123456");
        MPSZhiLiaoDetailPager detail = open(1, false);
        tap(detail.findViewById(R.id.airplane_attention_img));
        // In the owner's menu dialog for the question, from_gallery is the button that leads to
        // editing.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.from_gallery));
        runWizard(detail, "新员工第一周先学什么？", "问题修改成功");
        waitFor(() -> "新员工第一周先学什么？".equals(text(detail, R.id.tv_header_title)));
        // The content and subjects are stored as the skipped steps sent them back, so only the
        // title changed.
        JsonObject question = server.store.byId("planes", 1);
        assertEquals("请推荐入门课程。", question.get("content").getAsString());
        assertEquals("[2]", question.get("subjects").toString());

        tap(detail.findViewById(R.id.bottomLayout));
        runWizard(detail, "先看门店手册。", "回答成功");
        // The header goes from 1 to 2 answers.
        waitFor(() -> "2个回答".equals(text(detail, R.id.tv_title_txt)));
        // Author id 1 is the signed-in learner account, the same id that is recorded as the
        // approver in the detail test.
        JsonObject answer = server.store.first("discusses", d -> d.get("user").getAsInt() == 1);
        assertEquals("先看门店手册。", answer.get("content").getAsString());

        ListView answers = ((PullToRefreshListView) detail.findViewById(R.id.refresh_listview)).getRefreshableView();
        // Position 3 is the new answer: the pull header, the question, the earlier answer, then
        // this one.
        tap(answers.getAdapter().getView(3, null, answers).findViewById(R.id.img_answer_edit));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.from_gallery));
        runWizard(detail, "先看门店手册，再跟班。", "回答成功");
        // The object read before the edit now holds the new text, so the store updated that answer
        // in place.
        assertEquals("先看门店手册，再跟班。", answer.get("content").getAsString());
        assertEquals("先看门店手册，再跟班。", ((ZhiliaoReplyEntity.ReplyResults) answers.getItemAtPosition(3)).getContent());
    }

    @Test
    public void aTitleOverTheLimitTakesALetterTypedAtItsStart() throws Exception {
        new Reply().signIn("xueyuan", "123456");
        // The title is one question repeated five times, longer than the title field's limit, and
        // it is loaded through the edit extras.
        String title = "新员工第一周该学什么？新员工第一周该学什么？新员工第一周该学什么？新员工第一周该学什么？新员工第一周该学什么？";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MPSSendQuestionPager.class).putExtra("is_edit_question", true)
                .putExtra("question_json", new JSONObject().put("id", 1).put("title", title).toString());
        MPSSendQuestionPager pager = Robolectric.buildActivity(MPSSendQuestionPager.class, intent).setup().get();
        EditText field = (EditText) shown(pager, R.id.question_input_edit);
        field.setSelection(0);
        field.getText().insert(0, "请");
        // After one letter is inserted at the start of the over-long title, the text is still
        // exactly the loaded title: the insertion is dropped and nothing is cut from the end.
        assertEquals(title, field.getText().toString());
    }

    @Test
    public void anAnswerWithLinesAndAPictureKeepsItsLinesWhenEdited() throws Exception {
        new Reply().signIn("xueyuan", "123456");
        String picture = server.baseUrl() + "files/cover.png";
        // Edit mode for an answer, with content that mixes lines and an img tag whose src is on
        // the test server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MPSSendQuestionPager.class).putExtra("reply_mode", true)
                .putExtra("reply_edit", true).putExtra("reply_id", 1).putExtra("reply_edit_id", "1")
                .putExtra("reply_content", "先看门店手册。\n再跟班。\n<img src=\"" + picture + "\" width=\"100%\"/>\n最后考核。");
        MPSSendQuestionPager pager = Robolectric.buildActivity(MPSSendQuestionPager.class, intent).setup().get();
        EditText field = (EditText) shown(pager, R.id.create_input_edit);
        waitFor(() -> field.getText().toString().endsWith("最后考核。"));
        // Expected result: the newlines are kept, and the img tag is shown as its bare URL on a
        // line of its own.
        assertEquals("先看门店手册。\n再跟班。\n" + picture + "\n最后考核。", field.getText().toString());
    }

    @Test
    public void anExpertChosenAndAfterARefreshUnchosenIsNotAsked() throws Exception {
        new Reply().signIn("xueyuan", "123456");
        MPSSendQuestionPager pager = Robolectric.buildActivity(MPSSendQuestionPager.class).setup().get();
        type((EditText) shown(pager, R.id.question_input_edit), "交班要签字吗？");
        next(pager);
        waitFor(() -> shown(pager, R.id.create_input_edit) != null && "下一步".equals(((TextView) shown(pager, R.id.titlebar_right_btn)).getText().toString()));
        type((EditText) shown(pager, R.id.create_input_edit), "两人都签。");
        next(pager);
        waitFor(() -> shown(pager, R.id.maven_list_view) != null);
        PullToRefreshListView refresh = (PullToRefreshListView) shown(pager, R.id.maven_list_view);
        ListView experts = refresh.getRefreshableView();
        waitFor(() -> experts.getCount() == 5);
        experts.performItemClick(null, 1, 0);
        Object chosen = experts.getItemAtPosition(1);
        for (android.support.v4.app.Fragment f : pager.getSupportFragmentManager().getFragments()) {
            // onRefresh is called on the expert step directly, as a pull gesture would trigger it,
            // so the expert list is reloaded.
            if (f instanceof MPSSendQuestionFragment3) {
                ((MPSSendQuestionFragment3) f).onRefresh(refresh);
            }
        }
        // The reload has to replace the row objects, so the item at position 1 is compared by
        // identity with the one chosen before.
        waitFor(() -> experts.getCount() == 5 && experts.getItemAtPosition(1) != chosen);
        // Clicking the same position again clears the choice even though the row object is new, so
        // subjects is stored as [] and no expert is asked.
        experts.performItemClick(null, 1, 0);
        next(pager);

        waitFor(() -> server.store.first("planes", p -> "交班要签字吗？".equals(p.get("title").getAsString())) != null);
        assertEquals("[]", server.store.first("planes", p -> "交班要签字吗？".equals(p.get("title").getAsString())).get("subjects").toString());
    }
}
