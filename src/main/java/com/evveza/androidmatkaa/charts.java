/*
 * Displays the web page named by the "href" extra in a WebView, with a back button that closes the
 * screen. onPause reports the screen stopped to Application, and onResume reports it started.
 * onResume then checks whether Application says the app is locked; if so, it shows a
 * non-cancelable session dialog whose close button opens LockScreen. A RESULT_OK return from
 * LockScreen runs the check again.
 */
package com.evveza.androidmatkaa;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the chart page given in extra "href" (a jodi or panel results page from adapter_chart).
 */
public class charts extends AppCompatActivity {
    WebView webView;
    ActivityResultLauncher<Intent> lockScreenLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charts);
        // The launcher is registered in onCreate, before the activity starts, as the activity
        // result API requires.
        lockScreenLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                checkLock();
            }
        });
        webView = findViewById(R.id.webview);
        // Links stay inside this view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("href"));
        findViewById(R.id.back).setOnClickListener(v -> finish());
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
            SharedPreferences pref = getSharedPreferences(constant.prefs, MODE_PRIVATE);
            // The dialog appears unless a PIN was asked and no mpin is stored. The only case
            // skipped is is_pin_asked equal to "true" together with an empty mpin.
            if (!pref.getString("is_pin_asked", "").equals("true") || !pref.getString("mpin", "").equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.session_msg, null);
                TextView close = dialogView.findViewById(R.id.close);
                builder.setView(dialogView);
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                close.setOnClickListener(view -> {
                    alert.dismiss();
                    lockScreenLauncher.launch(new Intent(this, LockScreen.class));
                });
                // A transparent window background leaves only the inflated session_msg layout's
                // own background visible.
                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alert.show();
            }
        }
    }
}
