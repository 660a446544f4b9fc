package com.cydeno.vst;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.cydeno.controllers.VstApplication;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app under Robolectric as a user would: waits, taps, types, follows started screens.
 * TestVstApplication (stubs/start) gives each test a fresh stub web service.
 */
public final class App {

    private App() {
    }

    /** Lets the main looper run what is due within ms (animations, posted work). */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits (for replies of the stub web service) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Does the action, then waits until every web-service request it made has had its reply. */
    public static void awaitReplies(Runnable action) {
        awaitRequests(action, RequestQueue.RequestEvent.REQUEST_FINISHED, open -> waitFor(open::isEmpty));
    }

    /**
     * Does the action, then waits, without running the main looper, until the replies to every
     * web-service request it made are queued there (a bounded wait).
     */
    public static void awaitQueuedReplies(Runnable action) {
        awaitRequests(action, RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED, open -> {
            for (int i = 0; i < 500 && !open.isEmpty(); i++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    /** Does the action, then waits (wait gets the requests it made that have not yet seen the event done). */
    private static void awaitRequests(Runnable action, int done, Consumer<Set<Object>> wait) {
        Set<Object> open = ConcurrentHashMap.newKeySet();
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                open.add(request);
            } else if (event == done) {
                open.remove(request);
            }
        };
        VstApplication.getInstance().getRequestQueue().addRequestEventListener(listener);
        action.run();
        wait.accept(open);
        VstApplication.getInstance().getRequestQueue().removeRequestEventListener(listener);
    }

    /** Waits for the next screen the activity starts. */
    public static Intent nextActivity(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for a SweetAlertDialog and returns its title and content text. */
    public static String dialogText() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        return dialog.getTitleText() + ": " + dialog.getContentText();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static Class<?> classOf(Intent intent) {
        assertNotNull("no screen was started", intent);
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T open(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) classOf(intent);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(3000);
        return activity;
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

    public static void type(Activity activity, int editTextId, String text) {
        ((EditText) activity.findViewById(editTextId)).setText(text);
    }

    /** Starts the app and returns the screen the splash routes to (the splash finishes). */
    public static Class<?> routeFromSplash() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idle(3000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        return classOf(next);
    }

    /** Starts the app as a first-time user: splash, the six tutorial pages, then the login screen. */
    public static LoginActivity startToLogin() {
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idle(3000);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        int[] layouts = {R.id.phase1_layout, R.id.phase2_layout, R.id.ManWithClockBackground,
                R.id.phase4Layout, R.id.phase4Layout, R.id.phase6Layout};
        for (int layout : layouts) {
            intent = tapUntilNextActivity(open(intent), layout);
        }
        return open(intent);
    }

    /**
     * Fills the registration form (name checked on leaving its field, terms ticked) and presses
     * Register; returns the screen it leads to.
     */
    public static RegistrationActivity fillRegistration(LoginActivity login, String name, String email, String password) {
        login.findViewById(R.id.registerBtn).performClick();
        RegistrationActivity registration = open(shadowOf(login).getNextStartedActivity());
        type(registration, R.id.registration_username_editText, name);
        registration.findViewById(R.id.registration_username_editText).requestFocus();
        registration.findViewById(R.id.registration_email_editText).requestFocus();
        type(registration, R.id.registration_email_editText, email);
        type(registration, R.id.registration_password_editText, password);
        type(registration, R.id.registration_confirmPassword_editText, password);
        ((android.widget.CheckBox) registration.findViewById(R.id.register_iAgree_checkbox)).setChecked(true);
        return registration;
    }

    /** A new player signs up from the first start and lands on the main screen. */
    public static MainActivity newPlayer(String name) {
        RegistrationActivity registration = fillRegistration(startToLogin(), name, name + "@example.com", "secret1");
        waitFor(() -> registration.flagName);
        registration.findViewById(R.id.registerBtn).performClick();
        return open(nextActivity(registration));
    }

    public static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
