/*
 * Lets a signed-in player ask for a withdrawal and keeps the shown and stored wallet in step with
 * the server's reply. onCreate wires the views and hands the submit button to apicall, which posts
 * the session and the typed amount. On success it writes the returned wallet into the prefs and
 * onto the screen. Each onResume re-checks the app-wide lock through checkLock. Its dialog sends
 * the user to LockScreen, and an OK result from there runs the check again.
 */
package com.evveza.androidmatkaa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Withdraw request: the amount goes to "withdraw"; the server answers with the new wallet.
 */
public class withdraw extends AppCompatActivity {
    TextView wallet, submit;
    EditText amount;
    ViewDialog progressDialog;
    ActivityResultLauncher<Intent> lockScreenLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        wallet = findViewById(R.id.wallet);
        amount = findViewById(R.id.amount);
        submit = findViewById(R.id.submit);
        // Registered in onCreate, because a result launcher must exist before the activity starts.
        // An OK result from LockScreen re-runs checkLock, so the dialog returns if the lock is
        // still set.
        lockScreenLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        checkLock();
                    }
                }
        );
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // The balance is read from the stored value only here. After this, only a successful
        // withdraw reply changes the label.
        wallet.setText(constant.getCurrentBalance(this));
        submit.setOnClickListener(v -> apicall());
    }

    @Override
    public void onPause() {
        super.onPause();
        Application.activityStopped();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Application is told the activity started before checkLock reads its lock flag, pairing
        // with activityStopped in onPause.
        Application.activityStarted();
        checkLock();
    }

    private void checkLock() {
        if (Application.getIsLocked()) {
            SharedPreferences prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);
            // The dialog shows when the lock is set and either the PIN was never asked or an MPIN
            // is stored. Only a user who was asked for a PIN and has no MPIN skips it. Example:
            // is_pin_asked "true" with mpin "1234" still shows the dialog.
            if (!prefs.getString("is_pin_asked", "").equals("true") || !prefs.getString("mpin", "").equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.session_msg, null);
                TextView close = dialogView.findViewById(R.id.close);
                builder.setView(dialogView);
                // Back cannot dismiss it, so the close button is the only way out, and that button
                // always opens LockScreen.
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
        // A new progress dialog is made on each call. Both reply paths hide it first, so a reply
        // that fails to parse still leaves the screen usable.
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + "withdraw",
                response -> {
                    progressDialog.hideDialog();
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getBoolean("success")) {
                            // The server has taken the amount off the wallet already.
                            getSharedPreferences(constant.prefs, MODE_PRIVATE).edit().putString("wallet", json.getString("wallet")).apply();
                            wallet.setText(json.getString("wallet"));
                            amount.setText("");
                            showSuccess(json.getString("message"));
                        } else {
                            // Any reply whose success is false goes, whole, to the shared error
                            // dialog.
                            new constant().showErrorDialog(this, json);
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON, or lacks a field, is only logged; the user
                        // sees no message.
                        e.printStackTrace();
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
                params.put("session", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("session", null));
                params.put("amount", amount.getText().toString());
                return params;
            }
        };
        // The arguments are the timeout in ms, the retry count and the backoff multiplier: here 0,
        // one retry and 1.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        Application.requestQueue(this).add(postRequest);
    }

    /**
     * Non-cancelable success dialog. The transparent window background lets the layout's own
     * background show.
     */
    private void showSuccess(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.msg_dialog_success, null);
        TextView close = dialogView.findViewById(R.id.close);
        TextView msg = dialogView.findViewById(R.id.msg);
        msg.setText(message);
        builder.setView(dialogView);
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        close.setOnClickListener(v -> alert.dismiss());
        alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alert.show();
    }
}
