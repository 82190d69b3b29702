/*
 * Sends one POST to the endpoint named by the bet string resource, through the shared queue, with
 * the session from preferences, the game from the calling screen's intent, and the market, timing,
 * bids and extra passed in. On success it stores the returned wallet balance, opens thankyou with
 * the market and the screen's is_open and is_close extras, and finishes the betting screen; a
 * false success shows constant's error dialog and the screen stays open.
 */
package com.evveza.androidmatkaa;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Places the bets of a betting screen. numbers, amounts and types are comma-joined and in the
 * same order; the game is taken from the screen's own "game" extra.
 */
public class Functions {

    public void placeBet(Activity activity, String numbers, String amounts, String types, String timing, String market, String extra) {
        ViewDialog progressDialog = new ViewDialog(activity);
        progressDialog.showDialog();
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + activity.getString(R.string.bet),
                response -> {
                    progressDialog.hideDialog();
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getBoolean("success")) {
                            // The server returns the balance after the bet
                            activity.getSharedPreferences(constant.prefs, Activity.MODE_PRIVATE).edit().putString("wallet", json.getString("wallet")).apply();
                            Intent intent = new Intent(activity, thankyou.class);
                            intent.putExtra("market", market);
                            intent.putExtra("is_open", activity.getIntent().getStringExtra("is_open"));
                            intent.putExtra("is_close", activity.getIntent().getStringExtra("is_close"));
                            activity.startActivity(intent);
                            // Finishing the betting screen keeps Back from returning to bids that
                            // were already placed.
                            activity.finish();
                        } else {
                            new constant().showErrorDialog(activity, json);
                        }
                    } catch (JSONException e) {
                        // A malformed reply or a missing wallet key ends here after the dialog is
                        // hidden, leaving the screen open with no message.
                        e.printStackTrace();
                    }
                },
                error -> {
                    error.printStackTrace();
                    progressDialog.hideDialog();
                    Toast.makeText(activity, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("session", activity.getSharedPreferences(constant.prefs, Activity.MODE_PRIVATE).getString("session", null));
                // getParams runs when the request is sent, so the game extra is read from the
                // activity's intent at that moment.
                params.put("game", activity.getIntent().getStringExtra("game"));
                params.put("market", market);
                params.put("timing", timing);
                params.put("number", numbers);
                params.put("amount", amounts);
                params.put("types", types);
                params.put("extra", extra);
                return params;
            }
        };
        // A 0 ms initial timeout, one retry and a backoff multiplier of 1.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        Application.requestQueue(activity).add(postRequest);
    }
}
