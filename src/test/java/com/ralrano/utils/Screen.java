package com.ralrano.utils;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.obnelor.graffitiview.graffitiViewDraw.WhiteboardTest;

import java.util.function.BooleanSupplier;

/** A person at the screen in a test: waits while the main looper runs, and taps as a person does. */
public final class Screen {

    private static long lastTap;

    private Screen() {
    }

    /** Runs the main looper until done holds or 15 s have passed; tells whether it held. */
    public static boolean until(BooleanSupplier done) throws InterruptedException {
        return WhiteboardTest.holds(done);
    }

    /** Taps the view half a second after the last tap: the screens drop a quicker one (GKUtils.isFastDoubleClick). */
    public static void tap(View view) throws InterruptedException {
        until(() -> System.currentTimeMillis() - lastTap > 600);
        view.performClick();
        lastTap = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
