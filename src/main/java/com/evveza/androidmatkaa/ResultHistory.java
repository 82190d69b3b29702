/*
 * Shows the markets of one type with their open and close results. The type is read from the
 * launching intent, and the results are fetched once in onCreate into a one-column list. The lock
 * check runs on each resume, and the launcher runs it again when the lock screen returns
 * RESULT_OK. Results do not reload when the screen resumes.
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
 * Markets of one type (extra "type": main, starline or jackpot) with their open and close results.
 */
public class ResultHistory extends AppCompatActivity {
    RecyclerView recyclerview;
    String type;
    ViewDialog progressDialog;
    ActivityResultLauncher<Intent> lockScreenLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_history);
        // Read once here and sent unchanged as the type parameter of every request this activity
        // makes.
        type = getIntent().getStringExtra("type");
        recyclerview = findViewById(R.id.recyclerview);
        // Registered in onCreate, before the activity starts, as AndroidX requires.
        lockScreenLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                checkLock();
            }
        });
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // Called only from onCreate, so coming back from the lock screen or another screen does
        // not refresh the results.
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
            SharedPreferences pref = getSharedPreferences(constant.prefs, MODE_PRIVATE);
            // The dialog is skipped only when is_pin_asked is "true" and mpin is empty; every
            // other combination shows it.
            if (!pref.getString("is_pin_asked", "").equals("true") || !pref.getString("mpin", "").equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.session_msg, null);
                TextView close = dialogView.findViewById(R.id.close);
                builder.setView(dialogView);
                // Not cancelable, so only the close view dismisses it, and that always launches
                // LockScreen.
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                close.setOnClickListener(view -> {
                    alert.dismiss();
                    lockScreenLauncher.launch(new Intent(this, LockScreen.class));
                });
                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alert.show();
            }
        }
    }

    private void apicall() {
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + "results",
                response -> {
                    progressDialog.hideDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Three parallel lists, always added to together, so index i in each
                        // refers to the same market.
                        ArrayList<String> market = new ArrayList<>(), open = new ArrayList<>(), close = new ArrayList<>();
                        // success is never checked: any response with a data array is shown, and
                        // one without it goes to the catch below.
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            market.add(object.getString("name"));
                            // Each side shows its time and its result, e.g. "10:00 AM  123-6".
                            open.add(object.getString("open_time") + "  " + object.getString("open_result"));
                            close.add(object.getString("close_time") + "  " + object.getString("close_result"));
                        }
                        // A grid with span count 1 lays the rows out in a single column.
                        recyclerview.setLayoutManager(new GridLayoutManager(this, 1));
                        recyclerview.setAdapter(new adapter_result_history(this, market, open, close));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        try {
                            new constant().showErrorDialog(this, new JSONObject(response));
                        } catch (JSONException ex) {
                            // The no-argument JSONObject constructor cannot throw, so this always
                            // reaches the dialog.
                            new constant().showErrorDialog(this, new JSONObject());
                        }
                    }
                },
                error -> {
                    error.printStackTrace();
                    progressDialog.hideDialog();
                    Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The value is null when no session is stored.
                params.put("session", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("session", null));
                params.put("type", type);
                return params;
            }
        };
        // Zero initial timeout, one retry and a backoff multiplier of 1.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        Application.requestQueue(this).add(postRequest);
    }
}
