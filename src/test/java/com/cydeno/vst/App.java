package com.cydeno.vst;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

/** Drives the app under Robolectric as a user would: waits, taps, follows started screens. */
public final class App {

    private App() {
    }

    /** Lets the main looper run what is due within ms (animations, posted work). */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static Class<?> classOf(Intent intent) {
        assertNotNull("no screen was started", intent);
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the view until the activity starts another one, and returns that one's intent. */
    public static Intent tapUntilNextActivity(Activity activity, int viewId) {
        for (int tap = 0; tap < 5; tap++) {
            activity.findViewById(viewId).performClick();
            idle(3000);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        throw new AssertionError("no screen started from " + activity.getClass().getSimpleName());
    }
}
