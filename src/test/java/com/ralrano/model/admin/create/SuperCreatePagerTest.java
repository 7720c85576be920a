/*
 * Logs the admin in before each test, then drives each create screen. open builds the activity,
 * waits for its two groups, picks the first group and types the name. publish clicks publish,
 * waits for the screen to finish, and reads from the server store the single task with that name
 * and the plan whose title matches it. Written kinds type their content, picked kinds choose an
 * item from the library dialog, and a screen with an empty name stays open with a toast and stores
 * no task.
 */
package com.ralrano.model.admin.create;

import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrano.model.admin.AdminLogin;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.WithRestServer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The create screens publish their kind to the members of the chosen groups. */
@RunWith(RobolectricTestRunner.class)
public class SuperCreatePagerTest extends WithRestServer {

    @Before
    public void login() throws Exception {
        AdminLogin.login("guanli", "654321");
    }

    /** A create screen with its groups loaded, the name typed and the first group (北京一店: 张小禹) chosen. */
    private Activity open(Class<? extends Activity> kind, String name) {
        Activity form = Robolectric.buildActivity(kind).setup().get();
        ListView groups = form.findViewById(R.id.super_create_groups);
        // The group list fills asynchronously, and waiting on the count keeps the selection from
        // landing before both rows are loaded.
        waitFor(() -> groups.getCount() == 2);
        // Position 0 is the first group; with no row view at hand, null is passed as the clicked
        // view.
        groups.performItemClick(null, 0, 0);
        ((EditText) form.findViewById(R.id.super_create_name)).setText(name);
        return form;
    }

    /** Publishes and returns the learner's items of the task (the plan 张小禹 got). */
    private List<JsonObject> publish(Activity form, String name) {
        // Goes through AdminLogin.click, which waits past the double-click guard so the publish
        // click is not dropped.
        AdminLogin.click(form.findViewById(R.id.super_create_publish));
        waitFor(form::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store.where("tasks", t -> t.get("name").getAsString().equals(name)).size());
        JsonObject plan = server.store.first("plans", p -> p.get("title").getAsString().equals(name));
        // The plan is expected to go to user id 1, the member of the chosen group.
        assertEquals(1, plan.get("user").getAsInt());
        List<JsonObject> items = new java.util.ArrayList<>();
        for (JsonElement e : plan.getAsJsonArray("content")) {
            items.add(e.getAsJsonObject());
        }
        return items;
    }

    @Test
    public void theWrittenKindsArePublished() {
        // Each row holds the screen class, the expected item type and the text typed into the
        // content field; the html screen is given a URL on the test server.
        Object[][] kinds = {{SuperCreateNoticePager.class, "notice", "本周五盘点"}, {SuperCreateMobileTaskPager.class, "mobiletask", "拍下收银台"},
                {SuperCreateHtmlPager.class, "lightapp", server.baseUrl() + "files/doc.pdf"}};
        for (Object[] kind : kinds) {
            @SuppressWarnings("unchecked")
            Activity form = open((Class<? extends Activity>) kind[0], "发布" + kind[1]);
            ((EditText) form.findViewById(R.id.super_create_text)).setText((String) kind[2]);
            List<JsonObject> items = publish(form, "发布" + kind[1]);
            assertEquals(1, items.size());
            assertEquals(kind[1], items.get(0).get("type").getAsString());
        }
    }

    @Test
    public void thePickedKindsArePublished() {
        Object[][] kinds = {{SuperCreateCoursePager.class, "course", "礼仪示范视频"}, {SuperCreateExamPager.class, "exam", "礼仪测验"},
                {SuperCreateSurveyPager.class, "survey", "满意度问卷"}};
        for (Object[] kind : kinds) {
            @SuppressWarnings("unchecked")
            Activity form = open((Class<? extends Activity>) kind[0], "挑选" + kind[1]);
            AdminLogin.click(form.findViewById(R.id.super_create_add));
            // The add button opens the library as an AlertDialog, which is awaited until it is
            // showing.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            AlertDialog library = ShadowAlertDialog.getLatestAlertDialog();
            ListView choices = library.getListView();
            int i = 0;
            // Finds the row whose item equals the expected title, so the test does not depend on
            // the library's order.
            while (!kind[2].equals(choices.getItemAtPosition(i))) {
                i++;
            }
            choices.performItemClick(null, i, i);
            assertEquals(1, ((ListView) form.findViewById(R.id.super_create_items)).getCount());
            List<JsonObject> items = publish(form, "挑选" + kind[1]);
            assertEquals(kind[1], items.get(0).get("type").getAsString());
            JsonObject content = items.get(0).getAsJsonObject("content");
            // A course item nests the material under content.content with a title, while exam and
            // survey items carry the name directly in content.
            assertEquals(kind[2], (kind[1].equals("course") ? content.getAsJsonObject("content").get("title") : content.get("name")).getAsString());
        }
    }

    @Test
    public void publishingWithoutANameShowsTheMessage() {
        Activity form = open(SuperCreateNoticePager.class, "");
        ((EditText) form.findViewById(R.id.super_create_text)).setText("内容");
        // The task count before the click, compared afterwards to show that nothing was stored.
        int tasks = server.store.all("tasks").size();
        AdminLogin.click(form.findViewById(R.id.super_create_publish));
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        // The screen stays open so the name can still be entered.
        assertTrue(!form.isFinishing());
        assertEquals(tasks, server.store.all("tasks").size());
    }
}
