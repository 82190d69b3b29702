/*
 * Builds the home screen and keeps its stored settings and market list current. onCreate wires the
 * menu, bottom-bar and support clicks once, and opens prefs for the rest of the class to share.
 * Each onResume runs the lock check, shows the stored balance and posts the session to the home
 * endpoint. A successful answer is copied into prefs, the balance is set again, and the market
 * rows and chart list are rebuilt. The lock launcher re-runs checkLock when the lock screen
 * returns RESULT_OK.
 */
package com.evveza.androidmatkaa;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home. Every resume fetches home: its top-level string fields (wallet, whatsapp, bet limits,
 * deposit settings, payee...) are stored in the prefs under the same keys for the other screens,
 * and the markets are listed, each opening games. Also the entries to the other screens, the
 * chart list and the bottom bar.
 */
public class MainActivity extends AppCompatActivity {
    TextView wallet;
    LinearLayout markets;
    RecyclerView charts;
    SharedPreferences prefs;
    ViewDialog progressDialog;
    ActivityResultLauncher<Intent> lockScreenLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);
        wallet = findViewById(R.id.wallet);
        markets = findViewById(R.id.markets);
        charts = findViewById(R.id.charts);
        charts.setLayoutManager(new LinearLayoutManager(this));
        charts.setNestedScrollingEnabled(false);

        // Registered in onCreate because AndroidX only allows result launchers to be registered
        // before the activity is started; a result other than RESULT_OK leaves no lock dialog
        // showing.
        lockScreenLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        checkLock();
                    }
                });

        open(R.id.menu_wallet, Wallet.class);
        open(R.id.menu_rate, rate.class);
        open(R.id.menu_notifications, Notifications.class);
        open(R.id.menu_settings, Settings.class);
        open(R.id.menu_idea, SubmitIdea.class);
        open(R.id.menu_howto, howot.class);
        open(R.id.menu_notice, notice.class);
        open(R.id.menu_videos, Videos.class);
        // The chat target is fixed at creation from the stored is_admin: 1 opens ChatList, any
        // other value (including the default 0) opens ChatScreen. A new value stored later by
        // apicall only takes effect when the activity is created again.
        open(R.id.menu_chat, prefs.getInt("is_admin", 0) == 1 ? ChatList.class : ChatScreen.class);
        // Bottom bar, as on the other screens (home is this screen).
        open(R.id.my_bids, my_bids.class);
        open(R.id.passbook, passbook.class);
        open(R.id.funds, funds.class);
        // The WhatsApp link is looked up at click time, so it follows whatever value the latest
        // home response stored.
        findViewById(R.id.support).setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(constant.getWhatsapp(getApplicationContext())))));
    }

    /**
     * The id must exist in activity_main, otherwise findViewById returns null and setting the
     * listener throws.
     */
    private void open(int id, Class<?> screen) {
        findViewById(id).setOnClickListener(v -> startActivity(new Intent(this, screen)));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with activityStarted in onResume.
        Application.activityStopped();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.activityStarted();
        checkLock();
        wallet.setText(constant.getCurrentBalance(this));
        apicall();
    }

    /**
     * The dialog is skipped only when is_pin_asked is "true" and no mpin is stored. For example,
     * is_pin_asked "true" with mpin "1234" still shows it, and a missing is_pin_asked always shows
     * it.
     */
    private void checkLock() {
        if (Application.getIsLocked()) {
            if (!prefs.getString("is_pin_asked", "").equals("true") || !prefs.getString("mpin", "").equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.session_msg, null);
                TextView close = dialogView.findViewById(R.id.close);
                builder.setView(dialogView);
                // Not cancelable, so only the close view dismisses it, and that always launches
                // LockScreen.
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                close.setOnClickListener(v -> {
                    alert.dismiss();
                    lockScreenLauncher.launch(new Intent(MainActivity.this, LockScreen.class));
                });
                // The window background is made transparent so only the inflated layout's own
                // background is visible.
                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alert.show();
            }
        }
    }

    private void apicall() {
        // A new progress dialog is created on each call and replaces the field, so every request
        // hides the dialog it showed itself.
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + "home",
                response -> {
                    progressDialog.hideDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // On success false, the error dialog is shown and both prefs and the
                        // market rows keep their previous contents.
                        if (!jsonObject.getBoolean("success")) {
                            new constant().showErrorDialog(this, jsonObject);
                            return;
                        }
                        SharedPreferences.Editor editor = prefs.edit();
                        // Only String values are copied. Numbers, booleans, arrays and objects are
                        // skipped, so {"wallet":"250","markets":[...]} stores only wallet, and a
                        // field sent as a number never reaches prefs.
                        for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            if (jsonObject.get(key) instanceof String) {
                                editor.putString(key, jsonObject.getString(key));
                            }
                        }
                        // apply updates the in-memory prefs at once and writes them to disk in the
                        // background.
                        editor.apply();
                        wallet.setText(constant.getCurrentBalance(this));
                        // If markets is missing, getJSONArray throws and the catch keeps the old
                        // rows, but the prefs applied above stay updated.
                        showMarkets(jsonObject.getJSONArray("markets"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    progressDialog.hideDialog();
                    Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // An empty string is sent when no session is stored.
                params.put("session", prefs.getString("session", ""));
                return params;
            }
        };
        // Zero initial timeout, one retry and a backoff multiplier of 1.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        Application.requestQueue(this).add(postRequest);
    }

    /**
     * One row per market: name, result and times on the left, Play on the right. Play opens
     * games, which refuses a closed market.
     */
    private void showMarkets(JSONArray list) throws JSONException {
        // Rows are cleared first, so each resume replaces the list instead of appending to it.
        markets.removeAllViews();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject market = list.getJSONObject(i);
            String name = market.getString("name");
            names.add(name);

            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // setPadding and setMargins take pixels, not dp.
            row.setPadding(16, 12, 16, 12);
            row.setBackgroundResource(R.drawable.button_border_accent_low_thin);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParams.setMargins(0, 0, 0, 10);
            row.setLayoutParams(rowParams);

            TextView info = new TextView(this);
            // Zero width with weight 1 gives the info text all the width left over after the Play
            // button.
            info.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            info.setTextColor(getResources().getColor(R.color.md_black_1000));
            info.setText(name + "\n" + market.getString("result") + "\nOpen " + market.getString("open_time")
                    + "  Close " + market.getString("close_time"));
            row.addView(info);

            String is_open = market.getString("is_open");
            String is_close = market.getString("is_close");
            TextView play = new TextView(this);
            // The label depends only on is_close: "1" shows Play, any other value shows Closed.
            // The click listener is set either way, and both flags are passed on.
            play.setText(is_close.equals("1") ? "Play" : "Closed");
            play.setTypeface(null, Typeface.BOLD);
            play.setPadding(24, 8, 24, 8);
            play.setTextColor(getResources().getColor(R.color.md_white_1000));
            play.setBackgroundResource(R.drawable.border_button_accent_filled);
            play.setOnClickListener(v -> startActivity(new Intent(this, games.class)
                    .putExtra("market", name).putExtra("is_open", is_open).putExtra("is_close", is_close)));
            row.addView(play);
            markets.addView(row);
        }
        // The chart adapter gets the market names in the same order as the rows.
        charts.setAdapter(new adapter_chart(this, names));
    }
}
