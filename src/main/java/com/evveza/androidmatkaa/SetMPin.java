/*
 * Lets the user set a four-digit MPIN. onResume forces the soft keyboard open on the pin field
 * after a short delay. The submit button saves the pin and an "is_pin_asked" flag to shared
 * preferences, clears the app lock flag and moves to MainActivity. Input of any other length is
 * ignored with no message.
 */
package com.evveza.androidmatkaa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SetMPin extends AppCompatActivity {
    EditText mpin;
    SharedPreferences preferences;
    TextView submit;
    String starting = "";
    String new_account = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_mpin);

        if (getIntent().hasExtra("starting")) {
            starting = getIntent().getStringExtra("starting");
        }

        if (getIntent().hasExtra("new_account")) {
            new_account = getIntent().getStringExtra("new_account");
        }

        preferences = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Handler mHandler = new Handler();
        // Runs 500 ms after resume, then forces the keyboard open for the pin field's window and
        // gives the field focus.
        mHandler.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(mpin.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            mpin.requestFocus();
        }, 500);
    }

    private void initViews() {
        mpin = findViewById(R.id.mpin);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(v -> {
            String pin = mpin.getText().toString();
            if (pin.length() == 4) {
                Application.setIsLocked(false);
                // Each flag uses its own editor and apply. is_pin_asked is read by lock checks
                // such as the one in Settings.
                preferences.edit().putString("mpin", pin).apply();
                preferences.edit().putString("is_pin_asked", "true").apply();
                Intent intent = new Intent(SetMPin.this, MainActivity.class);

                // Only the presence of new_account is passed on; the value forwarded is the
                // literal "new_account", not the value that was received.
                if (getIntent().hasExtra("new_account")) {
                    intent.putExtra("new_account", "new_account");
                }
                // NEW_TASK is set alone, without CLEAR_TOP; finish() then removes this screen, so
                // back does not return to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
