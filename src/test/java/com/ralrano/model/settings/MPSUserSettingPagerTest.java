/*
 * Robolectric tests that open the profile settings screen against the test REST server and drive
 * its edit dialogs. Each test checks both the stored record of user 1 and the fields shown on
 * screen. Every test starts with open(), which signs in, builds the activity and waits until the
 * four extra attribute rows have loaded. fillAndConfirm and dialogMessage both act on whichever
 * dialog Robolectric saw last, so each call must follow the tap that opens that dialog. The
 * @Before points uploads at the test server, and the @After undoes the changes that later tests
 * depend on.
 */
package com.ralrano.model.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrano.app.MPSApplication;
import com.ralrano.listeners.OnHeadChangeListener;
import com.ralrano.model.task.MPSMineFragment;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.Reply;
import com.ralrano.utils.Screen;
import com.ralrano.utils.WithRestServer;
import com.ralrano.views.SettingUserView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Profile (from Me): e-mail and phone checked for use then changed, password, an extra attribute, the avatar. */
@RunWith(RobolectricTestRunner.class)
public class MPSUserSettingPagerTest extends WithRestServer {

    /** Types into the latest dialog's inputs (in order) and confirms it. */
    private static void fillAndConfirm(int[] inputs, String... texts) throws InterruptedException {
        // Inputs and texts are paired by index, so texts needs at least as many entries as inputs
        // or the loop throws ArrayIndexOutOfBoundsException; the dialog must be the one opened by
        // the caller's preceding tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < inputs.length; i++) {
            ((EditText) dialog.findViewById(inputs[i])).setText(texts[i]);
        }
        // The positive button is what sends the change; callers then poll the server store or the
        // next alert rather than assuming the reply has arrived.
        Screen.tap(dialog.findViewById(ralrano.core.R.id.core_dialog_positive));
    }

    /** The message of the latest alert (none while the wait dialog is the latest). */
    private static String dialogMessage() {
        // The latest dialog may have no message view, for example the wait dialog; then "" is
        // returned, so the Screen.until polls keep waiting instead of throwing a
        // NullPointerException.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(ralrano.core.R.id.core_dialog_message);
        return message == null ? "" : message.getText().toString();
    }

    @Before
    public void uploadsGoToTheServer() {
        // Set before each test so that an avatar upload goes to the test server's upload path; the
        // avatar test later finds the uploaded bytes in server.uploads.
        System.setProperty("qiniu_upload_host", server.baseUrl() + "upload/");
    }

    @After
    public void restore() {
        System.clearProperty("qiniu_upload_host");
        // Puts back "123456", the password that open() signs in with, because
        // changesThePasswordAndAnExtraAttribute stores abc789.
        me().addProperty("password", "123456");
        // The listener list is static on MPSMineFragment and outlives the activity, so the avatar
        // test's listener would otherwise stay registered for later tests.
        MPSMineFragment.listeners.removeAllListeners();
    }

    private static JsonObject me() {
        // The tests treat user 1 in the server store as the signed-in account and read its fields
        // after each edit.
        return server.store.byId("users", 1);
    }

    private static MPSUserSettingPager open() throws Exception {
        MPSApplication app = MPSApplication.instance();
        new Reply().signIn("xueyuan", "123456");
        // setup() drives the activity through create, start and resume so the screen starts
        // loading the profile.
        MPSUserSettingPager pager = Robolectric.buildActivity(MPSUserSettingPager.class, new Intent(app, MPSUserSettingPager.class)).setup().get();
        final ViewGroup attrs = (ViewGroup) pager.findViewById(R.id.user_attr_append_layout);
        // The tests index into these rows at positions 1 and 3, so they must wait until all four
        // exist.
        Screen.until(() -> attrs.getChildCount() == 4);
        return pager;
    }

    @Test
    public void changesEmailAndPhoneOnlyWhenNotInUse() throws Exception {
        MPSApplication app = MPSApplication.instance();
        MPSUserSettingPager pager = open();
        int[] input = {R.id.change_user_name};

        Screen.tap(pager.findViewById(R.id.setting_email_layout));
        // This address is expected to belong to another account, so the screen answers with the
        // "exists" message and the stored email must stay unchanged.
        fillAndConfirm(input, "guanli@dayu.example");
        Screen.until(() -> dialogMessage().equals(app.getString(ralrano.core.R.string.edit_user_email_exist)));
        assertEquals(app.getString(ralrano.core.R.string.edit_user_email_exist), dialogMessage());
        assertEquals("xueyuan@dayu.example", me().get("email").getAsString());

        Screen.tap(pager.findViewById(R.id.setting_email_layout));
        fillAndConfirm(input, "xiaoyu@dayu.example");
        // Waits on the store first and then on the success alert, so the text view is checked only
        // after the reply has been applied to the screen.
        Screen.until(() -> "xiaoyu@dayu.example".equals(me().get("email").getAsString()));
        Screen.until(() -> dialogMessage().equals(app.getString(ralrano.core.R.string.change_email_success)));
        assertEquals("xiaoyu@dayu.example", ((TextView) pager.findViewById(R.id.setting_email)).getText().toString());

        Screen.tap(pager.findViewById(R.id.setting_mobile_layout));
        // The phone dialog uses the same single input id, change_user_name, as the email dialog.
        fillAndConfirm(input, "13900000009");
        Screen.until(() -> dialogMessage().equals(app.getString(ralrano.core.R.string.change_phone_success)));
        assertEquals("13900000009", me().get("phone").getAsString());
        assertEquals("13900000009", ((TextView) pager.findViewById(R.id.setting_mobile)).getText().toString());
    }

    @Test
    public void changesThePasswordAndAnExtraAttribute() throws Exception {
        MPSApplication app = MPSApplication.instance();
        MPSUserSettingPager pager = open();

        Screen.tap(pager.findViewById(R.id.setting_password_layout));
        fillAndConfirm(new int[] {R.id.old_pwd, R.id.new_pwd, R.id.re_pwd}, "123456", "abc789", "abc789");
        Screen.until(() -> "abc789".equals(me().get("password").getAsString()));
        assertEquals("abc789", me().get("password").getAsString());
        Screen.until(() -> dialogMessage().equals(app.getString(ralrano.core.R.string.change_password_success)));
        // The preference keeps six asterisks rather than the new password.
        assertEquals("******", Preferences.getString("password", null));

        // the fourth attribute, 个人简介, is a text the user may edit
        ViewGroup attrs = (ViewGroup) pager.findViewById(R.id.user_attr_append_layout);
        // Index 3 is the fourth attribute row.
        View intro = attrs.getChildAt(3);
        assertEquals("个人简介", ((TextView) intro.findViewById(R.id.setting_append_name)).getText().toString());
        Screen.tap(intro);
        fillAndConfirm(new int[] {R.id.change_user_name}, "爱喝咖啡");
        // A one-element array lets the lambda store the value it read, because captured locals
        // must be effectively final.
        final JsonElement[] content = new JsonElement[1];
        Screen.until(() -> {
            content[0] = me().getAsJsonArray("attributes").get(3).getAsJsonObject().get("content");
            return "爱喝咖啡".equals(content[0].getAsString());
        });
        assertEquals("爱喝咖啡", content[0].getAsString());
        // the screen shows it once the server's reply has come
        assertTrue(Screen.until(() -> "爱喝咖啡".equals(((TextView) intro.findViewById(R.id.setting_append_content)).getText().toString())));
    }

    @Test
    public void aMultiChoiceSendsOnlyWhatIsCheckedInTheConfirmedDialog() throws Exception {
        MPSUserSettingPager pager = open();
        // The second attribute row is a multi-choice; its stored content starts as ["咖啡"], which
        // the wait below uses as the "not yet changed" value.
        View skills = ((ViewGroup) pager.findViewById(R.id.user_attr_append_layout)).getChildAt(1);
        Screen.tap(skills);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking item 2 and then pressing the negative button must send nothing; the final
        // assertion shows that this choice never reached the server.
        shadowOf(dialog).clickOnItem(2); // 收银, then cancelled
        Screen.tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));

        Screen.tap(skills);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1); // 烘焙
        Screen.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        final JsonElement[] content = new JsonElement[1];
        // Polls until the stored content differs from its seeded value; the assertion then
        // requires exactly ["烘焙"], so neither the cancelled choice nor the earlier one remains.
        Screen.until(() -> {
            content[0] = me().getAsJsonArray("attributes").get(1).getAsJsonObject().get("content");
            return !"[\"咖啡\"]".equals(content[0].toString());
        });
        assertEquals("[\"烘焙\"]", content[0].toString());
    }

    @Test
    public void aNewAvatarIsUploadedKeptAndToldToMe() throws Exception {
        MPSUserSettingPager pager = open();
        final String[] told = new String[1];
        // Records the icon URL that the screen passes to MPSMineFragment's head-change listeners.
        MPSMineFragment.listeners.addListener((OnHeadChangeListener) iconUrl -> told[0] = iconUrl);

        Screen.tap(pager.findViewById(R.id.setting_head_layout));
        Screen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.from_gallery_btn));
        ShadowActivity shadow = shadowOf(pager);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A content URI for image 7 in external images stands for the picked photo.
        Uri picked = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7");
        // receiveResult hands the pick result to the activity, which must then start a crop for
        // the same URI with request code PHOTORESULT.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(picked, crop.intent.getData());
        assertEquals(SettingUserView.PHOTORESULT, crop.requestCode);
        // A 200×200 bitmap in the "data" extra plays the cropped image.
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        Screen.until(() -> told[0] != null);
        assertNotNull(told[0]);
        assertEquals(told[0], me().get("icon").getAsString());
        assertEquals(told[0], Preferences.getString("icon", ""));
        // The upload key is the last path segment; for example, baseUrl + "files/abc" gives "abc",
        // which is then looked up in server.uploads.
        String key = told[0].substring(told[0].lastIndexOf('/') + 1);
        assertTrue(told[0].startsWith(server.baseUrl() + "files/") && server.uploads.get(key).length > 0);
    }
}
