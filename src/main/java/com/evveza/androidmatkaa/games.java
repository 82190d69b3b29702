/*
 * Menu of bet screens for one market, read from the "market", "is_open" and "is_close" extras.
 * onCreate builds the number lists once: ten single digits, a hundred two-digit jodis, and the
 * three-digit pannas split by how many digits repeat. It then binds each button to a target screen
 * with a game code and one of those lists. A tap is refused with a toast when is_close is "0";
 * otherwise the extras and the list are passed on. Resume and pause report to Application, and
 * resume runs the lock check.
 */
package com.evveza.androidmatkaa;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * The bet types of one market. Each entry opens its bet screen with the game name, the market,
 * open_av (= is_open: "1" while the OPEN session still takes bets) and the numbers it offers.
 * A market whose is_close is "0" takes no more bets today.
 */
public class games extends AppCompatActivity {
    String market, is_open, is_close;
    ArrayList<String> digits = new ArrayList<>(), jodis = new ArrayList<>(),
            singlePanna = new ArrayList<>(), doublePanna = new ArrayList<>(), triplePanna = new ArrayList<>(),
            allPanna = new ArrayList<>();
    ActivityResultLauncher<Intent> lockScreenLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_games);
        market = getIntent().getStringExtra("market");
        is_open = getIntent().getStringExtra("is_open");
        is_close = getIntent().getStringExtra("is_close");
        ((TextView) findViewById(R.id.title)).setText(market);
        findViewById(R.id.back).setOnClickListener(v -> finish());

        lockScreenLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A RESULT_OK from LockScreen re-runs the check, so the session dialog appears
                    // again if Application still reports the app as locked.
                    if (result.getResultCode() == RESULT_OK) {
                        checkLock();
                    }
                });

        // One loop fills both lists. For i below 10 it adds "0" to "9" to digits, and for every i
        // it adds a zero-padded pair, "00" through "99", to jodis.
        for (int i = 0; i < 100; i++) {
            if (i < 10) digits.add("" + i);
            jodis.add(String.format("%02d", i));
        }
        // Pannas: 3 digits in ascending order where 0 ranks above 9 (rank 10 is digit 0),
        // e.g. "127", "190"; sorted by how many of the digits are equal.
        for (int a = 1; a <= 10; a++) {
            for (int b = a; b <= 10; b++) {
                for (int c = b; c <= 10; c++) {
                    // The expression a % 10 maps rank 10 back to digit 0, so a=1, b=2, c=10 gives
                    // "120". Because b starts at a and c starts at b, each digit set appears
                    // exactly once. That gives 220 pannas: 10 triple, 90 double and 120 single.
                    String panna = "" + a % 10 + b % 10 + c % 10;
                    allPanna.add(panna);
                    // Since a <= b <= c, a == c can only mean all three digits are equal.
                    if (a == c) triplePanna.add(panna);
                    else if (a == b || b == c) doublePanna.add(panna);
                    else singlePanna.add(panna);
                }
            }
        }

        open(R.id.single_digit, BettingGroup.class, "single", digits);
        open(R.id.jodi, BettingGroup.class, "jodi", jodis);
        open(R.id.single_panna, BettingGroup.class, "singlepatti", singlePanna);
        open(R.id.double_panna, BettingGroup.class, "doublepatti", doublePanna);
        open(R.id.triple_panna, BettingGroup.class, "triplepatti", triplePanna);
        open(R.id.single_digit_bulk, main_bulk.class, "single", digits);
        open(R.id.single_panna_bulk, single_panna_bulk.class, "singlepatti", singlePanna);
        open(R.id.crossing_jodi, CrossingJodi.class, "jodi", jodis);
        open(R.id.digit_based_jodi, digit_based_jodi.class, "jodi", jodis);
        open(R.id.half_sangam, halfsangam_b.class, "halfsangam", allPanna);
    }

    /**
     * Binds one button to one screen. The closed check uses is_close as read once from the
     * launching intent, and a missing is_close (null) lets the tap through.
     */
    private void open(int id, Class<?> screen, String game, ArrayList<String> list) {
        findViewById(id).setOnClickListener(v -> {
            // Putting the literal first keeps a null is_close from throwing NullPointerException.
            if ("0".equals(is_close)) {
                Toast.makeText(this, "Market closed", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(new Intent(this, screen).putExtra("game", game).putExtra("market", market)
                    .putExtra("open_av", is_open).putExtra("is_open", is_open).putExtra("is_close", is_close)
                    .putStringArrayListExtra("list", list));
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Application.activityStopped();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.activityStarted();
        checkLock();
    }

    private void checkLock() {
        if (Application.getIsLocked()) {
            SharedPreferences prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);
            // The session dialog is skipped only when is_pin_asked is "true" and the stored mpin
            // is empty.
            if (!prefs.getString("is_pin_asked", "").equals("true") || !prefs.getString("mpin", "").equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.session_msg, null);
                TextView close = dialogView.findViewById(R.id.close);
                builder.setView(dialogView);
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                close.setOnClickListener(v -> {
                    alert.dismiss();
                    lockScreenLauncher.launch(new Intent(games.this, LockScreen.class));
                });
                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alert.show();
            }
        }
    }
}
