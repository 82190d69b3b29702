package com.evveza.androidmatkaa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Base of the jobs' tests: starts the backend stand-in once, points the app at it (before the app's
 * classes load), and waits for its replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final Backend backend = startBackend();
    private static long nextMobile = 7000000000L;

    static Backend startBackend() {
        Backend b = new Backend().start();
        System.setProperty("project_root", b.url());
        System.setProperty("chat_socket_url", b.socketUrl());
        return b;
    }

    @Before
    public void unlock() {
        Application.activityStarted();
        Application.setIsLocked(false);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return context().getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);
    }

    /** A new mobile number for each call, so that tests don't share a user. */
    static synchronized String newMobile() {
        return String.valueOf(++nextMobile);
    }

    /** Makes a user in the stand-in and signs the app in as it, with MPIN 1234. */
    static String signIn(String mobile) {
        String session = backend.createUser(mobile, "Test User", "secret");
        prefs().edit().putString("session", session).putString("mobile", mobile).putString("name", "Test User")
                .putString("login", "true").putString("mpin", "1234").putString("is_pin_asked", "true")
                .putInt("is_admin", 0).commit();
        return session;
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(context(), cls));
    }

    /** Runs the main looper until done holds: the stand-in answers on other threads. */
    static void waitFor(String what, BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    /** The activity the given one started last, or null. */
    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text of a view in the newest dialog, once one shows with that view. */
    static String dialogText(int id) {
        waitFor("a dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }
}
