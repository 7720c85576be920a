/*
 * Before each test, the admin logs in and the console opens on the members tab, with its list kept
 * in a field. The tests cover four cases. One lists all users and searches by name. One opens a
 * group, adds user 2 and saves, which should finish with RESULT_OK and update the stored group.
 * One cancels the accounts wait, so saving leaves the group's members unchanged. The last invites
 * a contact served by PhoneContacts, which should register a user under the number's digits. Every
 * list count includes one extra row for the pull-to-refresh header.
 */
package com.ralrano.model.admin.member;

import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonPrimitive;
import com.ralrano.model.admin.AdminLogin;
import com.ralrano.model.admin.main.MPSSuperPager;
import com.ralrano.modules.SIMContact;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.WithRestServer;

import gikoomlp.core.pulltorefresh.library.PullToRefreshGridView;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The console's members: list and search, a group's members edited, a phone contact invited. */
@RunWith(RobolectricTestRunner.class)
public class SuperTabUserFragmentTest extends WithRestServer {

    /** The phone's contacts as the contacts provider gives them: one person with one number. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor is built on the caller's projection, and the four row values are taken by
            // position. They line up only with a query for four columns in that order; uri,
            // selection and sort order are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"7", "王小明", "139 0000 0009", 0});
            return cursor;
        }

        /**
         * The provider is read only: type, insert, delete and update do nothing here.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MPSSuperPager console;
    private ListView list;

    @Before
    public void openMembers() throws Exception {
        AdminLogin.login("guanli", "654321");
        console = Robolectric.buildActivity(MPSSuperPager.class).setup().get();
        console.findViewById(R.id.super_tab_user).performClick();
        list = ((PullToRefreshListView) console.findViewById(R.id.user_list)).getRefreshableView();
    }

    @Test
    public void membersAreListedAndSearched() throws Exception {
        waitFor(() -> list.getCount() == 1 + server.store.all("users").size()); // the pull header's row first
        ((EditText) console.findViewById(R.id.user_search_edit)).setText("张");
        // The keyword 张 should leave only 张小禹.
        AdminLogin.click(console.findViewById(R.id.user_search_btn));
        waitFor(() -> list.getCount() == 1 + 1);
        assertEquals("张小禹", ((JSONObject) list.getItemAtPosition(1)).getString("real_name"));
    }

    @Test
    public void aGroupsMembersAreEdited() throws Exception {
        console.findViewById(R.id.user_mode_groups).performClick();
        // Also checks for the members field, so that the rows are groups and not the user rows the
        // list held before.
        waitFor(() -> list.getCount() == 1 + 2 && ((JSONObject) list.getItemAtPosition(1)).has("members"));
        AdminLogin.click(list);
        list.performItemClick(null, 1, 0);
        // The click starts the edit screen, and its intent is then used to build that screen.
        Intent edit = shadowOf(console).getNextStartedActivity();
        assertEquals(SuperActivityEditGroupMembers.class.getName(), edit.getComponent().getClassName());

        ActivityController<SuperActivityEditGroupMembers> controller = Robolectric.buildActivity(SuperActivityEditGroupMembers.class, edit).setup();
        SuperActivityEditGroupMembers screen = controller.get();
        assertEquals("北京一店", ((EditText) screen.findViewById(R.id.group_name_edit)).getText().toString());
        GridView grid = ((PullToRefreshGridView) screen.findViewById(R.id.pulltorefreshGridView)).getRefreshableView();
        int members = server.store.all("users").size();
        // The grid holds every stored user, and child views are awaited too because the click
        // below needs the child at position 1.
        waitFor(() -> grid.getCount() == members && grid.getChildCount() == members);
        // 张小禹 comes first, checked; 李管理 (not yet a member) is checked too, then the change saved.
        assertTrue(((JSONObject) grid.getItemAtPosition(0)).getBoolean("checked"));
        assertEquals(2, ((JSONObject) grid.getItemAtPosition(1)).getInt("id"));
        grid.getChildAt(1).performClick();
        AdminLogin.click(screen.findViewById(R.id.confirm_tv));
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The stored group must now list user id 2 among its members.
        assertTrue(server.store.byId("groups", 1).getAsJsonArray("members").contains(new JsonPrimitive(2)));
    }

    @Test
    public void aGroupKeepsItsMembersWhenTheAccountsAreNotWaitedFor() throws Exception {
        console.findViewById(R.id.user_mode_groups).performClick();
        waitFor(() -> list.getCount() == 1 + 2 && ((JSONObject) list.getItemAtPosition(1)).has("members"));
        AdminLogin.click(list);
        list.performItemClick(null, 1, 0);
        Intent edit = shadowOf(console).getNextStartedActivity();
        // The members before the edit, kept as JSON text for an exact comparison after saving.
        String members = server.store.byId("groups", 1).getAsJsonArray("members").toString();

        // Only create is run here, leaving the lifecycle at the point where the cancel below can
        // happen before start.
        ActivityController<SuperActivityEditGroupMembers> controller = Robolectric.buildActivity(SuperActivityEditGroupMembers.class, edit).create();
        ShadowDialog.getLatestDialog().cancel(); // the wait for the accounts is cancelled: only the group's members are shown
        // The rest of the lifecycle then runs with the cancelled wait in effect.
        SuperActivityEditGroupMembers screen = controller.start().resume().visible().get();
        AdminLogin.click(screen.findViewById(R.id.confirm_tv));
        waitFor(screen::isFinishing);
        // Saving must write back exactly the members the group had.
        assertEquals(members, server.store.byId("groups", 1).getAsJsonArray("members").toString());
    }

    @Test
    public void aPhoneContactIsInvited() throws Exception {
        // Registers PhoneContacts under the contacts authority so that contact queries reach it.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // The READ_CONTACTS grant lets any permission check pass under Robolectric.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        console.findViewById(R.id.user_mode_contacts).performClick();
        waitFor(() -> list.getCount() == 1 + 1);
        assertEquals("王小明", ((SIMContact) list.getItemAtPosition(1)).getName());
        AdminLogin.click(list);
        list.performItemClick(null, 1, 0);
        // The invite completes asynchronously, so the test polls until a user exists whose phone
        // is the contact's number with the spaces removed.
        waitFor(() -> server.store.first("users", u -> "13900000009".equals(u.get("phone").getAsString())) != null);
        assertEquals("王小明", server.store.first("users", u -> "13900000009".equals(u.get("phone").getAsString())).get("real_name").getAsString());
    }
}
