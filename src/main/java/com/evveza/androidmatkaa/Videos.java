/*
 * Shows a block of HTML content in an AdvancedWebView, fetched from the server once in onCreate,
 * and guards the screen with the app-wide lock. onResume and onPause report the screen's start and
 * stop to Application. Each resume, and each OK result from LockScreen, runs checkLock. While
 * Application reports a lock, checkLock shows a non-cancelable dialog whose close button opens
 * LockScreen through the launcher registered in onCreate.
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
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import im.delight.android.webview.AdvancedWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Videos extends AppCompatActivity {
    protected AdvancedWebView text;
    ViewDialog progressDialog;
    String url;
    /**
     * Registered in onCreate because AndroidX only allows registerForActivityResult before the
     * activity is started.
     */
    ActivityResultLauncher<Intent> lockScreenLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);
        // The web view must be looked up before apicall, because its response handler writes into
        // it.
        initView();
        // Initialize ActivityResultLauncher
        lockScreenLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled or other result does nothing here, but onResume still runs
                    // checkLock when this screen comes back to the front.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // Lock screen returned successfully -> check the lock again
                        checkLock();
                    }
                }
        );
        url = constant.prefix + getString(R.string.content);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        apicall();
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
            // Missing keys read as "", so with nothing stored pinAsked is false and the dialog is
            // shown.
            boolean pinAsked = prefs.getString("is_pin_asked", "").equals("true");
            boolean pinEmpty = prefs.getString("mpin", "").equals("");

            // The dialog is skipped only when a PIN was asked and no mpin is stored. For example,
            // is_pin_asked "true" with mpin "" gives no dialog, while any stored mpin brings the
            // dialog up.
            if (!pinAsked || !pinEmpty) {
                // AlertDialog with custom layout
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                // Inflated with a null parent because the dialog supplies the container. Since the
                // dialog cannot be cancelled, the close view is the only way past it.
                View dialogView = LayoutInflater.from(this).inflate(R.layout.session_msg, null);
                TextView close = dialogView.findViewById(R.id.close);

                b.setView(dialogView);
                b.setCancelable(false);
                AlertDialog alert = b.create();

                // Set an OnClickListener for the close button
                close.setOnClickListener(view -> {
                    // The dialog is closed before LockScreen starts, and the result callback
                    // registered in onCreate decides whether to check again.
                    alert.dismiss();
                    Intent lockScreenIntent = new Intent(this, LockScreen.class);
                    lockScreenLauncher.launch(lockScreenIntent);
                });

                // Make the dialog background transparent
                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alert.show();
            }
        }
    }

    private void apicall(){
        progressDialog = new ViewDialog(Videos.this);
        progressDialog.showDialog();
        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());
        // Asks for the videos content through the onlyContent parameter, together with the stored
        // session.
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix+"withdraw-details-get",
                response -> {
                    progressDialog.hideDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply that parses but lacks a content string also throws here. In that
                        // case the error dialog gets the parsed server object, and only
                        // unparseable text leads to an empty JSONObject.
                        text.loadHtml(jsonObject.getString("content"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.hideDialog();
                        constant util = new constant();
                        try {
                            util.showErrorDialog(Videos.this, new JSONObject(response)); //error dialog code
                        } catch (JSONException s) {
                            util.showErrorDialog(Videos.this, new JSONObject());
                        }
                    }
                },
                error -> {
                    error.printStackTrace();
                    progressDialog.hideDialog();
                    Toast.makeText(Videos.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("onlyContent", "videos");
                params.put("session", getSharedPreferences(com.evveza.androidmatkaa.constant.prefs, MODE_PRIVATE).getString("session", null));
                return params;
            }
        };
        // Same retry setup as the idea request: 0 ms initial timeout, with default retries and
        // backoff.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }
    private void initView(){
        text=findViewById(R.id.text);
    }
}
