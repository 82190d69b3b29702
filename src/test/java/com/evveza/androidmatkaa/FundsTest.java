/*
 * Exercises the funds screens against the backend helper: hub and wallet navigation, deposits by
 * UPI intent, gateway page and manual transfer, withdrawals with bank details, and the ledgers
 * that list them. Tests set up money on the backend (player, credit, markPaid, reviewDeposit) or
 * make one call fail with breakNext. They then tap and type on screen and compare the screen text
 * with backend.wallet. UPI apps and the image picker are answered through Robolectric's activity
 * shadow, and gateway pages are fetched directly by URL. It runs with Robolectric's native
 * graphics mode.
 */
package com.evveza.androidmatkaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Funds: wallet, deposits (direct UPI, gateway, manual), withdrawals, bank details and ledgers, against the stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FundsTest extends AppTest {

    @Test
    public void fundsHubAndWallet() {
        // player(1500) is expected to leave a signed-in user whose balance reads 1500 on screen.
        String mobile = player(1500);
        MainActivity main = home();
        funds hub = open(main, R.id.funds, funds.class);
        assertEquals("1500", text(hub, R.id.balance));
        // assertOpens takes pairs of a view id and the activity it must open; add_fund and deposit
        // both lead to deposit_money.
        assertOpens(hub, R.id.add_fund, deposit_money.class, R.id.deposit, deposit_money.class, R.id.withdraw_fund, withdraw.class,
                R.id.withdraw, withdraw.class, R.id.add_bank_details, WithdrawDetails.class, R.id.fund_deposit_history, transactions.class,
                R.id.fund_withdraw_history, WithdrawRequests.class, R.id.bank_changes_history, bank_history.class, R.id.deposit_requests, DepositHistory.class);

        Wallet wallet = open(main, R.id.menu_wallet, Wallet.class);
        assertEquals("1500", text(wallet, R.id.amount));
        // All six entries and the list below them have room on screen.
        for (int id : new int[]{R.id.deposit, R.id.withdraw, R.id.bid_history, R.id.winning_history, R.id.transaction_history, R.id.transaction_history2})
            assertTrue("an entry with no width", wallet.findViewById(id).getWidth() > 0);
        assertTrue("a list with no height", wallet.findViewById(R.id.recycler).getHeight() > 0);
        // The wallet's only row is the admin credit that funded the player.
        has(texts(first(wallet.findViewById(R.id.recycler))), "+1500", "Added by admin");
        assertOpens(wallet, R.id.deposit, deposit_money.class, R.id.withdraw, withdraw.class, R.id.bid_history, GameHistory.class,
                R.id.winning_history, ledger.class, R.id.transaction_history, transactions.class, R.id.transaction_history2, transactions.class);
        // Wallet counts as a shown screen: minutes spent on it do not lock a screen opened over it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        open(wallet, R.id.deposit, deposit_money.class);
        assertFalse(Application.getIsLocked());
    }

    @Test
    public void directUpiDeposit() {
        String mobile = newMobile();
        signIn(mobile);
        deposit_money deposit = open(open(home(), R.id.funds, funds.class), R.id.add_fund, deposit_money.class);
        assertEquals(View.VISIBLE, deposit.findViewById(R.id.paytm_icon).getVisibility());
        IntentForResult pay = upi(deposit, R.id.paytm_icon, "600");
        Uri uri = pay.intent.getData();
        // The intent names one app package, so only that app can answer it.
        assertEquals("net.one97.paytm", pay.intent.getPackage());
        // The amount is sent with two decimals, 600 becoming 600.00; pa is the payee address the
        // backend supplies.
        assertEquals("600.00 payments@upi", uri.getQueryParameter("am") + " " + uri.getQueryParameter("pa"));
        // Paid on the backend before the app answers, so the screen's check after the answer finds
        // the money.
        assertTrue(backend.markPaid(deposit.hash));
        upiAnswers(deposit, pay, "Status=SUCCESS&ApprovalRefNo=AP1&responseCode=00");
        MainActivity main = follow(deposit, MainActivity.class);
        assertEquals("Coins added to wallet", ShadowToast.getTextOfLatestToast());
        assertEquals("600", backend.wallet(mobile));
        waitFor("the new balance", () -> text(main, R.id.wallet).equals("600"));
    }

    /**
     * Covers the gateway page in the in-app WebView through to the success screen, the countdown
     * that follows, and the Custom Tab alternative.
     */
    @Test
    public void gatewayDeposit() throws Exception {
        String mobile = newMobile();
        signIn(mobile);
        funds hub = open(home(), R.id.funds, funds.class);
        WebViewScreen page = open(deposit(hub, "800"), R.id.upi_gateway, WebViewScreen.class);
        String url = page.getIntent().getStringExtra("url");
        WebView web = page.findViewById(R.id.main);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The payment id is the last segment of the gateway URL.
        assertTrue(backend.markPaid(Uri.parse(url).getLastPathSegment()));
        String end = fetch(url);
        assertEquals("https://success.com/", end);
        // Returning true means the WebView client takes over the success URL rather than loading
        // it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, end));
        TransactionUpdate update = follow(page, TransactionUpdate.class);
        assertEquals(View.VISIBLE, update.findViewById(R.id.success_view).getVisibility());
        // Six seconds of looper time let the success screen's countdown run out and start
        // MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        follow(update, MainActivity.class);
        assertEquals("800", backend.wallet(mobile));
        // A screen left (back) before its countdown ends opens no MainActivity afterwards.
        TransactionUpdate left = Robolectric.buildActivity(TransactionUpdate.class, update.getIntent()).setup().pause().stop().destroy().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(nextStarted(left));

        // Unless the window setting is "within", the page opens in a Custom Tab.
        prefs().edit().putString("gateway_window", "browser").commit();
        deposit_money deposit = deposit(hub, "800");
        deposit.findViewById(R.id.imb_gateway).performClick();
        Intent tab = awaitStarted(deposit);
        // The browser package checked here is the one the Custom Tab intent is addressed to.
        assertEquals("com.android.chrome", tab.getPackage());
        assertTrue(tab.getDataString().startsWith(backend.url() + "/pay/"));
    }

    @Test
    public void manualDepositAndDepositHistory() throws Exception {
        String mobile = newMobile();
        String session = signIn(mobile);
        funds hub = open(home(), R.id.funds, funds.class);
        // The amount typed on the deposit screen is carried over to the manual screen.
        manual_deposit manual = open(deposit(hub, "700"), R.id.bank_icon, manual_deposit.class);
        assertEquals("700", text(manual, R.id.amount));
        View option = first(manual.findViewById(R.id.recyclerview));
        has(texts(option), "payments@upi", "Bank transfer");
        option.findViewById(R.id.copy).performClick();
        // The copy button puts the payee address on the clipboard.
        assertEquals("payments@upi", ((ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        // Built from the mobile so each run's transaction id is its own: mobile 9876543210 gives
        // UTR9876543210.
        String txn = "UTR" + mobile;
        type(manual, R.id.transaction_id, txn);
        manual.findViewById(R.id.screenshot).performClick();
        awaitStarted(manual);
        IntentForResult pick = shadowOf(manual).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File png = new File(context().getCacheDir(), "paid.png");
        // A small PNG decoded from Base64; flag 0 is Base64.DEFAULT.
        Files.write(png.toPath(), Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0));
        shadowOf(manual).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        manual.findViewById(R.id.submit).performClick();
        assertEquals("Deposit request submitted", closeDialog());

        View request = first(open(hub, R.id.deposit_requests, DepositHistory.class).findViewById(R.id.recyclerview));
        has(texts(request), txn, "700", "Pending");
        // The receipt shows the uploaded screenshot, fetched from the server.
        request.findViewById(R.id.receipt).performClick();
        ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.image);
        waitFor("the receipt image", () -> image.getDrawable() != null);
        // A row recycled from a request without a screenshot shows the receipt link again.
        FormBody noShot = new FormBody.Builder().add("session", session).add("amount", "700").add("transaction_id", "NS" + mobile).build();
        new OkHttpClient().newCall(new Request.Builder().url(backend.url() + "/api/manual-deposit").post(noShot).build()).execute().close();
        RecyclerView list = open(hub, R.id.deposit_requests, DepositHistory.class).findViewById(R.id.recyclerview);
        waitFor("two rows", () -> list.getAdapter().getItemCount() == 2);
        RecyclerView.Adapter a = list.getAdapter();
        RecyclerView.ViewHolder recycled = a.createViewHolder(list, 0);
        // Binding position 0 then 1 on one holder imitates a recycled row; the assertion expects
        // the last bind to show the receipt, so position 1 is taken to be the request with the
        // screenshot.
        a.bindViewHolder(recycled, 0);
        a.bindViewHolder(recycled, 1);
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.receipt).getVisibility());

        // Deposit history (transactions) lists the deposit once the server has credited it.
        backend.reviewDeposit(txn, true);
        has(row(open(hub, R.id.fund_deposit_history, transactions.class)), "700", txn, "credit");
        // Makes the next request to that path fail, so the screen's generic error dialog is
        // checked.
        backend.breakNext("/api/deposit-history");
        open(hub, R.id.fund_deposit_history, transactions.class);
        assertEquals("An unknown error occurred.", closeDialog());
    }

    @Test
    public void withdrawAndBankDetails() {
        String mobile = player(1000);
        funds hub = open(home(), R.id.funds, funds.class);
        withdraw out = open(hub, R.id.withdraw_fund, withdraw.class);
        // Each validation message is a bullet line ending in a newline.
        assertEquals("• Add bank details first\n", withdraw(out, "300"));

        backend.breakNext("/api/withdraw-details-get");
        WithdrawDetails details = open(hub, R.id.add_bank_details, WithdrawDetails.class);
        assertEquals("An unknown error occurred.", closeDialog());
        details.findViewById(R.id.change).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.form).getVisibility());
        details.findViewById(R.id.submit).performClick();
        assertEquals("Enter Valid Name", String.valueOf(error(details, R.id.email)));
        // Pairs of a field id and its text. The holder name goes into R.id.email, which is where
        // the empty-form error appears.
        Object[] form = {R.id.email, "Ravi Kumar", R.id.acno, "123456789012", R.id.mobile, "SBIN0001234", R.id.bank, "State Bank"};
        for (int i = 0; i < form.length; i += 2) type(details, (Integer) form[i], (String) form[i + 1]);
        backend.breakNext("/api/withdraw-details-update");
        details.findViewById(R.id.submit).performClick();
        assertEquals("An unknown error occurred.", closeDialog());
        // Same filled form after the forced failure; the second submit succeeds.
        details.findViewById(R.id.submit).performClick();
        assertEquals("Details updated", closeDialog());
        WithdrawDetails again = open(hub, R.id.add_bank_details, WithdrawDetails.class);
        waitFor("the saved details", () -> text(again, R.id.acno_text).equals("123456789012"));
        assertEquals("Ravi Kumar", text(again, R.id.holder_name_text));
        has(row(open(hub, R.id.bank_changes_history, bank_history.class)), "123456789012", "COMPLETED");

        assertEquals("• Insufficient balance\n", withdraw(out, "5000"));
        // 1000 − 300 leaves 700, checked both on screen and on the backend.
        assertEquals("Withdraw request submitted", withdraw(out, "300"));
        assertEquals("700", text(out, R.id.wallet));
        assertEquals("700", backend.wallet(mobile));
        // Clearing first means only logs written while the request list loads are searched for the
        // account number.
        ShadowLog.clear();
        has(row(open(hub, R.id.fund_withdraw_history, WithdrawRequests.class)), "300", "Pending", "123456789012");
        assertFalse("bank details in the log", ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("123456789012")));
        backend.breakNext("/api/withdraw-requests");
        open(hub, R.id.fund_withdraw_history, WithdrawRequests.class);
        assertEquals("An unknown error occurred.", closeDialog());
    }

    @Test
    public void winningsLedger() throws Exception {
        String mobile = newMobile();
        String session = signIn(mobile);
        backend.credit(mobile, 100);
        backend.setMarketTimes("Funds Test Bazar", "main", 60, 120);
        // Two bids of 10 on 5 and 6 at the open, funded by the credit of 100.
        bet(session, "Funds Test Bazar", "single", "5,6", "10,10", "OPEN,OPEN");
        assertEquals(2, backend.declareResult("Funds Test Bazar", "open", "113"));
        // The ledger row must name the winning bid on 5 and show 95.
        has(row(open(open(home(), R.id.menu_wallet, Wallet.class), R.id.winning_history, ledger.class)), "Win: Funds Test Bazar single 5", "95");
    }

    @Test
    public void unpaidOrRefusedDepositsAddNothing() throws Exception {
        String mobile = newMobile();
        signIn(mobile);
        funds hub = open(home(), R.id.funds, funds.class);
        deposit_money deposit = deposit(hub, "100");
        deposit.findViewById(R.id.gpay_icon).performClick();
        // 100 is under the minimum, so the error shows on the amount field and no app is started.
        assertEquals("Enter points above 500", String.valueOf(error(deposit, R.id.amount)));
        assertNull(nextStarted(deposit));

        // A cancelled UPI result must only show a toast.
        upiAnswers(deposit, upi(deposit, R.id.gpay_icon, "600"), null); // backed out of the UPI app
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
        // SUCCESS from the app without markPaid: the backend has no payment, so the screen refuses
        // with a dialog.
        upiAnswers(deposit, upi(deposit, R.id.gpay_icon, "600"), "Status=SUCCESS&ApprovalRefNo=AP2");
        waitFor("the failure dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The payment has not been received", dialogText(android.R.id.message));
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        follow(deposit, MainActivity.class);

        WebViewScreen page = open(deposit(hub, "600"), R.id.pay_from_upi_gateway, WebViewScreen.class);
        // The fetched page for an unpaid request still waits and names the failure URL.
        has(fetch(page.getIntent().getStringExtra("url")), "Waiting for the payment", "https://failed.com/");
        WebView web = page.findViewById(R.id.main);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://failed.com/"));
        assertEquals(View.VISIBLE, follow(page, TransactionUpdate.class).findViewById(R.id.fail_view).getVisibility());
        // Neither the refused UPI payment nor the failed gateway page changed the balance.
        assertEquals("0", backend.wallet(mobile));
    }

    // ---- helpers ----

    private static deposit_money deposit(funds hub, String amount) {
        // Leaves the amount typed on the deposit screen; the caller taps the payment method.
        deposit_money deposit = open(hub, R.id.add_fund, deposit_money.class);
        type(deposit, R.id.amount, amount);
        return deposit;
    }

    /** Types the amount, taps a UPI app and returns the upi://pay intent sent to it. */
    private static IntentForResult upi(deposit_money deposit, int app, String amount) {
        type(deposit, R.id.amount, amount);
        deposit.findViewById(app).performClick();
        awaitStarted(deposit);
        IntentForResult pay = shadowOf(deposit).getNextStartedActivityForResult();
        assertEquals("upi", pay.intent.getData().getScheme());
        return pay;
    }

    /** The UPI app's answer, as such an app returns it: an Intent with the "response" extra (null: cancelled). */
    private static void upiAnswers(deposit_money deposit, IntentForResult pay, String response) {
        // Cancelled answers carry no data. Otherwise the response echoes the pay intent's tr so
        // the screen can match it: tr abc and Status=SUCCESS give
        // txnId=T1&txnRef=abc&Status=SUCCESS.
        shadowOf(deposit).receiveResult(pay.intent, response == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, response == null ? null
                : new Intent().putExtra("response", "txnId=T1&txnRef=" + pay.intent.getData().getQueryParameter("tr") + "&" + response));
    }

    private static String withdraw(withdraw out, String amount) {
        type(out, R.id.amount, amount);
        out.findViewById(R.id.submit).performClick();
        // Returns the text of the dialog the submit opened, closing it.
        return closeDialog();
    }

    /** The first row of a list holding one row, bound as the list would bind it. */
    private static View first(RecyclerView list) {
        // Waits until the adapter exists and holds exactly one item, so a list with more rows
        // fails by timing out.
        waitFor("one row", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        return rows(list).get(0);
    }

    private static String row(Activity screen) {
        return texts(first(screen.findViewById(R.id.recyclerview)));
    }

    private static String texts(View v) {
        // Any TextView, buttons included, contributes its text followed by "|".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        // Depth-first through groups, so a row with 700 then Pending gives "700|Pending|".
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    private static void has(String text, String... parts) {
        // Matches substrings of the joined text, not whole fields.
        for (String part : parts) assertTrue(part + " in " + text, text.contains(part));
    }
}
