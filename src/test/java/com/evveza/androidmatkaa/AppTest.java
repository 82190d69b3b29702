package com.evveza.androidmatkaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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

    /** A new signed-in player with this much in the wallet. */
    static String player(int wallet) {
        String mobile = newMobile();
        signIn(mobile);
        backend.credit(mobile, wallet);
        return mobile;
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(context(), cls));
    }

    /** Runs the main looper until done holds: the stand-in answers on other threads. */
    static void waitFor(String what, BooleanSupplier done) {
        for (int i = 0; i < 400; i++) {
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

    /** Live Volley worker threads: each request queue starts its own. */
    static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** The activity the given one started last, or null. */
    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the activity starts another one and returns that intent. */
    static Intent awaitStarted(Activity from) {
        waitFor("a started screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return nextStarted(from);
    }

    /** Waits until the activity starts another one and returns that intent, checking its class. */
    static Intent started(Activity from, Class<?> cls) {
        Intent next = awaitStarted(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Builds the screen the given one started (waiting for it), as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return start(cls, started(from, cls));
    }

    /** Clicks a view and builds the activity (of class cls) it started. */
    static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        return follow(from, cls);
    }

    /** Clicks each view in turn and checks the class of the activity it starts. */
    static void assertOpens(Activity from, Object... idsAndClasses) {
        for (int i = 0; i < idsAndClasses.length; i += 2) {
            from.findViewById((Integer) idsAndClasses[i]).performClick();
            assertEquals(((Class<?>) idsAndClasses[i + 1]).getName(), nextStarted(from).getComponent().getClassName());
        }
    }

    /** Home, once its reply has listed the markets (and stored the server's settings in the prefs). */
    static MainActivity home() {
        MainActivity home = start(MainActivity.class);
        waitFor("the markets", () -> ((LinearLayout) home.findViewById(R.id.markets)).getChildCount() > 0);
        return home;
    }

    /** splash, as Android starts it, hands over to LockScreen. */
    static LockScreen fromSplash() {
        splash s = start(splash.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return follow(s, LockScreen.class);
    }

    static void click(Activity a, int... ids) {
        for (int id : ids) a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Each row of a list as its adapter binds it. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static List<View> rows(RecyclerView rv) {
        RecyclerView.Adapter a = rv.getAdapter();
        List<View> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            out.add(h.itemView);
        }
        return out;
    }

    /** The text of a view in the newest dialog, once one shows with that view. */
    static String dialogText(int id) {
        waitFor("a dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** The message of the success or error dialog, which is then closed. */
    static String closeDialog() {
        String msg = dialogText(R.id.msg);
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        return msg;
    }

    /** Places bets over the stand-in's API, as the bet screens send them, and checks they are taken. */
    static void bet(String session, String market, String game, String number, String amount, String types) throws Exception {
        FormBody form = new FormBody.Builder().add("session", session).add("game", game).add("market", market)
                .add("timing", "").add("number", number).add("amount", amount).add("types", types).add("extra", "").build();
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(backend.url() + "/api/bet").post(form).build()).execute()) {
            String reply = r.body().string();
            assertTrue(reply, new JSONObject(reply).getBoolean("success"));
        }
    }

    /** Loads a page as the WebView would: a redirect's target (which goes to the WebViewClient), else the page. */
    static String fetch(String url) throws Exception {
        try (Response r = new OkHttpClient.Builder().followRedirects(false).build().newCall(new Request.Builder().url(url).build()).execute()) {
            return r.isRedirect() ? r.header("Location") : r.body().string();
        }
    }
}
