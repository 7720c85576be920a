/*
 * Starts the REST and classroom replacement servers before the application, then walks the
 * launcher's chain of screens with follow. It logs in when the account property is given and waits
 * while wait dialogs show, then prints and draws what is on screen. Main-looper idling with short
 * sleeps drives everything, so work from the servers' threads is posted and handled between
 * checks.
 */
package com.ralrano.model.flow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrano.model.login.BaseLoginPager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import ralrano.core.component.MPSWaitDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.classroom.ClassroomServer;
import stubserver.rest.RestServer;

/**
 * The program's start under Robolectric: the replacement servers, then MPSApplication and the
 * manifest's launcher, following each screen the program opens. With -Daccount=user/password the
 * login screen logs in. Prints the visible texts of the screen reached and saves a screenshot to
 * target/start.png (on x86_64 only: the native graphics Robolectric draws with are there alone).
 * Not a test (surefire's patterns skip it): mvn -q test -Dtest=AppStart [-Daccount=xueyuan/123456]
 */
@RunWith(AppStart.Runner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    /**
     * This one flag decides both whether the runner uses native graphics and whether show draws a
     * screenshot. The arch name must be exactly x86_64 or amd64, since matches tests the whole
     * string.
     */
    static final boolean CAN_DRAW = System.getProperty("os.arch").matches("x86_64|amd64");

    /** Robolectric's runner, drawing with the native graphics where the machine has them. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass, injector());
        }

        private static org.robolectric.util.inject.Injector injector() {
            // The property is set before the injector is built, because the runner's configuration
            // is bound to the system properties.
            if (CAN_DRAW) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
            return defaultInjector().bind(Properties.class, System.getProperties()).build();
        }
    }

    private static RestServer rest;
    private static ClassroomServer classroom;

    /** Before the Application reads its hosts. */
    @BeforeClass
    public static void startServers() throws Exception {
        // The REST server is given port 0, while the classroom server takes its fixed HTTP and IM
        // ports.
        rest = RestServer.start(0);
        classroom = ClassroomServer.start(ClassroomServer.HTTP_PORT, ClassroomServer.IM_PORT);
        System.out.println("Servers: REST " + rest.baseUrl() + ", classroom " + classroom.hostPort());
    }

    @AfterClass
    public static void stopServers() {
        classroom.stop();
        rest.stop();
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = follow(launch);
        String account = System.getProperty("account", "");
        // Logging in only happens on the login screen and when the account contains a slash. The
        // split is at the first slash, so u/p/q gives user u and password p/q.
        if (screen instanceof BaseLoginPager && account.contains("/")) {
            BaseLoginPager login = (BaseLoginPager) screen;
            System.out.println("Logging in as " + account.substring(0, account.indexOf('/')));
            login.mUserNameEdit.setText(account.substring(0, account.indexOf('/')));
            login.mPasswordEdit.setText(account.substring(account.indexOf('/') + 1));
            login.mLoginBtn.performClick();
            // The loop stops when the login screen finishes, when any toast appears, or after 10
            // seconds, and only a finished login is followed.
            long end = System.currentTimeMillis() + 10000;
            while (!login.isFinishing() && ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
                idle();
            }
            if (login.isFinishing()) {
                screen = follow(shadowOf(login).getNextStartedActivity());
            }
        }
        // what the screen asks the servers comes in meanwhile: until no wait dialog is up (15 s at most)
        long start = System.currentTimeMillis();
        // Because && binds tighter than ||, this idles for at least one second and then keeps
        // going while a wait dialog shows, up to 15 seconds in all.
        while (System.currentTimeMillis() - start < 1000 || waiting() && System.currentTimeMillis() - start < 15000) {
            idle();
        }
        show(screen);
    }

    /** Opens the screen of the intent and each screen it hands over to, until one stays. */
    private static Activity follow(Intent intent) throws Exception {
        // Returns the first screen that either starts nothing or stays open. A finishing screen
        // that started another is replaced by that one, and the walk goes on from there.
        while (true) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            System.out.println("Screen: " + type.getName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || !activity.isFinishing()) {
                return activity;
            }
            intent = next;
        }
    }

    private static boolean waiting() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MPSWaitDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The short sleep lets other threads post their work before the next idle.
        Thread.sleep(10);
    }

    private static void show(Activity screen) throws Exception {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        View decor = screen.getWindow().getDecorView();
        printTexts(decor);
        // Only the latest dialog is printed and drawn, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog ==");
            printTexts(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (!CAN_DRAW) {
            System.out.println("No screenshot: Robolectric's native graphics exist for Linux x86_64 only, this machine is "
                    + System.getProperty("os.arch"));
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            // the dialog over the dimmed screen, on the white of its window
            View d = dialog.getWindow().getDecorView();
            // The screen is dimmed, then the canvas is moved so the dialog sits centred; a
            // 300-pixel-wide dialog on a 360-pixel screen moves 30 pixels right. The clip keeps
            // the white fill to the dialog's own area.
            canvas.drawColor(0x99000000);
            canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
            canvas.clipRect(0, 0, d.getWidth(), d.getHeight());
            canvas.drawColor(0xFFFFFFFF);
            d.draw(canvas);
        }
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /** The texts on the screen: shown and not outside it (a pager's other pages). */
    private static void printTexts(View view) {
        // A view that is not shown or has no on-screen rectangle stops the walk for its whole
        // subtree, which leaves out a pager's off-screen pages.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            if (t.getText().length() > 0) {
                System.out.println("  " + t.getText());
            } else if (view instanceof EditText && t.getHint() != null) {
                System.out.println("  [" + t.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
