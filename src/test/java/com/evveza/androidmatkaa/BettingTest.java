package com.evveza.androidmatkaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** Home, the game types of a market and every bet screen, from home's Play to the stand-in's records. */
public class BettingTest extends AppTest {

    @Test
    public void homeShowsBalanceAndMarketsStoresSettingsAndOpensItsEntries() {
        player(500);
        MainActivity home = home();
        assertEquals("500", text(home, R.id.wallet));
        // The second child of a row is the view games() clicks as Play; for Night Bazar it reads
        // Closed.
        assertEquals("Closed", ((TextView) marketRow(home, "Night Bazar").getChildAt(1)).getText().toString());
        // Each entry is key=value. Splitting on = gives the pref key and the value that home's
        // reply must have stored.
        for (String kv : new String[]{"wallet=500", "min_bet=10", "max_bet=10000", "whatsapp=9876500000", "is_gateway=1", "upi_id=payments@upi"}) {
            assertEquals(kv, kv.split("=")[1], prefs().getString(kv.split("=")[0], null));
        }
        // The arguments are pairs of view id and expected screen class, which assertOpens clicks
        // in turn.
        assertOpens(home, R.id.menu_wallet, Wallet.class, R.id.menu_rate, rate.class, R.id.menu_notifications, Notifications.class,
                R.id.menu_settings, Settings.class, R.id.menu_idea, SubmitIdea.class, R.id.menu_howto, howot.class,
                R.id.menu_notice, notice.class, R.id.menu_videos, Videos.class, R.id.menu_chat, ChatScreen.class,
                R.id.my_bids, my_bids.class, R.id.passbook, passbook.class, R.id.funds, funds.class);
        int markets = ((LinearLayout) home.findViewById(R.id.markets)).getChildCount();
        // The charts list holds one entry per market row.
        assertEquals(markets, ((RecyclerView) home.findViewById(R.id.charts)).getAdapter().getItemCount());
    }

    @Test
    public void gameTypesOpenEveryBetScreenWithItsNumbers() {
        signIn(newMobile());
        games games = games("Morning Bazar");
        // Each entry gives the tile's id, the screen it opens, the game extra sent, and how many
        // numbers the list extra must hold.
        Object[][] entries = {{R.id.single_digit, BettingGroup.class, "single", 10}, {R.id.jodi, BettingGroup.class, "jodi", 100},
                {R.id.single_panna, BettingGroup.class, "singlepatti", 120}, {R.id.double_panna, BettingGroup.class, "doublepatti", 90},
                {R.id.triple_panna, BettingGroup.class, "triplepatti", 10}, {R.id.single_digit_bulk, main_bulk.class, "single", 10},
                {R.id.single_panna_bulk, single_panna_bulk.class, "singlepatti", 120}, {R.id.crossing_jodi, CrossingJodi.class, "jodi", 100},
                {R.id.digit_based_jodi, digit_based_jodi.class, "jodi", 100}, {R.id.half_sangam, halfsangam_b.class, "halfsangam", 220}};
        for (Object[] e : entries) {
            games.findViewById((Integer) e[0]).performClick();
            Intent intent = nextStarted(games);
            assertEquals(((Class<?>) e[1]).getName(), intent.getComponent().getClassName());
            // The five extras are joined with | so one assert checks them all. Morning Bazar sends
            // 1 for open_av, is_open and is_close.
            assertEquals(e[2] + "|Morning Bazar|1|1|1", intent.getStringExtra("game") + "|" + intent.getStringExtra("market") + "|"
                    + intent.getStringExtra("open_av") + "|" + intent.getStringExtra("is_open") + "|" + intent.getStringExtra("is_close"));
            ArrayList<String> list = intent.getStringArrayListExtra("list");
            // Equal sizes of the list and its TreeSet mean no number appears twice.
            assertEquals(e[3], new TreeSet<>(list).size());
            assertEquals(e[3], list.size());
            // 100 must be absent from the single panna list and present in the double panna one.
            if (e[2].equals("singlepatti")) assertTrue(list.containsAll(Arrays.asList("123", "190", "890")) && !list.contains("100"));
            if (e[2].equals("doublepatti")) assertTrue(list.containsAll(Arrays.asList("100", "112", "990")));
            @SuppressWarnings("unchecked")
            Activity screen = start((Class<? extends Activity>) e[1], intent);
            // Each screen must accept the intent as sent without finishing itself.
            assertTrue(!screen.isFinishing());
        }
    }

