/*
 * Shows a confirmation screen and sends the user onward when they leave it. onCreate reads the
 * market extras, binds the views and registers the lock-screen launcher. The back arrow, the
 * submit button and the system back key all pick the same destination: the home screen when market
 * is empty, otherwise the games screen carrying market, is_open and is_close. On each resume
 * checkLock may cover the screen with a session dialog whose close button opens LockScreen.
 */
package com.evveza.androidmatkaa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

public class thankyou extends AppCompatActivity {
    protected latobold submit;
    protected latonormal text;
   /**
    * The empty-string default keeps market.equals from failing in the three navigation paths when
    * the intent has no market extra; is_open and is_close stay null then, but they are only
    * forwarded when market is set.
    */
   String market = "";
   String is_open,is_close;
   ActivityResultLauncher<Intent> lockScreenLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_thankyou);
        // The extras are read only when "market" is present. Without it market stays empty, so
        // every navigation path below leads home.
        if (getIntent().hasExtra("market")){
            market=getIntent().getStringExtra("market");
            is_open=getIntent().getStringExtra("is_open");
            is_close=getIntent().getStringExtra("is_close");
        }
        initView();

        // The launcher is registered in onCreate, before the activity starts, as the Activity
        // Result API requires. When LockScreen returns RESULT_OK the lock state is checked again,
        // so the dialog comes back if Application still reports locked. Other results are ignored
        // here.
        lockScreenLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        checkLock();
                    }
                }
        );

        findViewById(R.id.back).setOnClickListener(v -> {
            Intent intent;
            if(market.equals("")) {
                intent = new Intent(this, MainActivity.class);

            }
            else
            {
                intent=new Intent(this, games.class);
                intent.putExtra("is_open",is_open);
                intent.putExtra("is_close",is_close);
                intent.putExtra("market",market);
            }
            // finish() after starting the destination takes this screen off the back stack, so
            // going back from the destination does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        });
        submit.setOnClickListener(v -> {
            Intent intent;
            if(market.equals("")) {
                intent = new Intent(this, MainActivity.class);

            }
            else
            {
                intent=new Intent(this, games.class);
                intent.putExtra("is_open",is_open);
                intent.putExtra("is_close",is_close);
                intent.putExtra("market",market);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        });
    }
    @Override
    public void onPause() {
        super.onPause();
        Application.activityStopped(); // Notify the Application class that the activity has stopped
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.activityStarted(); // Notify the Application class that the activity has started
        checkLock();

    }
    private void checkLock() {
        if (Application.getIsLocked()) {
            SharedPreferences prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);
            // The dialog is skipped only when is_pin_asked is "true" and mpin is empty. For
            // example, is_pin_asked "true" with mpin "1234" still shows it, and a missing
            // is_pin_asked shows it whatever mpin holds.
            if (!prefs.getString("is_pin_asked", "").equals("true") || !prefs.getString("mpin", "").equals("")) {
                // Lock the activity with a dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = LayoutInflater.from(this);
                View alertDialogView = inflater.inflate(R.layout.session_msg, null);
                TextView close=alertDialogView.findViewById(R.id.close);
                builder.setView(alertDialogView);
                // Back key and outside taps cannot dismiss it, so the close button is the only way
                // out.
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                // Set an onClickListener for the close button
                close.setOnClickListener(view1 -> {
                    alert.dismiss();
                    Intent intent = new Intent(thankyou.this, LockScreen.class);
                    // The result arrives through lockScreenLauncher, which runs checkLock again on
                    // RESULT_OK.
                    lockScreenLauncher.launch(intent);

                });
                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alert.show();
            }
        }
    }
    @Override
    public void onBackPressed() {
        Intent intent;
        // This is the same destination rule as the two click handlers in onCreate, so a change to
        // one must be copied to all three.
        if(market.equals("")) {
            intent = new Intent(this, MainActivity.class);

        }
        else
        {
            intent=new Intent(this, games.class);
            intent.putExtra("is_open",is_open);
            intent.putExtra("is_close",is_close);
            intent.putExtra("market",market);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();

    }

    /**
     * The views are looked up in the layout set by setContentView, so this must run after it.
     */
    private void initView() {
        text=findViewById(R.id.text);
        submit=findViewById(R.id.submit);
    }
}
