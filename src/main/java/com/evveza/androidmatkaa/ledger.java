/*
 * Loads the user's winnings from the ledger endpoint and lists them. onCreate registers the
 * lock-screen launcher, wires the back button and sends one POST carrying the stored session, with
 * a blocking progress dialog shown while it runs. On success, the data array is split into remark,
 * amount and date lists and handed to AdapterMoney in a one-column grid. A false success goes to
 * constant's error dialog, and a network error hides the progress dialog and shows a toast. Resume
 * and pause report to Application, and resume runs the lock check.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Winning history: the user's winnings from "ledger".
 */
public class ledger extends AppCompatActivity {
    RecyclerView recyclerview;
    ViewDialog progressDialog;
    ActivityResultLauncher<Intent> lockScreenLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledger);
        recyclerview = findViewById(R.id.recyclerview);
        // The launcher must be registered before the activity starts. A RESULT_OK from LockScreen
        // repeats the check.
        lockScreenLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        checkLock();
                    }
                }
        );
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // The request is sent once per creation; onResume does not reload it, so coming back from
        // another screen shows the same data.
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
            // The session dialog is skipped only when is_pin_asked is "true" and no mpin is
            // stored.
            if (!prefs.getString("is_pin_asked", "").equals("true") || !prefs.getString("mpin", "").equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.session_msg, null);
                TextView close = dialogView.findViewById(R.id.close);
                builder.setView(dialogView);
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                close.setOnClickListener(v -> {
                    alert.dismiss();
                    lockScreenLauncher.launch(new Intent(this, LockScreen.class));
                });
                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alert.show();
            }
        }
    }

    private void apicall() {
        // A new ViewDialog is made on each call, so hideDialog in the callbacks acts on this
        // request's dialog.
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + "ledger",
                response -> {
                    // The dialog is hidden before parsing, so a JSON error cannot leave it on
                    // screen.
                    progressDialog.hideDialog();
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getBoolean("success")) {
                            ArrayList<String> remark = new ArrayList<>();
                            ArrayList<String> amount = new ArrayList<>();
                            ArrayList<String> date = new ArrayList<>();
                            JSONArray data = json.getJSONArray("data");
                            // Each row must hold remark, amount and date. A missing key throws
                            // JSONException, which is only logged, so no list is shown and no
                            // message appears.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject row = data.getJSONObject(i);
                                remark.add(row.getString("remark"));
                                amount.add(row.getString("amount"));
                                date.add(row.getString("date"));
                            }
                            // A span count of 1 gives a single-column list.
                            recyclerview.setLayoutManager(new GridLayoutManager(this, 1));
                            recyclerview.setAdapter(new AdapterMoney(this, remark, amount, date));
                        } else {
                            new constant().showErrorDialog(this, json);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // Nothing retries the call here; the user has to reopen the screen to load the
                    // list again.
                    error.printStackTrace();
                    progressDialog.hideDialog();
                    Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The session is read with a default of null, so if no session was saved, that
                // value is null.
                params.put("session", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("session", null));
                return params;
            }
        };
        // DefaultRetryPolicy takes its arguments in this order: initial timeout 0 ms, at most one
        // retry, and backoff multiplier 1.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        Application.requestQueue(this).add(postRequest);
    }
}
