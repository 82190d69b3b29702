/*
 * Shows the wallet screen: a balance read once from shared preferences, tiles that each open
 * another screen, and a list of past transactions fetched from the server. Every resume refetches
 * that list through a POST whose JSON response is split into three parallel lists for
 * AdapterMoney. Each resume also asks checkLock whether to put up a non-cancelable session dialog.
 * That dialog's close button starts LockScreen through a launcher registered in onCreate, and a
 * RESULT_OK coming back runs checkLock again, so the dialog returns while its condition still
 * holds.
 */
package com.evveza.androidmatkaa;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wallet extends AppCompatActivity {


    private RecyclerView recycler;
    /**
     * Holds the loading dialog of the latest fetch only; getapi replaces it on each call, and the
     * request callbacks read this field when they run, not a local copy.
     */
    ViewDialog progressDialog;
    private android.widget.ImageView back;
    /**
     * Balance text, set once in onCreate from the stored "wallet" value, so it is not refreshed on
     * resume.
     */
    private com.evveza.androidmatkaa.latobold amount;
    private LinearLayout deposit,withdraw,bidHistory,winningHistory,transactionHistory,transaction_history2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        // Views must be bound first, or every setOnClickListener call below would run on a null
        // field.
        initViews();
        back.setOnClickListener(v -> {
            onBackPressed();
        });



        // Registered here because activity result launchers must be registered before the activity
        // is started; registering later, such as inside checkLock, would throw.
        lockScreenLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only a successful return re-checks the lock; any other result shows no
                    // dialog.
                    if (result.getResultCode() == RESULT_OK) {
                        checkLock();
                    }
                }
        );

        SharedPreferences pref = getSharedPreferences(constant.prefs,MODE_PRIVATE);
        // Falls back to "0" when no balance has been stored yet.
        String wallet = pref.getString("wallet","0");
        amount.setText(wallet);


        deposit.setOnClickListener(v -> {
            startActivity(new Intent(this, deposit_money.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
        withdraw.setOnClickListener(v -> {
            startActivity(new Intent(this, withdraw.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
        bidHistory.setOnClickListener(v -> {
            startActivity(new Intent(this, GameHistory.class).putExtra("type", "main")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
        winningHistory.setOnClickListener(v -> {
            startActivity(new Intent(this, ledger.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
        transactionHistory.setOnClickListener(v -> {
            startActivity(new Intent(this, transactions.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
        // A second tile that opens the same transactions screen as the one above.
        transaction_history2.setOnClickListener(v -> {
            startActivity(new Intent(this, transactions.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });



    }

    @Override
    public void onPause() {
        super.onPause();
        Application.activityStopped();
    }
    @Override
    protected void onResume(){
        // Refetches the list on every resume, including the first one after onCreate and each
        // return from a screen opened by a tile.
        getapi();
        Application.activityStarted();
        checkLock();
        super.onResume();
    }


    ActivityResultLauncher<Intent> lockScreenLauncher;

    private void checkLock() {
        if(Application.getIsLocked()){
            SharedPreferences pref = getSharedPreferences(constant.prefs, MODE_PRIVATE);
            String mpin_status = pref.getString("is_pin_asked","");
            String mpin = pref.getString("mpin","");
            // The dialog shows when is_pin_asked is anything but "true", or when a non-empty mpin
            // is stored; only is_pin_asked equal to "true" with an empty mpin skips it.
            if(!mpin_status.equals("true") || !mpin.equals("")){
                //show dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.session_msg,null);
                TextView close = dialogView.findViewById(R.id.close);
                builder.setView(dialogView);
                // Not cancelable, so back presses and outside taps leave it open; the close button
                // is the only way out, and it always leads to LockScreen.
                builder.setCancelable(false);
                AlertDialog  sessionDialog = builder.create();
                close.setOnClickListener(v -> {
                    sessionDialog.dismiss();
                    Intent mpinintent = new Intent(this, LockScreen.class);
                    lockScreenLauncher.launch(mpinintent);

                });
                // getWindow is read after create(), once the dialog's window exists; a transparent
                // background lets the inflated layout's own shape show.
                sessionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                sessionDialog.show();
            }
        }
    }

    private void getapi() {
        // A resume while the last fetch is pending replaces the field, so its dialog is hidden first.
        if (progressDialog != null) progressDialog.hideDialog();
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + "transaction_history.php",
                response -> {
                    progressDialog.hideDialog();
                    Log.e("edsa", "efsdc" + response);
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        // Three parallel lists: index i of each comes from the same element of
                        // data, so they always have equal length; for example, two elements give
                        // three lists of two.
                        ArrayList<String> amount = new ArrayList<>();
                        ArrayList<String> details = new ArrayList<>();
                        ArrayList<String> date = new ArrayList<>();

                        // A response without a data array throws JSONException and lands in the
                        // catch below; an empty array yields an empty list.
                        JSONArray jsonArray = jsonResponse.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            amount.add(jsonObject.getString("amount"));
                            details.add(jsonObject.getString("remark"));
                            date.add(jsonObject.getString("date"));

                        }

                        // Arguments go in the order details, amount, date, which differs from the
                        // order the lists were filled.
                        AdapterMoney adapter = new AdapterMoney(Wallet.this, details, amount, date);
                        // A one-column grid lays the rows out like a vertical list.
                        recycler.setLayoutManager(new GridLayoutManager(Wallet.this, 1));
                        recycler.setAdapter(adapter);


                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.hideDialog();
                        Toast.makeText(Wallet.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    error.printStackTrace();
                    progressDialog.hideDialog();
                    Toast.makeText(Wallet.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The stored mobile number is the only form field sent.
                params.put("mobile", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("mobile", null));
                return params;
            }
        };
        // Sets an initial timeout of 0 ms while keeping Volley's default retry count and backoff
        // multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    private void initViews() {
        back = findViewById(R.id.back);
        deposit = findViewById(R.id.deposit);
        withdraw = findViewById(R.id.withdraw);
        bidHistory = findViewById(R.id.bid_history);
        winningHistory = findViewById(R.id.winning_history);
        transactionHistory = findViewById(R.id.transaction_history);
        transaction_history2 = findViewById(R.id.transaction_history2);

        amount = findViewById(R.id.amount);
        recycler = findViewById(R.id.recycler);
    }
}