    @Test
    public void groupedBetsArePlacedAndLeadBackToTheMarket() {
        String mobile = player(500);
        BettingGroup group = open(games("Morning Bazar"), R.id.single_panna, BettingGroup.class);
        RecyclerView grid = group.findViewById(R.id.recyclerview);
        // The _6 key narrows the grid to 12 numbers. Amounts typed there survive switching to _0,
        // as the total of 20 + 30 = 50 shows.
        click(group, R.id._6);
        assertEquals(12, grid.getAdapter().getItemCount());
        amount(grid, "123", "20");
        click(group, R.id._0);
        amount(grid, "127", "30");
        assertEquals("50", text(group, R.id.totalamount));
        click(group, R.id.submit);
        assertEquals("500", dialogText(R.id.before_deduction));
        // The confirm dialog shows the wallet before and after: 500 - 50, formatted as a double.
        assertEquals("450.0", dialogText(R.id.after_deduction));
        thankyou thanks = confirm(group);
        // Bets from this screen go to the OPEN session, and the reply also updates the stored
        // wallet.
        assertPlaced(mobile, "450", "123/20/OPEN/singlepatti", "127/30/OPEN/singlepatti");
        assertEquals("450", prefs().getString("wallet", null));
        click(thanks, R.id.submit);
        Intent back = nextStarted(thanks);
        assertEquals(games.class.getName(), back.getComponent().getClassName());
        assertEquals("Morning Bazar", back.getStringExtra("market"));
        // Started with no extras, thankyou's back leads home instead of to a market.
        thankyou bare = start(thankyou.class);
        click(bare, R.id.back);
        assertEquals(MainActivity.class.getName(), nextStarted(bare).getComponent().getClassName());
    }

    @Test
    public void singleDigitBulkIsPlaced() {
        String mobile = player(500);
        main_bulk bulk = open(games("Morning Bazar"), R.id.single_digit_bulk, main_bulk.class);
        click(bulk, R.id.close_game);
        type(bulk, R.id.amount, "20");
        // Each tap adds the current amount: two taps on 3 make 40, and one on 7 makes 20.
        click(bulk, R.id.title3, R.id.title3, R.id.title7);
        assertEquals("40", text(bulk, R.id.amount3));
        type(bulk, R.id.amount, "5");
        click(bulk, R.id.title3); // below the minimum: digit 3 keeps its bid of 40
        // A long press clears a digit's bid, so the total is 40 and the wallet ends at 500 - 40 =
        // 460.
        bulk.findViewById(R.id.title7).performLongClick();
        assertEquals("", text(bulk, R.id.amount7));
        assertEquals("40", text(bulk, R.id.totalamount));
        click(bulk, R.id.submit);
        confirm(bulk);
        assertPlaced(mobile, "460", "3/40/CLOSE/single");
    }

    @Test
    public void singlePannaBulkIsPlaced() {
        String mobile = player(500);
        single_panna_bulk bulk = open(games("Morning Bazar"), R.id.single_panna_bulk, single_panna_bulk.class);
        type(bulk, R.id.number, "389");
        type(bulk, R.id.amount, "15");
        click(bulk, R.id.add);
        type(bulk, R.id.amount, "10");
        click(bulk, R.id.title1); // the 12 single pannas of ank 1
        RecyclerView rows = bulk.findViewById(R.id.recyclerview);
        // One typed row plus the 12 added. Deleting 128 leaves 12, so the wallet ends at 500 - 15
        // - 11 × 10 = 375.
        assertEquals(13, rows.getAdapter().getItemCount());
        row(rows, "128").findViewById(R.id.delete).performClick();
        assertEquals("12", text(bulk, R.id.bid_number));
        click(bulk, R.id.submit);
        confirm(bulk);
        List<String> bids = new ArrayList<>(Arrays.asList("389/15/OPEN/singlepatti"));
        for (String p : "137 146 236 245 290 380 470 489 560 579 678".split(" ")) bids.add(p + "/10/OPEN/singlepatti");
        assertPlaced(mobile, "375", bids.toArray(new String[0]));
    }

