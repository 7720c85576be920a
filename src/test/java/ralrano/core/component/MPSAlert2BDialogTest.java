/*
 * Shows a two-button MPSAlert2BDialog in an activity, clicks each button and checks that each
 * listener receives the dialog itself. It then shows a one-button MPSAlert1BDialog with a null
 * listener and checks that clicking its button closes the dialog.
 */
package ralrano.core.component;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ralrano.core.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MPSAlert2BDialogTest {

    /**
     * The dialogs handed to the two listeners; each stays null until its button is clicked.
     */
    private Dialog positive;
    private Dialog negative;

    @Test
    public void eachButtonRunsItsListenerAndOneWithoutListenerDismisses() {
        // The dialogs are built on a started activity, so they have a window to attach to when
        // shown.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MPSAlert2BDialog dialog = new MPSAlert2BDialog.Builder(activity)
                .setTitle(R.string.dialog_general_title)
                .setMessage("确定删除吗？")
                .setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
                    public void onPositiveClick(Dialog d) { positive = d; }
                })
                .setOnNegativeClickListener(R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {
                    public void onNegativeClick(Dialog d) { negative = d; }
                })
                .create();
        dialog.show();
        ((Button) dialog.findViewById(R.id.core_dialog_positive)).performClick();
        assertSame(dialog, positive);
        // With a listener set, clicking positive leaves the negative listener uncalled and the
        // dialog still open; dismissing is left to the listener.
        assertTrue(negative == null && dialog.isShowing());
        ((Button) dialog.findViewById(R.id.core_dialog_negative)).performClick();
        assertSame(dialog, negative);

        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(activity);
        // The null listener is the case under test: the button is expected to fall back to
        // dismissing the dialog.
        builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
        MPSAlert1BDialog alert = builder.create();
        alert.show();
        ((Button) alert.findViewById(R.id.core_dialog_positive)).performClick();
        // isShowing being false shows that the click dismissed the dialog.
        assertFalse(alert.isShowing());
    }
}
