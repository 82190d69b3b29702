package com.evveza.androidmatkaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Notifications, settings, ideas and the content pages (howot, notice, Videos), each opened from home. */
public class SettingsTest extends AppTest {
    private static final Locale START = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(START);
    }

    /** Home, once its reply is stored. */
    private static MainActivity home() {
        MainActivity home = start(MainActivity.class);
        waitFor("home", () -> prefs().contains("whatsapp"));
        return home;
    }

    private static <T extends Activity> T fromHome(int entry) {
        return open(home(), entry);
    }

    /** Opens a screen the way home does: clicks its entry and builds the started intent. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(MainActivity home, int entry) {
        home.findViewById(entry).performClick();
        Intent started = nextStarted(home);
        try {
            return start((Class<T>) Class.forName(started.getComponent().getClassName()), started);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static RecyclerView bellList() {
        Notifications n = fromHome(R.id.menu_notifications);
        RecyclerView list = n.findViewById(R.id.recyclerview);
        waitFor("the bell list", () -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void bellListShowsNewestFirstAndStoresItsId() throws Exception {
        String mobile = newMobile(), session = signIn(mobile);
        bellList();
        int before = Integer.parseInt(prefs().getString("new_notification", "?"));
        backend.credit(mobile, 100);
        backend.setMarketTimes("Bell Bazar", "main", 60, 120);
        String reply = new OkHttpClient().newCall(new Request.Builder().url(backend.url() + "/api/bet")
                .post(new FormBody.Builder().add("session", session).add("game", "single").add("market", "Bell Bazar")
                        .add("number", "5").add("amount", "10").add("types", "OPEN").build()).build()).execute().body().string();
        assertTrue(reply, reply.contains("\"success\":true"));
        backend.declareResult("Bell Bazar", "open", "140");

        RecyclerView list = bellList();
        assertEquals(String.valueOf(before + 2), prefs().getString("new_notification", null));
        assertEquals("Bell Bazar result", rowText(list, 0, R.id.title));
        assertEquals("You won ₹95", rowText(list, 1, R.id.title));
        assertEquals("Bell Bazar single 5", rowText(list, 1, R.id.message));
        assertTrue(rowText(list, 1, R.id.date).length() > 0);
    }

    @Test
    public void bellListWithExpiredSessionSignsOut() {
        signIn(newMobile());
        MainActivity home = home();
        prefs().edit().putString("session", "expired").commit();
        Notifications n = open(home, R.id.menu_notifications);
        assertEquals("Session expired", dialogText(R.id.msg));
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertNull(prefs().getString("session", null));
        assertEquals(splash.class.getName(), nextStarted(n).getComponent().getClassName());
    }

    @Test
    public void switchesFollowTheirTopics() {
        signIn(newMobile());
        Settings s = fromHome(R.id.menu_settings);
        int[] ids = {R.id.main_notification, R.id.game_notification, R.id.king_starline, R.id.king_jackpot};
        String[] topics = {"result", "all", "starline", "delhi"};
        for (String value : new String[]{"1", "0"}) {
            for (int i = 0; i < ids.length; i++) {
                s.findViewById(ids[i]).performClick();
                String topic = topics[i];
                waitFor(topic, () -> value.equals(prefs().getString(topic, null)));
                assertEquals(topic, value.equals("1"), FirebaseMessaging.getInstance().getSubscribedTopics().contains(topic));
            }
        }
        // The stored choices show when the screen opens again.
        prefs().edit().putString("all", "1").commit();
        Settings again = start(Settings.class);
        assertTrue(((CompoundButton) again.findViewById(R.id.game_notification)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.main_notification)).isChecked());
    }

    @Test
    public void languageIsStoredAndApplied() {
        signIn(newMobile());
        Settings s = fromHome(R.id.menu_settings);
        s.findViewById(R.id.hindi).performClick();
        assertEquals("hi", prefs().getString("lang", null));
        assertEquals("hi", Locale.getDefault().getLanguage());
        assertEquals("hi", s.getResources().getConfiguration().getLocales().get(0).getLanguage());
        Settings hindi = start(Settings.class);
        assertTrue(((CompoundButton) hindi.findViewById(R.id.hindi)).isChecked());
        hindi.findViewById(R.id.english).performClick();
        assertEquals("en", prefs().getString("lang", null));
        assertEquals("en", Locale.getDefault().getLanguage());
    }

    /** A device whose system locales lack Hindi. */
    @Implements(AssetManager.class)
    public static class NoHindi extends ShadowArscAssetManager14 {
        @Implementation
        protected static String[] nativeGetLocales(long ptr, boolean excludeSystemConfigs) {
            List<String> kept = new ArrayList<>();
            for (String tag : ShadowArscAssetManager14.nativeGetLocales(ptr, excludeSystemConfigs)) {
                if (!tag.startsWith("hi")) kept.add(tag);
            }
            return kept.toArray(new String[0]);
        }
    }

    @Test
    @Config(shadows = NoHindi.class)
    public void hindiMissingSendsToLocaleSettings() {
        signIn(newMobile());
        Settings s = fromHome(R.id.menu_settings);
        s.findViewById(R.id.hindi).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.submit).performClick();
        assertEquals(android.provider.Settings.ACTION_LOCALE_SETTINGS, nextStarted(s).getAction());
        assertEquals("en", prefs().getString("lang", "en"));
    }

    @Test
    public void bottomBarOpensEachScreen() {
        String mobile = newMobile();
        signIn(mobile);
        backend.credit(mobile, 250);
        Settings s = fromHome(R.id.menu_settings);
        assertEquals("250", ((TextView) s.findViewById(R.id.balance)).getText().toString());
        int[] ids = {R.id.home, R.id.passbook, R.id.my_bids, R.id.funds};
        Class<?>[] screens = {MainActivity.class, passbook.class, my_bids.class, funds.class};
        for (int i = 0; i < ids.length; i++) {
            s.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(s).getComponent().getClassName());
        }
        assertTrue(s.isFinishing());
        s.findViewById(R.id.support).performClick();
        assertEquals("http://wa.me/+91" + prefs().getString("whatsapp", null), nextStarted(s).getDataString());
    }

    @Test
    public void ideaReachesTheServer() throws Exception {
        String mobile = newMobile();
        signIn(mobile);
        SubmitIdea s = fromHome(R.id.menu_idea);
        EditText input = s.findViewById(R.id.input);
        s.findViewById(R.id.submit).performClick();
        assertEquals("Enter idea", input.getError());
        input.setText("Add a night market");
        s.findViewById(R.id.submit).performClick();
        waitFor("the toast", () -> "Idea received by our team".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", input.getText().toString());
        String last = backend.ideas().getJSONObject(backend.ideas().length() - 1).toString();
        assertTrue(last, last.contains(mobile) && last.contains("Add a night market"));
    }

    @Test
    public void contentPagesShowTheirHtml() {
        signIn(newMobile());
        int[] entries = {R.id.menu_howto, R.id.menu_notice, R.id.menu_videos};
        String[] heads = {"<h3>How to play</h3>", "<h3>Notice</h3>", "<h3>Videos</h3>"};
        for (int i = 0; i < entries.length; i++) {
            Activity page = fromHome(entries[i]);
            WebView web = page.findViewById(R.id.text);
            waitFor("page " + heads[i], () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith(heads[i]));
        }
    }

    @Test
    public void contentPageWithoutServerToasts() {
        signIn(newMobile());
        MainActivity home = home();
        String prefix = constant.prefix;
        constant.prefix = "http://127.0.0.1:1/api/";
        try {
            notice page = open(home, R.id.menu_notice);
            waitFor("the toast", () -> "Check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf((WebView) page.findViewById(R.id.text)).getLastLoadDataWithBaseURL());
        } finally {
            constant.prefix = prefix;
        }
    }
}