    @Test
    public void crossingJodiIsPlaced() {
        String mobile = player(500);
        CrossingJodi jodi = open(games("Morning Bazar"), R.id.crossing_jodi, CrossingJodi.class);
        // The expected bids show that left_N and right_N stand for digit N - 1: {1, 2} × {4, 5}
        // gives 14, 15, 24, 25. Their session is empty because jodi is sent without one.
        for (int id : new int[]{R.id.left_2, R.id.left_3, R.id.right_5, R.id.right_6}) ((CheckBox) jodi.findViewById(id)).setChecked(true);
        type(jodi, R.id.amount, "10");
        click(jodi, R.id.add, R.id.submit);
        confirm(jodi);
        // Started for a game that has sessions, the chosen one goes with each bet.
        CrossingJodi other = start(CrossingJodi.class, new Intent(jodi.getIntent()).putExtra("game", "single"));
        for (int id : new int[]{R.id.left_1, R.id.right_1}) ((CheckBox) other.findViewById(id)).setChecked(true);
        type(other, R.id.amount, "10");
        click(other, R.id.close_game, R.id.add, R.id.submit);
        confirm(other);
        // Wallet: 500 - 4 × 10 - 10 = 450.
        assertPlaced(mobile, "450", "14/10//jodi", "15/10//jodi", "24/10//jodi", "25/10//jodi", "00/10/CLOSE/single");
    }

    @Test
    public void digitBasedJodiIsPlaced() {
        String mobile = player(500);
        digit_based_jodi jodi = open(games("Morning Bazar"), R.id.digit_based_jodi, digit_based_jodi.class);
        type(jodi, R.id.number, "3");
        type(jodi, R.id.number2, "7");
        type(jodi, R.id.amount, "10");
        click(jodi, R.id.add, R.id.submit);
        confirm(jodi);
        List<String> bids = new ArrayList<>();
        // Every pair of 3 with a right digit, and of a left digit with 7, skipping 37 the second
        // time: 10 + 9 = 19 bids, so 500 - 190 = 310.
        for (int i = 0; i < 10; i++) {
            bids.add("3" + i + "/10//jodi");
            if (i != 3) bids.add(i + "7/10//jodi");
        }
        assertPlaced(mobile, "310", bids.toArray(new String[0]));
    }

    @Test
    public void aTotalAboveTheBalanceIsRefused() {
        // A balance of 30 against 40 in bets. The bulk screen refuses with its own msg dialog, and
        // the grouped screen refuses with a plain AlertDialog message.
        String mobile = player(30);
        games games = games("Morning Bazar");
        main_bulk bulk = open(games, R.id.single_digit_bulk, main_bulk.class);
        type(bulk, R.id.amount, "20");
        click(bulk, R.id.title1, R.id.title2, R.id.submit);
        assertTrue(dialogText(R.id.msg).startsWith("Insufficient balance"));

        BettingGroup group = open(games, R.id.single_digit, BettingGroup.class);
        amount(group.findViewById(R.id.recyclerview), "0", "40");
        click(group, R.id.submit);
        assertTrue(dialogText(android.R.id.message).contains("enough wallet balance"));
        assertEquals(0, backend.bids(mobile).length());
    }

    @Test
    public void amountsOutsideTheLimitsAreRefused() {
        String mobile = player(20000);
        games games = games("Morning Bazar");
        BettingGroup group = open(games, R.id.single_digit, BettingGroup.class);
        amount(group.findViewById(R.id.recyclerview), "0", "5");
        click(group, R.id.submit);
        // 5 is below the min_bet of 10 stored from home's reply, so the grouped screen refuses
        // before sending.
        assertEquals("You can only bet between 10 to 10000", dialogText(android.R.id.message));

        main_bulk bulk = open(games, R.id.single_digit_bulk, main_bulk.class);
        type(bulk, R.id.amount, "5");
        click(bulk, R.id.title4);
        // The bulk screen refuses a tap at 5 by marking the amount field and adding nothing to
        // digit 4.
        assertNotNull(error(bulk, R.id.amount));
        assertEquals("", text(bulk, R.id.amount4));
        // Two taps of 6000 make one bid of 12000, above max_bet: the stand-in refuses it and the screen shows why.
        type(bulk, R.id.amount, "6000");
        click(bulk, R.id.title4, R.id.title4, R.id.submit);
        tapConfirm();
        assertEquals("• Bet amount must be between 10 and 10000\n", dialogText(R.id.msg));
        assertEquals(0, backend.bids(mobile).length());
        assertEquals("20000", backend.wallet(mobile));
    }

