/*
 * Exercises screens reached from the home menu against the test backend: the bell notification
 * list, the notification switches and their messaging topics, the language choice, the idea form,
 * the bottom bar and the HTML content pages, including broken-endpoint and unreachable-server
 * cases. The default Locale is captured when the class loads and put back after every test,
 * because the language tests change it. NoHindi is a Robolectric shadow that one test installs to
 * drop Hindi from the system locales.
 */
package com.evveza.androidmatkaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;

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
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Notifications, settings, ideas and the content pages (howot, notice, Videos), each opened from home. */
public class SettingsTest extends AppTest {
    /**
     * Captured when the class loads, before any test changes the default.
     */
    private static final Locale START = Locale.getDefault();

    @After
    public void restoreLocale() {
        // The default Locale is process-wide, and the language tests replace it, so it is restored
        // after each test.
        Locale.setDefault(START);
    }

    private static RecyclerView bellList() {
        Notifications n = open(home(), R.id.menu_notifications, Notifications.class);
        RecyclerView list = n.findViewById(R.id.recyclerview);
        waitFor("the bell list", () -> list.getAdapter() != null);
        // An explicit measure and layout of 1000 by 5000 pixels binds the first rows, so rowText
        // can find their holders; otherwise findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return text(list.findViewHolderForAdapterPosition(position).itemView, id);
    }

    @Test
    public void bellListShowsNewestFirstAndStoresItsId() throws Exception {
        String mobile = newMobile(), session = signIn(mobile);
        // The first open meets a failed request and shows the error dialog; the second loads
        // normally and stores the latest notification id.
        backend.breakNext("/api/bell-notifications");
        bellList();
        assertEquals("An unknown error occurred.", closeDialog().trim());
        bellList();
        // The default ? would make parseInt throw, so this also requires that the id is stored.
        int before = Integer.parseInt(prefs().getString("new_notification", "?"));
        backend.credit(mobile, 100);
        backend.setMarketTimes("Bell Bazar", "main", 60, 120);
        bet(session, "Bell Bazar", "single", "5", "10", "OPEN");
        // The digits of 140 sum to 5, so single 5 wins 10 × 9.5 = 95, and two notifications are
        // added: the win and the result.
        backend.declareResult("Bell Bazar", "open", "140");

        RecyclerView list = bellList();
        // The stored id rises by exactly the two new notifications, and the result is listed above
        // the win.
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
        // Home opened with a valid session; the session is swapped only afterwards, so the
        // rejection comes from the notification request.
        prefs().edit().putString("session", "expired").commit();
        Notifications n = open(home, R.id.menu_notifications, Notifications.class);
        assertEquals("Session expired", closeDialog());
        assertNull(prefs().getString("session", null));
        assertEquals(splash.class.getName(), nextStarted(n).getComponent().getClassName());
    }

    @Test
    public void switchesFollowTheirTopics() {
        signIn(newMobile());
        Settings s = open(home(), R.id.menu_settings, Settings.class);
        int[] ids = {R.id.main_notification, R.id.game_notification, R.id.king_starline, R.id.king_jackpot};
        String[] topics = {"result", "all", "starline", "delhi"};
        // The first pass turns every switch on and the second turns each off; each click stores 1
        // or 0 under the topic key and subscribes or unsubscribes that messaging topic, paired
        // with its switch by index.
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
        // After both passes every key is 0, so setting all to 1 must check only the game switch.
        Settings again = start(Settings.class);
        assertTrue(((CompoundButton) again.findViewById(R.id.game_notification)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.main_notification)).isChecked());
    }

    @Test
    public void languageIsStoredAndApplied() {
        signIn(newMobile());
        Settings s = open(home(), R.id.menu_settings, Settings.class);
        // One tap applies the choice three ways: the stored key, the default Locale and the
        // activity's resource configuration.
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
            // Delegates to the default shadow and removes only tags starting with hi, so all other
            // asset behaviour is unchanged.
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
        Settings s = open(home(), R.id.menu_settings, Settings.class);
        s.findViewById(R.id.hindi).performClick();
        // With Hindi missing, the tap shows a dialog instead of switching; its submit opens the
        // system locale settings, and no language is stored.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.submit).performClick();
        assertEquals(android.provider.Settings.ACTION_LOCALE_SETTINGS, nextStarted(s).getAction());
        assertEquals("en", prefs().getString("lang", "en"));
    }

    @Test
    public void bottomBarOpensEachScreen() {
        player(250);
        Settings s = open(home(), R.id.menu_settings, Settings.class);
        assertEquals("250", text(s, R.id.balance));
        // assertOpens takes pairs of a bottom-bar id and the activity that entry must start.
        assertOpens(s, R.id.home, MainActivity.class, R.id.passbook, passbook.class, R.id.my_bids, my_bids.class, R.id.funds, funds.class);
        assertTrue(s.isFinishing());
        s.findViewById(R.id.support).performClick();
        // Support opens a URI built from the number stored under the whatsapp key, with the +91
        // prefix.
        assertEquals("http://wa.me/+91" + prefs().getString("whatsapp", null), nextStarted(s).getDataString());
    }

    @Test
    public void ideaReachesTheServer() throws Exception {
        String mobile = newMobile();
        signIn(mobile);
        SubmitIdea s = open(home(), R.id.menu_idea, SubmitIdea.class);
        EditText input = s.findViewById(R.id.input);
        // An empty idea is refused on the device with a field error, before any request is sent.
        s.findViewById(R.id.submit).performClick();
        assertEquals("Enter idea", input.getError());
        input.setText("Add a night market");
        // This submit meets a failed request; the next one succeeds, clears the input and stores
        // the idea with the sender's mobile on the server.
        backend.breakNext("/api/submit-idea");
        s.findViewById(R.id.submit).performClick();
        assertEquals("An unknown error occurred.", closeDialog().trim());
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
        List<Class<? extends Activity>> pages = Arrays.asList(howot.class, notice.class, Videos.class);
        String[] heads = {"<h3>How to play</h3>", "<h3>Notice</h3>", "<h3>Videos</h3>"};
        for (int i = 0; i < entries.length; i++) {
            Activity page = open(home(), entries[i], pages.get(i));
            WebView web = page.findViewById(R.id.text);
            waitFor("page " + heads[i], () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
            // The page HTML reaches the WebView through loadDataWithBaseURL, whose recorded data
            // must start with the page heading.
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith(heads[i]));
        }
        // Starts at 1, so only notice and Videos are checked against a failed withdraw-details-get
        // request.
        for (int i = 1; i < entries.length; i++) {
            backend.breakNext("/api/withdraw-details-get");
            open(home(), entries[i], pages.get(i));
            assertEquals("An unknown error occurred.", closeDialog().trim());
        }
    }

    @Test
    public void contentPageWithoutServerToasts() {
        signIn(newMobile());
        MainActivity home = home();
        String prefix = constant.prefix;
        // Port 1 on localhost refuses connections; the static prefix is restored in finally
        // because later tests share it.
        constant.prefix = "http://127.0.0.1:1/api/";
        try {
            notice page = open(home, R.id.menu_notice, notice.class);
            waitFor("the toast", () -> "Check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
            // On the network error the page only shows a toast, and nothing is loaded into the
            // WebView.
            assertNull(shadowOf((WebView) page.findViewById(R.id.text)).getLastLoadDataWithBaseURL());
        } finally {
            constant.prefix = prefix;
        }
    }
}
