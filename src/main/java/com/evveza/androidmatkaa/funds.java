/*
 * Wallet hub screen that shows the stored current balance and opens the deposit, withdrawal,
 * bank-detail and history screens. onCreate binds views through initViews, registers the
 * lock-screen launcher and attaches card listeners. onResume reports the foreground state to
 * Application, runs checkLock and refreshes the balance text. A successful return from LockScreen
 * re-runs checkLock, so the lock screen reopens while Application still reports locked. The bottom
 * bar switches screens by starting the target and finishing this one.
 */
package com.evveza.androidmatkaa;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

public class funds extends AppCompatActivity {
    CardView add_funds, withdraw_fund, add_bank_details, fund_deposit_history, fund_withdraw_history, deposit_requests,bank_changes_history;
    LinearLayout my_bids, funds, support, passbook, home;
    TextView balance, deposit,withdraw;
    /**
     * Registered once in onCreate; launching it opens LockScreen and routes an OK result back to
     * checkLock.
     */
    ActivityResultLauncher<Intent> lockScreenLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funds);
        // Must run before the listeners below, which use the card fields it assigns.
        initViews();

        // Registration happens in onCreate because the activity result API rejects registering
        // after the activity has started.
        lockScreenLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        checkLock();
                    }
                }
        );


        add_funds.setOnClickListener(view -> {
            startActivity(new Intent(funds.this, deposit_money.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
        withdraw_fund.setOnClickListener(view -> {
            startActivity(new Intent(funds.this, withdraw.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
        add_bank_details.setOnClickListener(view -> {
            startActivity(new Intent(funds.this, WithdrawDetails.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
        fund_deposit_history.setOnClickListener(view -> {
            // transactions and WithdrawRequests receive a "type" extra naming which history to
            // show; the other targets get no extras.
            startActivity(new Intent(funds.this, transactions.class).putExtra("type","deposit").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
        fund_withdraw_history.setOnClickListener(view -> {
            startActivity(new Intent(funds.this, WithdrawRequests.class).putExtra("type","withdraw").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
        bank_changes_history.setOnClickListener(view -> {
            startActivity(new Intent(funds.this, bank_history.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Application.activityStopped(); //sove to indicate the activity in background
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.activityStarted(); //sove to indicate the activity in foreground (or in backstack)

        // Runs on every return to the foreground, not just on creation, so coming back from
        // another app re-triggers the lock check.
        checkLock();


        Log.e("wallet_funds", constant.getCurrentBalance(this));
        // Reread on each resume so an amount changed on the deposit or withdraw screens shows when
        // the user comes back.
        balance.setText(constant.getCurrentBalance(this));
    }

    /**
     * Does nothing unless Application reports locked. LockScreen is skipped only when is_pin_asked
     * is "true" and no mpin is stored: is_pin_asked "true" with mpin "" returns early, while
     * is_pin_asked "false" launches LockScreen whatever mpin holds.
     */
    private void checkLock() {
        if (Application.getIsLocked()) {
            SharedPreferences sharedPreferences = getSharedPreferences(constant.prefs, MODE_PRIVATE);
            if (sharedPreferences.getString("is_pin_asked", "").equals("true")) {
                if (sharedPreferences.getString("mpin", "").equals("")) {
                    return;
                }
            }
            Intent intent = new Intent(funds.this, LockScreen.class);
            lockScreenLauncher.launch(intent);
        }

    }

    public void initViews() {
        add_funds = findViewById(R.id.add_fund);
        withdraw_fund = findViewById(R.id.withdraw_fund);
        add_bank_details = findViewById(R.id.add_bank_details);
        fund_deposit_history = findViewById(R.id.fund_deposit_history);
        fund_withdraw_history = findViewById(R.id.fund_withdraw_history);
        bank_changes_history = findViewById(R.id.bank_changes_history);
        balance = findViewById(R.id.balance);
        deposit = findViewById(R.id.deposit);
        withdraw = findViewById(R.id.withdraw);
        deposit_requests = findViewById(R.id.deposit_requests);

        // The deposit and withdraw labels open the same screens as the add_funds and withdraw_fund
        // cards.
        deposit.setOnClickListener(view -> {
            startActivity(new Intent(funds.this, deposit_money.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
        withdraw.setOnClickListener(view -> {
            startActivity(new Intent(funds.this, withdraw.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
        deposit_requests.setOnClickListener(view -> {
            startActivity(new Intent(funds.this, DepositHistory.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });

        findViewById(R.id.back).setOnClickListener(view -> onBackPressed());

        my_bids = findViewById(R.id.my_bids);
        funds = findViewById(R.id.funds);
        support = findViewById(R.id.support);
        passbook = findViewById(R.id.passbook);
        home = findViewById(R.id.home);

        // Each bottom-bar tab starts its screen and finishes this one, so tabs replace each other
        // instead of piling up on the back stack; the funds tab restarts this same screen.
        home.setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        });
        passbook.setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), com.evveza.androidmatkaa.passbook.class));
            finish();
        });
        my_bids.setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), my_bids.class));
            finish();
        });
        funds.setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), funds.class));
            finish();
        });
        support.setOnClickListener(view -> {
            // The URL comes from constant.getWhatsapp and is opened with ACTION_VIEW, leaving the
            // choice of handler to the system.
            String url = constant.getWhatsapp(getApplicationContext());
            Uri uri = Uri.parse(url);
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(sendIntent);
        });
    }
}
