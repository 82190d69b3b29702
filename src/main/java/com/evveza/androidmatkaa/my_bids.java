/*
 * Hub screen that shows the balance, links to bid, winning and result histories for the main,
 * starline and jackpot games, and hosts the bottom navigation bar. onCreate binds views through
 * initView, registers the lock-screen launcher, then wires the cards. Each history card opens
 * GameHistory or ResultHistory with a "type" extra of "main", "starline" or "jackpot", and the
 * winning-history cards also add "filter"="win". onResume and onPause report the activity to
 * Application. onResume also runs checkLock, which may raise a non-cancelable session dialog whose
 * close button launches LockScreen through lockScreenLauncher.
 */
package com.evveza.androidmatkaa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

public class my_bids extends AppCompatActivity {

    private ImageView back;
    /**
     * Cards bound in initView; the three winning-history entries are looked up by id in onCreate
     * instead of being kept as fields.
     */
    private CardView bidHistory,galiBid,gameResults,starlineBidHistory,starlineResultHistory,galiResult;
    /**
     * Bottom-bar tabs; the fields named my_bids, passbook and funds share their names with
     * activity classes, which is why the listeners below spell those classes with the full package
     * name.
     */
    LinearLayout home, funds, support, my_bids, passbook;
    TextView balance;

    /**
     * Registered in onCreate, since AndroidX only allows registerForActivityResult before the
     * activity is started; checkLock launches it later.
     */
    ActivityResultLauncher<Intent> lockScreenLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bids);
        initView();


        // On RESULT_OK checkLock runs once more, on top of the check that onResume makes when this
        // screen comes back to the front.
        lockScreenLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                // The user successfully passed the lock screen.
                checkLock();

            }
        });



        // Same GameHistory target as the bid-history cards below, but the filter extra "win" is
        // added alongside the type.
        findViewById(R.id.winning_history).setOnClickListener(view -> startActivity(new Intent(this,GameHistory.class)
                .putExtra("type","main")
                .putExtra("filter","win")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));

        findViewById(R.id.starline_winning_history).setOnClickListener(view -> startActivity(new Intent(this,GameHistory.class)
                .putExtra("type","starline")
                .putExtra("filter","win")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));

        findViewById(R.id.jackpot_winning_history).setOnClickListener(view -> startActivity(new Intent(this,GameHistory.class)
                .putExtra("type","jackpot")
                .putExtra("filter","win")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));

        gameResults.setOnClickListener(view -> startActivity(new Intent(this,ResultHistory.class)
                .putExtra("type","main")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));

        starlineResultHistory.setOnClickListener(view -> startActivity(new Intent(this,ResultHistory.class)
                .putExtra("type","starline")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));

        galiResult.setOnClickListener(view -> startActivity(new Intent(this,ResultHistory.class)
                .putExtra("type","jackpot")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));

        // Bid history carries only the type extra, with no filter.
        bidHistory.setOnClickListener(view -> startActivity(new Intent(this,GameHistory.class)
                .putExtra("type","main")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));

        starlineBidHistory.setOnClickListener(view -> startActivity(new Intent(this,GameHistory.class)
                .putExtra("type","starline")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));

        galiBid.setOnClickListener(view -> startActivity(new Intent(this,GameHistory.class)
                .putExtra("type","jackpot")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
    }


    @Override
    public void onPause() {
        super.onPause();
        // Paired with activityStarted in onResume; each screen in this document reports its
        // visibility to Application this way.
        Application.activityStopped();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.activityStarted();
        // The lock check runs after activityStarted is reported, on every return to this screen,
        // including the return from LockScreen.
        checkLock();
        // Refreshed on each resume as well as in initView, so the text is set again whenever the
        // screen comes back to the front.
        balance.setText(constant.getCurrentBalance(this));
    }

    private void checkLock(){
        if (Application.getIsLocked()){
            SharedPreferences pref = getSharedPreferences(constant.prefs, MODE_PRIVATE);
            String is_pin_asked = pref.getString("is_pin_asked", "");
            String mpin = pref.getString("mpin", "");
            // The dialog is skipped only when is_pin_asked is "true" and mpin is empty. For
            // example, is_pin_asked "true" with mpin "1234" shows it, and a missing is_pin_asked,
            // read as "", shows it too.
            if (!is_pin_asked.equals("true") || !mpin.equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(my_bids.this);
                LayoutInflater inflater = LayoutInflater.from(my_bids.this);
                View dialogView = inflater.inflate(R.layout.session_msg, null);
                TextView close = dialogView.findViewById(R.id.close);
                builder.setView(dialogView);
                // Not cancelable, so back or an outside tap cannot dismiss it; the close button is
                // the only way out, and it always launches LockScreen.
                builder.setCancelable(false);
                final AlertDialog alert = builder.create();
                close.setOnClickListener(view -> {
                    alert.dismiss();
                    Intent i = new Intent(my_bids.this, LockScreen.class);
                    lockScreenLauncher.launch(i);
                });
                // A transparent window background lets the session_msg layout draw its own shape.
                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alert.show();
            }
        }
    }

    public void initView() {
        back = findViewById(R.id.back);
        bidHistory = findViewById(R.id.bid_history);
        gameResults = findViewById(R.id.game_results);
        starlineBidHistory = findViewById(R.id.starline_bid_history);
        starlineResultHistory = findViewById(R.id.starline_result_history);
        galiBid = findViewById(R.id.gali_bid);
        galiResult = findViewById(R.id.gali_result);
        balance = findViewById(R.id.balance);
        balance.setText(constant.getCurrentBalance(this));
        back.setOnClickListener(view -> onBackPressed());

        my_bids = findViewById(R.id.my_bids);
        funds = findViewById(R.id.funds);
        support = findViewById(R.id.support);
        passbook = findViewById(R.id.passbook);
        home = findViewById(R.id.home);

        // Every tab except support starts its screen and finishes this one, so switching tabs does
        // not stack copies of these screens.
        home.setOnClickListener(v -> {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        });

        passbook.setOnClickListener(v -> {

            startActivity(new Intent(getApplicationContext(), com.evveza.androidmatkaa.passbook.class));
            finish();
        });

        // Tapping the current tab starts a fresh my_bids and finishes this instance, which reloads
        // the screen.
        my_bids.setOnClickListener(v -> {

            startActivity(new Intent(getApplicationContext(), com.evveza.androidmatkaa.my_bids.class));
            finish();
        });

        funds.setOnClickListener(v -> {

            startActivity(new Intent(getApplicationContext(), com.evveza.androidmatkaa.funds.class));
            finish();
        });

        support.setOnClickListener(v -> {

            // Support opens whatever URL constant.getWhatsapp returns through ACTION_VIEW and,
            // unlike the other tabs, keeps this activity alive.
            String url = constant.getWhatsapp(getApplicationContext());
            Uri uri = Uri.parse(url);

            Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(sendIntent);
        });

    }
}
