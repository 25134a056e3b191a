package com.evrotia.trainstatuslivenew;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.evrotia.trainstatuslivenew.irctc.EvrotiaSelectionTab;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the main looper while background work (AsyncTask, Volley, the stand-in servers) answers,
 * and follows a screen to the next one it starts.
 */
public final class Screens {
    public interface Condition {
        boolean met();
    }

    private Screens() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; fails after about 20 s of real time. */
    public static void waitUntil(Condition condition) throws InterruptedException {
        // 400 rounds of 50 ms is about 20 s before giving up.
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.met()) {
                return;
            }
            // Background threads finish in real time; idle() alone only runs tasks already queued
            // on the main looper.
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Taps a grid item of the home screen's tab page (0 Railway, 1 Metro). */
    public static void tap(EvrotiaSelectionTab home, int page, int position) {
        // Fragment index equals the tab page; the fragment must already have its view, which
        // setup() gives it.
        GridView grid = home.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.gridview);
        // The position is also passed as the row id.
        grid.performItemClick(null, position, position);
        idle();
    }

    /** Starts the home screen, taps a grid item and opens the screen it starts, which must be the given one. */
    public static <T extends Activity> T fromHome(int page, int position, Class<T> screen) {
        EvrotiaSelectionTab home = Robolectric.buildActivity(EvrotiaSelectionTab.class).setup().get();
        tap(home, page, position);
        return follow(home, screen);
    }

    /** Opens the screen that the given one started last, which must be the given class. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Checks the class name in the Intent, so a wrong target fails here rather than in
        // setup().
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Taps until a tap waits for the ad (every second one does), then destroys the screen during that wait, as
     * rotating or leaving it does: the wait dialog closes with it and nothing opens afterwards.
     */
    public static void leaveDuringAdWait(ActivityController<? extends Activity> screen, Runnable tap) {
        tap.run();
        idle();
        // If the first tap started a screen, it did not wait for the ad, so the second tap must.
        if (shadowOf(screen.get()).getNextStartedActivity() != null) {
            tap.run();
            idle();
        }
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // Destroying the screen must dismiss the wait dialog.
        screen.pause().stop().destroy();
        assertFalse(wait.isShowing());
        // Three seconds runs past the 2 s wait, so any delayed start would have happened by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }
}