    @Test
    public void aClosedMarketIsRefused() {
        String mobile = player(500);
        games night = games("Night Bazar");
        click(night, R.id.single_digit);
        // A closed market opens no games screen, only a toast.
        assertNull(nextStarted(night));
        assertEquals("Market closed", ShadowToast.getTextOfLatestToast());

        // Day Bazar's open session is over, and a jodi is played before the open result: the stand-in refuses it.
        games day = games("Day Bazar");
        CrossingJodi jodi = open(day, R.id.crossing_jodi, CrossingJodi.class);
        ((CheckBox) jodi.findViewById(R.id.left_1)).setChecked(true);
        ((CheckBox) jodi.findViewById(R.id.right_1)).setChecked(true);
        type(jodi, R.id.amount, "10");
        click(jodi, R.id.add, R.id.open_game, R.id.submit);
        tapConfirm();
        assertEquals("• Market closed\n", dialogText(R.id.msg));
        assertEquals(0, backend.bids(mobile).length());
        assertEquals("500", backend.wallet(mobile));

        // There a tap on OPEN keeps CLOSE: the bets go to the close session and the queued ones stay.
        main_bulk bulk = open(day, R.id.single_digit_bulk, main_bulk.class);
        type(bulk, R.id.amount, "20");
        click(bulk, R.id.open_game, R.id.title3, R.id.submit);
        confirm(bulk);
        single_panna_bulk panna = open(day, R.id.single_panna_bulk, single_panna_bulk.class);
        type(panna, R.id.number, "389");
        type(panna, R.id.amount, "15");
        click(panna, R.id.open_game, R.id.add, R.id.submit);
        confirm(panna);
        // Both bets went to CLOSE despite the OPEN tap: 500 - 20 - 15 = 465.
        assertPlaced(mobile, "465", "3/20/CLOSE/single", "389/15/CLOSE/singlepatti");
        digit_based_jodi pairs = open(day, R.id.digit_based_jodi, digit_based_jodi.class);
        type(pairs, R.id.number, "3");
        type(pairs, R.id.amount, "10");
        click(pairs, R.id.add, R.id.open_game);
        // Digit 3 alone queues ten jodis, and the OPEN tap leaves all ten queued.
        assertEquals("10", text(pairs, R.id.bid_number));
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static LinearLayout marketRow(MainActivity home, String market) {
        LinearLayout markets = home.findViewById(R.id.markets);
        for (int i = 0; i < markets.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) markets.getChildAt(i);
            // A row's first child starts with the market name, then a newline. Matching the
            // newline keeps a name that begins another name from matching the wrong row.
            if (((TextView) row.getChildAt(0)).getText().toString().startsWith(market + "\n")) return row;
        }
        throw new AssertionError("no market " + market);
    }

    /** Home, the market's Play, and the games screen it opens. */
    private static games games(String market) {
        MainActivity home = home();
        // follow waits for the started games intent and builds that screen from it.
        marketRow(home, market).getChildAt(1).performClick();
        return follow(home, games.class);
    }

    /** Taps Confirm in the bet_confirm dialog and waits for the reply to open thankyou. */
    private static thankyou confirm(Activity screen) {
        tapConfirm();
        return follow(screen, thankyou.class);
    }

    private static void tapConfirm() {
        // Relies on the bet_confirm dialog being the newest dialog; its submit sends the bets.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
    }

    /** The row of a number in a RecyclerView, with all rows laid out. */
    private static View row(RecyclerView rv, String number) {
        // Only laid-out rows are children of a RecyclerView. An exact 720 × 8000 layout attaches
        // enough rows for these grids; a shorter one would leave rows unfound, and the lookup
        // would throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 8000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (((TextView) rv.getChildAt(i).findViewById(R.id.number)).getText().toString().equals(number)) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + number);
    }

    private static void amount(RecyclerView grid, String number, String amount) {
        ((EditText) row(grid, number).findViewById(R.id.amount)).setText(amount);
    }

    /** The stand-in holds exactly these bids ("number/amount/session/game"), a passbook row each, and the wallet. */
    private static void assertPlaced(String mobile, String wallet, String... bids) {
        JSONArray got = backend.bids(mobile), book = backend.passbook(mobile);
        // Bids become number/amount/session/game strings in a TreeSet, so order does not matter.
        // Duplicates would collapse there, which the count of passbook rows below catches.
        TreeSet<String> placed = new TreeSet<>();
        for (int i = 0; i < got.length(); i++) {
            JSONObject b = got.optJSONObject(i);
            placed.add(b.optString("number") + "/" + b.optString("amount") + "/" + b.optString("session") + "/" + b.optString("game"));
        }
        assertEquals(new TreeSet<>(Arrays.asList(bids)), placed);
        assertEquals(wallet, backend.wallet(mobile));
        int betRows = 0;
        // Only passbook rows with an exp object count as bets, and there must be one per expected
        // bid.
        for (int i = 0; i < book.length(); i++) if (book.optJSONObject(i).optJSONObject("exp") != null) betRows++;
        assertEquals(bids.length, betRows);
        // Row 0 must carry the final wallet in after_wallet.
        assertEquals(wallet, book.optJSONObject(0).optString("after_wallet"));
    }
}
