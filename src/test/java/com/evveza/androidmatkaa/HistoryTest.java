/*
 * Drives the history screens end to end against the test backend: bid and winning histories with
 * paging and the filter dialog, result history, the charts web pages, the passbook ledger and the
 * game-rate screen, plus their session-expiry and network-error paths. Most tests call scenario
 * first, which builds one user with twelve bids and a declared open result once per run and then
 * signs that user in again; fromHub opens a screen through the my_bids hub. The helpers list,
 * reload, column and shown read the RecyclerView, with reload waiting for a new adapter as the
 * sign that a reply arrived. filter drives the dialog before reloading.
 */
package com.evveza.androidmatkaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Bid, winning and result histories, charts, passbook and game rates, with the user's real bids and results. */
public class HistoryTest extends AppTest {
    private static final String MARKET = "History Bazar";
    /**
     * Mobile of the shared scenario user; it is assigned only after the declaration check passes,
     * so a setup that fails part way is rebuilt by the next test with a fresh number.
     */
    private static String user;

    /** Once per run: a user bets on a main market of its own (singles 0-9 and panna 128 OPEN, 123 CLOSE); open result 128 (ank 1). */
    private static void scenario() throws Exception {
        if (user == null) {
            String mobile = newMobile();
            backend.createUser(mobile, "History User", "secret");
            backend.credit(mobile, 1000);
            backend.setMarketTimes(MARKET, "main", 120, 240);
            String s = backend.sessionOf(mobile);
            bet(s, MARKET, "single", "0,1,2,3,4,5,6,7,8,9", "10,10,10,10,10,10,10,10,10,10", "OPEN,OPEN,OPEN,OPEN,OPEN,OPEN,OPEN,OPEN,OPEN,OPEN");
            bet(s, MARKET, "singlepatti", "123", "20", "CLOSE");
            // Placed last, so this panna is the newest bid: the twelfth entry in the backend's
            // list and the first row in bid history.
            bet(s, MARKET, "singlepatti", "128", "50", "OPEN");
            // The expected 11 equals the OPEN bids, ten singles and this panna; the CLOSE panna
            // 123 gets no result and stays pending. The digits of 128 sum to 11, which ends in 1,
            // so single 1 and panna 128 are the winners the other tests expect.
            assertEquals(11, backend.declareResult(MARKET, "open", "128"));
            user = mobile;
        }
        // Runs on every call, not only the first, so each test that uses the scenario starts
        // signed in as the shared user, with MPIN 1234 and the PIN prompt marked done.
        prefs().edit().putString("session", backend.sessionOf(user)).putString("mpin", "1234").putString("is_pin_asked", "true").commit();
    }

