/*
 * Shows the user's withdrawal requests in a one-column list fetched from the server's
 * withdraw-requests endpoint. Every resume first runs checkLock, which may show a session dialog
 * that leads to LockScreen. It then runs getapi, which posts the stored session and shows a
 * progress dialog. On a successful reply, getapi splits the data array into seven parallel lists
 * for adapter_withdraw_requests. initViews registers the lock launcher during onCreate, before any
 * resume can use it, and a RESULT_OK from LockScreen runs checkLock again.
 */
package com.evveza.androidmatkaa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawRequests extends AppCompatActivity {
    RecyclerView recycler;
    /**
     * Kept in a field so the response handlers, and the next getapi call, hide the dialog of the
     * latest fetch.
     */
    ViewDialog progressDialog;
    /**
     * Set in initViews during onCreate; the close button of checkLock's dialog launches it, so it
     * must exist before the first onResume.
     */
    ActivityResultLauncher<Intent> lockScreenLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_requests);
        initViews();

        findViewById(R.id.back).setOnClickListener(v -> {
            onBackPressed();
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Application.activityStopped();
    }
    @Override
    protected void onResume() {
        // Marks the activity visible before checkLock reads Application.getIsLocked, then
        // refetches the list on every return to the screen, not only the first.
        Application.activityStarted();
        checkLock();
        getapi();
        super.onResume();
    }

    private void checkLock() {
        if (Application.getIsLocked()) {
            SharedPreferences preferences = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);
            String is_pin_asked = preferences.getString("is_pin_asked", "");
            String mpin = preferences.getString("mpin", "");
            // The dialog is skipped only when is_pin_asked is "true" and no mpin is stored; any
            // other combination, including both keys absent, shows it.
            if (!(is_pin_asked.equals("true")) || !(mpin.equals(""))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(WithdrawRequests.this);
                View dialogView = LayoutInflater.from(WithdrawRequests.this).inflate(R.layout.session_msg, null);
                final TextView close = dialogView.findViewById(R.id.close);
                builder.setView(dialogView);
                // Not cancelable, so the close button, which opens LockScreen, is the only way out
                // of the dialog.
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                close.setOnClickListener(view -> {
                    alert.dismiss();
                    Intent intent = new Intent(WithdrawRequests.this, LockScreen.class);
                    lockScreenLauncher.launch(intent);
                });
                // A transparent window background lets the inflated session_msg layout draw its
                // own shape instead of the default dialog frame.
                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alert.show();
            }
        }
    }

    private void getapi() {
        // A resume while the last fetch is pending replaces the field, so its dialog is hidden first.
        if (progressDialog != null) progressDialog.hideDialog();
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + "withdraw-requests",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.hideDialog();
                        try {
                            JSONObject jsonObject1 = new JSONObject(response);
                            // When success is false nothing is rebuilt, and any list from an
                            // earlier fetch stays on screen.
                            if (jsonObject1.getBoolean("success")) {
                                ArrayList<String> amount = new ArrayList<>();
                                ArrayList<String> ac_no = new ArrayList<>();
                                ArrayList<String> date = new ArrayList<>();
                                ArrayList<String> status = new ArrayList<>();
                                ArrayList<String> bank = new ArrayList<>();
                                ArrayList<String> holder_name = new ArrayList<>();
                                ArrayList<String> ifsc = new ArrayList<>();

                                JSONArray data = jsonObject1.getJSONArray("data");
                                // Every item must carry all seven keys; a missing key makes
                                // getString throw JSONException, skips the adapter update and
                                // falls to the error path below.
                                for (int j = 0; j < data.length(); j++) {
                                    JSONObject jsonObject = data.getJSONObject(j);
                                    amount.add(jsonObject.getString("amount"));
                                    ac_no.add(jsonObject.getString("ac"));
                                    date.add(jsonObject.getString("date"));
                                    status.add(jsonObject.getString("status"));
                                    bank.add(jsonObject.getString("bank"));
                                    holder_name.add(jsonObject.getString("holder"));
                                    ifsc.add(jsonObject.getString("ifsc"));
                                }
                                // The seven lists are filled in step, so index j in each one
                                // belongs to the same request.
                                adapter_withdraw_requests adp = new adapter_withdraw_requests(WithdrawRequests.this, amount, ac_no, date, status, bank, holder_name, ifsc);
                                // A grid with one column; each successful fetch swaps in a new
                                // adapter instead of updating the old one.
                                recycler.setLayoutManager(new GridLayoutManager(WithdrawRequests.this, 1));
                                recycler.setAdapter(adp);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hideDialog();
                            // The body is parsed again so showErrorDialog receives the server's
                            // object. A body that is not JSON fails here too and gets the
                            // generic message.
                            constant constant = new constant();
                            try {
                                constant.showErrorDialog(WithdrawRequests.this, new JSONObject(response));
                            } catch (JSONException ex) {
                                constant.showErrorDialog(WithdrawRequests.this, new JSONObject());
                            }


                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        progressDialog.hideDialog();
                        // Volley sends timeouts and HTTP error codes here as well, and all of them
                        // get this same toast.
                        Toast.makeText(WithdrawRequests.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                SharedPreferences preferences = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);
                // The session string from the shared preferences is the only parameter posted.
                params.put("session", preferences.getString("session", null));
                return params;
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    private void initViews() {
        recycler = findViewById(R.id.recyclerview);

        // Registration has to happen in onCreate, because registerForActivityResult throws once
        // the activity has reached the started state.
        lockScreenLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Any other result code, such as leaving LockScreen with back, ends without a
                    // new lock check.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        checkLock();
                    }
                });
    }
}
