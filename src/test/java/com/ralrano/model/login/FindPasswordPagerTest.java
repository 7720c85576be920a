/*
 * Walks through password recovery. The find-password button on the login screen, with an account
 * typed, starts FindPasswordPager with the account's phone as an extra. The code the server sent
 * to that phone is read from the server store's outbox and entered, and confirming shows a dialog
 * saying the new password was sent. That password, read from the outbox as well, then logs in on a
 * fresh screen and opens the main screen. lastSent is the only link between the server's messages
 * and the screen's inputs.
 */
package com.ralrano.model.login;

import static com.ralrano.utils.Screen.tap;
import static com.ralrano.utils.Screen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.WithRestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Find password from the login screen: a code to the account's phone, the reset with it, a login with the new password. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordPagerTest extends WithRestServer {

    /** The last text the replacement sent to this address, after the prefix. */
    private static String lastSent(String to, String prefix) {
        // Walks the outbox from its end, so the newest matching message wins; it returns null when
        // none is addressed to that number with that prefix.
        for (int i = server.store.outbox.size() - 1; i >= 0; i--) {
            JsonObject m = server.store.outbox.get(i);
            if (m.get("to").getAsString().equals(to) && m.get("text").getAsString().startsWith(prefix)) {
                // Cuts off the prefix: with prefix "验证码：", a text "验证码：1234" gives "1234".
                return m.get("text").getAsString().substring(prefix.length());
            }
        }
        return null;
    }

    @Test
    public void aCodeResetsThePasswordAndTheNewOneLogsIn() throws Exception {
        BaseLoginPager login = BaseLoginPagerTest.loginScreen();
        login.mUserNameEdit.setText("xueyuan");
        tap(login.mFindPasswordBtn);
        // The next screen starts only after the account's address has been looked up, so the test
        // waits for it.
        assertTrue(until(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals("13800000001", intent.getStringExtra("find_password_address"));

        FindPasswordPager find = Robolectric.buildActivity(FindPasswordPager.class, intent).setup().get();
        TextView receive = find.findViewById(R.id.password_receive_lable);
        assertEquals("验证码将发送至：13800000001", receive.getText().toString());
        Button getCode = find.findViewById(R.id.get_mask_btn);
        // The get-code button is unclickable right after opening, and a code is already in the
        // outbox without a tap, so opening the screen sends the code.
        assertFalse(getCode.isClickable());
        String code = lastSent("13800000001", "验证码：");
        ((EditText) find.findViewById(R.id.password_mask_code_edit)).setText(code);
        tap(find.findViewById(R.id.password_confirm_btn));
        // Waits for the dialog that holds passwd_lable2, not just any dialog that comes up.
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.passwd_lable2) != null));
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("新密码已发送至手机：13800000001", ((TextView) done.findViewById(R.id.passwd_lable2)).getText().toString());

        String password = lastSent("13800000001", "您的新密码：");
        // logIn returns on either a finish or a toast, so isFinishing below tells whether the new
        // password worked.
        BaseLoginPager again = BaseLoginPagerTest.logIn(BaseLoginPagerTest.loginScreen(), "xueyuan", password);
        assertTrue(again.isFinishing());
        assertEquals(MPSMainPager.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
