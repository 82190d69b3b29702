/*
 * Shows a success or failure screen chosen by the "type" extra of the starting intent. "fail"
 * shows the fail view, whose button leads back home. "success" shows the success view and starts a
 * five-second countdown that returns to MainActivity by itself. Both routes start MainActivity
 * with NEW_TASK and CLEAR_TOP and then finish this screen, and onDestroy stops any running
 * countdown.
 */
package com.evveza.androidmatkaa;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TransactionUpdate extends AppCompatActivity {
    LinearLayout fail_view, success_view;
    TextView backtohomefail, scmsg;
    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_update);


        fail_view = findViewById(R.id.fail_view);
        success_view = findViewById(R.id.success_view);
        backtohomefail = findViewById(R.id.backtohomefail);
        scmsg = findViewById(R.id.scmsg);
        // Any other value matches neither branch, so both views stay as the layout defines them
        // and no timer starts.
        if (getIntent().getStringExtra("type").equals("fail")) {
            fail_view.setVisibility(View.VISIBLE);
            success_view.setVisibility(View.GONE);
        }
        if (getIntent().getStringExtra("type").equals("success")) {
            success_view.setVisibility(View.VISIBLE);
            fail_view.setVisibility(View.GONE);

            // Five seconds in total with a tick each second. Integer division of the remaining
            // time gives whole seconds, so 2999 ms left shows 2 secs.
            timer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    scmsg.setText("will redirect back automatically in " + (millisUntilFinished / 1000) + " secs...");
                }

                @Override
                public void onFinish() {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // With CLEAR_TOP, if MainActivity is already in the task, the activities above
                    // it, this one included, are removed.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }.start();


        }
        // This is set for both types; on success the button is hidden with the fail view.
        backtohomefail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same navigation as the countdown's onFinish, so the button and the timer end on
                // the same screen.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left before the countdown ends must not open MainActivity afterwards.
        if (timer != null) timer.cancel();
    }
}
