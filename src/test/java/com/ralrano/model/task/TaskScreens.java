package com.ralrano.model.task;

import static com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ralrano.model.admin.AdminLogin;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helpers of the task screens: a tab shown after the login, the texts shown, a tap, a drag, the next screen. */
final class TaskScreens {

    private static ActivityController<FragmentActivity> shown;

    /** A tab of the main screen (created there with new and added to its pager) for the seed's learner, logged in. */
    static <T extends Fragment> T show(T fragment) throws Exception {
        return show(fragment, "xueyuan", "123456");
    }

    static <T extends Fragment> T show(T fragment, String username, String password) throws Exception {
        AdminLogin.login(username, password);
        shown = Robolectric.buildActivity(FragmentActivity.class).setup();
        shown.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Closes the screen shown last: the tab leaves its class's listeners, which outlive a test. */
    static void close() {
        if (shown != null) {
            shown.pause().stop().destroy();
            shown = null;
        }
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The shown TextView with this text under the view, or null. */
    static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap as a person makes it: past the double-tap guard (half a second since the last tap). */
    static void click(View view) {
        AdminLogin.click(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the activity starts (it may come after a request), or null after 5 s. */
    static Intent nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The row of the list that shows this text. */
    static View row(View root, String text) {
        View view = find(root, text);
        while (view != null && !(view.getParent() instanceof AbsListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Drags a finger from y0 to y1 in slow steps (no fling), then lifts it. */
    static void drag(View view, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 10; i++) {
            t += 100;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        t += 500;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
