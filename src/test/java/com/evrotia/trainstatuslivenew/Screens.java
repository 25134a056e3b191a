package com.evrotia.trainstatuslivenew;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: runs the main looper while background work (AsyncTask, Volley, the stand-in servers) answers. */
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
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.met()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }
}