    private static List<String> column(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(rv)) out.add(text(row, id));
        return out;
    }

    /** Clicks the view, then waits for the list of the next reply. */
    private static void reload(RecyclerView rv, View click) {
        // Relies on the screen setting a new adapter for each reply: a changed reference shows
        // that the click's request came back.
        RecyclerView.Adapter<?> old = rv.getAdapter();
        click.performClick();
        waitFor("the list", () -> rv.getAdapter() != old);
    }

    private static View shown(RecyclerView rv, int position) {
        // Scrolling lays the row out, and idling the main looper runs that layout pass; without
        // both, findViewHolderForAdapterPosition returns null for an off-screen row and itemView
        // throws.
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static <T extends Activity> T fromHub(int card, Class<T> cls) throws Exception {
        scenario();
        return open(start(my_bids.class), card, cls);
    }

    private static RecyclerView list(Activity a) {
        // The passbook layout names its list recycler; the history screens use recyclerview.
        RecyclerView rv = a.findViewById(a instanceof passbook ? R.id.recycler : R.id.recyclerview);
        waitFor("the list", () -> rv.getAdapter() != null);
        return rv;
    }

    private static List<DialogMarketModel> markets(Dialog d) {
        return ((CheckboxAdapter) ((RecyclerView) d.findViewById(R.id.games_list)).getAdapter()).getGamesList();
    }

    /** In the filter dialog: toggles the checkboxes and the market (if any), then clicks Set or Close. */
    private static Dialog filter(GameHistory h, String market, int button, int... toggles) {
        h.findViewById(R.id.filters).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        for (int id : toggles) d.findViewById(id).performClick();
        if (market != null) {
            // Walks the list to the named market's index; a name that is not listed runs past the
            // end, and get throws IndexOutOfBoundsException.
            int i = 0;
            while (!markets(d).get(i).getName().equals(market)) i++;
            shown(d.findViewById(R.id.games_list), i).performClick();
        }
        // Set sends a fresh request, so the helper waits for the new list. Any other non-zero
        // button is simply clicked, and 0 leaves the dialog open for the caller to inspect or
        // cancel.
        if (button == R.id.set) reload(h.findViewById(R.id.recyclerview), d.findViewById(button));
        else if (button != 0) d.findViewById(button).performClick();
        return d;
    }

    @Test
    public void myBidsHubOpensHistoriesAndTheBottomBar() {
        my_bids hub = start(my_bids.class);
        // Nine history cards, then the five bottom-bar entries, in the order of the expected list.
        int[] ids = {R.id.bid_history, R.id.winning_history, R.id.game_results, R.id.starline_bid_history, R.id.starline_winning_history,
                R.id.starline_result_history, R.id.gali_bid, R.id.jackpot_winning_history, R.id.gali_result, R.id.home, R.id.passbook,
                R.id.my_bids, R.id.funds, R.id.support};
        List<String> opened = new ArrayList<>();
        for (int id : ids) {
            hub.findViewById(id).performClick();
            Intent i = nextStarted(hub);
            // An intent with no component is the support link, recorded by its data URI. Others
            // are recorded as the activity name plus the type and filter extras, with null for a
            // missing extra.
            opened.add(i.getComponent() == null ? i.getData().toString()
                    : i.getComponent().getShortClassName() + " " + i.getStringExtra("type") + " " + i.getStringExtra("filter"));
        }
        // The gali cards open the jackpot type, and only the three winning cards pass filter win.
        assertEquals(Arrays.asList(".GameHistory main null", ".GameHistory main win", ".ResultHistory main null",
                ".GameHistory starline null", ".GameHistory starline win", ".ResultHistory starline null", ".GameHistory jackpot null",
                ".GameHistory jackpot win", ".ResultHistory jackpot null", ".MainActivity null null", ".passbook null null",
                ".my_bids null null", ".funds null null", constant.getWhatsapp(hub)), opened);
        assertTrue(hub.isFinishing());
    }

    @Test
    public void bidHistoryPagesThroughTheUsersBids() throws Exception {
        GameHistory h = fromHub(R.id.bid_history, GameHistory.class);
        RecyclerView rv = list(h);
        // Page one holds ten of the twelve bids, newest first: the two pannas, then singles 9 down
        // to 2.
        assertEquals(Arrays.asList("128", "123", "9", "8", "7", "6", "5", "4", "3", "2"), column(rv, R.id.number));
        // Index 11 is the last bid placed, panna 128; its backend record supplies the expected
        // date, time and id.
        JSONObject bid = backend.bids(user).getJSONObject(11);
        View first = rows(rv).get(0);
        int[] ids = {R.id.market, R.id.game, R.id.amount, R.id.bid_status, R.id.date, R.id.bid_id};
        String[] expected = {MARKET, "SINGLEPATTI", "50", "win", bid.getString("date") + " " + bid.getString("time"), bid.getString("bid_id")};
        for (int k = 0; k < ids.length; k++) assertEquals(expected[k], text(first, ids[k]));
        // Panna 123 is pending because no close result was declared, and single 9 lost to ank 1.
        assertEquals(Arrays.asList("pending", "loss"), column(rv, R.id.bid_status).subList(1, 3));

        // t_digit moves to the next page: page two holds the last two bids, and the pagination
        // view shows 2.
        reload(rv, h.findViewById(R.id.t_digit));
        assertEquals(Arrays.asList("1", "0"), column(rv, R.id.number));
        assertEquals("2", text(h.findViewById(R.id.pagination_view), R.id.s_digit));
        reload(rv, h.findViewById(R.id.p_page));
        assertEquals(10, rows(rv).size());
    }

    @Test
    public void filterNarrowsTheHistoryFromTheFirstPage() throws Exception {
        GameHistory h = fromHub(R.id.bid_history, GameHistory.class);
        RecyclerView rv = list(h);
        reload(rv, h.findViewById(R.id.t_digit));
        // From page 2, OPEN only: 11 bids, shown again from page 1.
        filter(h, null, R.id.set, R.id.open);
        // With OPEN only, 123 drops out and single 1 moves up to fill ten rows, which leaves
        // single 0 for page two.
        assertEquals(Arrays.asList("128", "9", "8", "7", "6", "5", "4", "3", "2", "1"), column(rv, R.id.number));
        // Back discards a market ticked in the dialog: the next page keeps the applied filter.
        filter(h, "Morning Bazar", 0).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Only single 0 lies beyond the first ten, so the cancelled market tick was not applied.
        reload(rv, h.findViewById(R.id.t_digit));
        assertEquals(Arrays.asList("0"), column(rv, R.id.number));
        // OPEN is already ticked from the previous Set, so this toggle unticks it while CLOSE is
        // ticked; ticking this market limits the list to it, which leaves only panna 123.
        filter(h, MARKET, R.id.set, R.id.open, R.id.close);
        assertEquals(Arrays.asList("123"), column(rv, R.id.number));
        assertEquals(Arrays.asList("pending"), column(rv, R.id.bid_status));
        // Unticking CLOSE leaves neither session ticked, and the results show that this means both
        // sessions; ticking loss keeps the lost singles 9 to 2 and 0.
        filter(h, null, R.id.set, R.id.close, R.id.loss);
        assertEquals(Arrays.asList("9", "8", "7", "6", "5", "4", "3", "2", "0"), column(rv, R.id.number));
        // Close discards the edits: the dialog reopens with the applied filter.
        filter(h, MARKET, R.id.close_dlg, R.id.win, R.id.loss);
        Dialog d = filter(h, null, 0);
        assertTrue(((CheckBox) d.findViewById(R.id.loss)).isChecked());
        assertFalse(((CheckBox) d.findViewById(R.id.win)).isChecked());
        // Only this market is ticked: the tick applied by the earlier Set survives, and the untick
        // made before Close does not.
        for (DialogMarketModel m : markets(d)) assertEquals(m.getName().equals(MARKET), m.isChecked());
    }

    @Test
    public void winningHistoryShowsOnlyWonBids() throws Exception {
        RecyclerView rv = list(fromHub(R.id.winning_history, GameHistory.class));
        assertEquals(Arrays.asList("128", "1"), column(rv, R.id.number));
        assertEquals(Arrays.asList("win", "win"), column(rv, R.id.bid_status));
    }

    @Test
    public void starlineHistoryShowsStarlineMarketsOnly() throws Exception {
        GameHistory h = fromHub(R.id.starline_bid_history, GameHistory.class);
        assertEquals(0, rows(list(h)).size());
        Dialog d = filter(h, null, 0);
        // For starline the session block is hidden, and the market list holds starline markets
        // rather than the main one.
        assertEquals(View.GONE, d.findViewById(R.id.type_block).getVisibility());
        assertEquals("Main Starline", markets(d).get(0).getName());
        for (DialogMarketModel m : markets(d)) assertFalse(m.getName().equals(MARKET));
    }

    @Test
    public void walletOpensTheMainBidHistory() throws Exception {
        scenario();
        GameHistory h = open(start(Wallet.class), R.id.bid_history, GameHistory.class);
        assertEquals(10, rows(list(h)).size());
        assertEquals(View.VISIBLE, filter(h, null, 0).findViewById(R.id.type_block).getVisibility());
    }

    @Test
    public void resultHistoryShowsDeclaredResults() throws Exception {
        RecyclerView rv = list(fromHub(R.id.game_results, ResultHistory.class));
        List<String> names = column(rv, R.id.market);
        assertFalse(names.contains("Main Starline"));
        View row = rows(rv).get(names.indexOf(MARKET));
        // The open side shows the panna and ank after two spaces, and the undeclared close side
        // shows asterisks in the same shape; the row text doubles as the failure message.
        assertTrue(text(row, R.id.opentime), text(row, R.id.opentime).endsWith("  128-1"));
        assertTrue(text(row, R.id.closetime), text(row, R.id.closetime).endsWith("  *-***"));
        backend.breakNext("/api/results");
        start(ResultHistory.class, new Intent(context(), ResultHistory.class).putExtra("type", "main"));
        assertEquals("An unknown error occurred.", closeDialog());
    }

    @Test
    public void chartsShowTheMarketsJodiAndPanelPages() throws Exception {
        scenario();
        MainActivity home = start(MainActivity.class);
        RecyclerView rv = home.findViewById(R.id.charts);
        waitFor("the chart list", () -> column(rv, R.id.name).contains(MARKET));
        View row = shown(rv, column(rv, R.id.name).indexOf(MARKET));
        // Each pair is a chart type and a table fragment its page must contain: with only the open
        // result declared, the jodi shows 1*, and the panel shows 128, 1* and ***.
        String[][] pages = {{"jodi", "<td>1*</td>"}, {"panel", "<td>128</td><td>1*</td><td>***</td>"}};
        for (String[] p : pages) {
            row.findViewById(p[0].equals("jodi") ? R.id.jodi : R.id.panel).performClick();
            Intent i = nextStarted(home);
            String href = backend.url() + "/results/" + p[0] + "/History+Bazar";
            assertEquals(href, i.getStringExtra("href"));
            assertEquals(href, shadowOf(start(charts.class, i).webView).getLastLoadedUrl());
            // The page is fetched directly, because the shadow WebView only records the URL and
            // renders nothing.
            String page = fetch(href);
            assertTrue(page, page.contains(MARKET) && page.contains(p[1]));
        }
    }

    @Test
    public void passbookShowsLedgerRowsWithBetDetails() throws Exception {
        passbook p = fromHub(R.id.passbook, passbook.class);
        RecyclerView rv = list(p);
        List<View> rows = rows(rv);
        // Ten of fifteen entries: the admin credit, twelve stakes and two wins.
        assertEquals(10, rows.size());
        int green = p.getColor(android.R.color.holo_green_dark);
        // The figures trace the scenario: the 1000 credit less stakes of 100, 20 and 50 leaves
        // 830; single 1 at 10 × 9.5 adds 95 for 925; panna 128 at 50 × 150 adds 7500 for 8425.
        assertEquals(Arrays.asList("7500", "925", "8425"), Arrays.asList(text(rows.get(0), R.id.amount),
                text(rows.get(0), R.id.before_deduction), text(rows.get(0), R.id.after_deduction)));
        assertEquals(green, ((TextView) rows.get(0).findViewById(R.id.amount)).getCurrentTextColor());
        assertEquals(p.getColor(android.R.color.holo_red_dark), ((TextView) rows.get(2).findViewById(R.id.amount)).getCurrentTextColor());
        View row = shown(rv, 0), details = row.findViewById(R.id.ex_view);
        assertEquals(View.GONE, details.getVisibility());
        row.findViewById(R.id.topView).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        int[] ids = {R.id.ex_type, R.id.ex_game, R.id.ex_market, R.id.ex_win, R.id.ex_bid, R.id.ex_status, R.id.ex_number};
        // The 150 and 50 here are the multiplier and the stake whose product is the 7500 credit.
        String[] expected = {"OPEN", "singlepatti", MARKET, "150", "50", "win", "128"};
        for (int k = 0; k < ids.length; k++) assertEquals(expected[k], text(row, ids[k]));
        row.findViewById(R.id.exp_icon).performClick();
        assertEquals(View.GONE, details.getVisibility());

        // Counts request-queue dispatcher threads before paging, so a queue created per page would
        // show up as a higher count.
        long dispatchers = volleyThreads();
        reload(rv, p.findViewById(R.id.t_digit));
        assertEquals("a page change starts no request queue", dispatchers, volleyThreads());
        rows = rows(rv);
        // The oldest entry, the opening credit, is last on page two; no bet lies behind it, so it
        // has no expand icon.
        View opening = rows.get(rows.size() - 1);
        assertEquals(5, rows.size());
        assertEquals("Added by admin", text(opening, R.id.remark));
        assertEquals(green, ((TextView) opening.findViewById(R.id.amount)).getCurrentTextColor());
        assertEquals(View.GONE, opening.findViewById(R.id.exp_icon).getVisibility());
        // A fresh holder is bound first to a bet row and then to the opening credit, as recycling
        // does; clicking it must not open details left over from the first binding.
        RecyclerView.Adapter a = rv.getAdapter();
        RecyclerView.ViewHolder recycled = a.createViewHolder(rv, 0);
        a.bindViewHolder(recycled, 0);
        a.bindViewHolder(recycled, rows.size() - 1);
        recycled.itemView.findViewById(R.id.topView).performClick();
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.ex_view).getVisibility());
        backend.breakNext("/api/passbook");
        start(passbook.class);
        assertEquals("An unknown error occurred.", closeDialog());
    }

    @Test
    public void gameRatesShowTheServersRates() {
        signIn(newMobile());
        // The first open meets a failed rate request and shows the error dialog; the second open
        // loads the rates.
        backend.breakNext("/api/rate");
        open(start(MainActivity.class), R.id.menu_rate, rate.class);
        assertEquals("An unknown error occurred.", closeDialog().trim());
        View r = open(start(MainActivity.class), R.id.menu_rate, rate.class).getWindow().getDecorView();
        waitFor("the rates", () -> text(r, R.id.doublegame_delhi).startsWith("Jodi"));
        int[] ids = {R.id.single, R.id.doublegame, R.id.singlepatti, R.id.doublepatti, R.id.tripepatti, R.id.halfsangam, R.id.fullsangam,
                R.id.sp, R.id.dp, R.id.tp, R.id.cp, R.id.fp, R.id.single_star, R.id.singlepatti_star, R.id.doublepatti_star,
                R.id.tripepatti_star, R.id.single_delhi, R.id.doublegame_delhi};
        String[] expected = {"Single 9.5", "Jodi  95", "Single Panna  150", "Double Panna  300", "Triple Panna  1000", "Half Sangam  1000",
                "Full Sangam  10000", "SP - 150", "DP - 300", "TP - 1000", "CP - 95", "FP - 9.5", "Single  10", "Single Panna  160",
                "Double Panna  320", "Triple Panna  1000", "Single  9.5", "Jodi  95"};
        for (int k = 0; k < ids.length; k++) assertEquals(expected[k], text(r, ids[k]));
    }

    @Test
    public void expiredSessionAndNoServer() {
        prefs().edit().putString("session", "expired").commit();
        for (Class<? extends Activity> cls : Arrays.asList(rate.class, ResultHistory.class, passbook.class)) {
            Activity a = start(cls, new Intent(context(), cls).putExtra("type", "main"));
            assertEquals(cls.getName(), "Session expired", closeDialog());
            assertEquals(splash.class.getName(), nextStarted(a).getComponent().getClassName());
            assertFalse(prefs().contains("session"));
            prefs().edit().putString("session", "expired").commit();
        }
        String prefix = constant.prefix;
        // Port 1 on localhost refuses connections, which gives a network error without a server;
        // the static prefix is restored in finally because later tests share it.
        constant.prefix = "http://127.0.0.1:1/api/";
        try {
            signIn(newMobile());
            GameHistory h = start(GameHistory.class, new Intent(context(), GameHistory.class).putExtra("type", "main"));
            waitFor("the network error", () -> "Check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
            click(h, R.id.filters); // no market list yet: nothing to filter
        } finally {
            constant.prefix = prefix;
        }
        backend.breakNext("/api/games");
        start(GameHistory.class, new Intent(context(), GameHistory.class).putExtra("type", "main"));
        assertEquals("An unknown error occurred.", closeDialog());
    }
}
