/*
 * Lists the user's deposit history fetched from the server. onCreate binds the RecyclerView, reads
 * the optional type extra and registers the lock-screen launcher. It then calls apicall, which
 * shows a progress dialog and POSTs the saved session to the deposit-history endpoint through the
 * shared Volley queue. A valid reply fills four parallel lists behind an adaptertransaction in a
 * one-column grid. A malformed reply opens the error dialog, and a network failure shows a toast.
 * Resume and pause report to Application, and checkLock may cover the screen with a session dialog
 * that leads to LockScreen.
 */
package com.evveza.androidmatkaa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class transactions extends AppCompatActivity {
    protected  RecyclerView recyclerview;
    String url;
    String type;
    /**
     * A new dialog is created on each apicall, and each response and error path hides it.
     */
    ViewDialog progressDialog;
    ActivityResultLauncher<Intent> lockScreenLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_transactions);
        initView();
        if(getIntent().hasExtra("type"))
        {
            type=getIntent().getStringExtra("type");
        }
        // This must be registered in onCreate, before the activity starts. On RESULT_OK from
        // LockScreen the lock is checked again, so the dialog reappears while Application still
        // reports locked.
        lockScreenLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        checkLock();
                    }
                }
        );
        url=constant.prefix+getString(R.string.transaction);
        // Back only finishes, which returns to whichever screen started this one.
        findViewById(R.id.back).setOnClickListener(v -> finish());
         // The list is fetched once per onCreate. onResume only checks the lock, so returning to
         // this screen does not refresh the history.
         apicall();


    }
    @Override
    public void onPause() {
        super.onPause();
        Application.activityStopped(); // Notify the Application class that the activity has stopped
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.activityStarted(); // Notify the Application class that the activity has started
        checkLock();

    }
    private void checkLock() {
        if (Application.getIsLocked()) {
            SharedPreferences prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);
            // The dialog is skipped only when is_pin_asked is "true" and mpin is empty. A missing
            // is_pin_asked, or any stored mpin, shows it.
            if (!prefs.getString("is_pin_asked", "").equals("true") || !prefs.getString("mpin", "").equals("")) {
                // Lock the activity with a dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = LayoutInflater.from(this);
                View alertDialogView = inflater.inflate(R.layout.session_msg, null);
                TextView close=alertDialogView.findViewById(R.id.close);
                builder.setView(alertDialogView);
                // Not cancelable, so only the close button dismisses it and leads to LockScreen.
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                // Set an onClickListener for the close button
                close.setOnClickListener(view1 -> {
                    alert.dismiss();
                    Intent intent = new Intent(transactions.this, LockScreen.class);
                    lockScreenLauncher.launch(intent);

                });
                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alert.show();
            }
        }
    }

    /**
     * Shows the progress dialog, then POSTs the session and type "deposit".
     */
    private void apicall(){
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());
        // Volley delivers both callbacks on the main thread, which is why they can touch the
        // RecyclerView, the toast and the dialogs directly.
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix +"deposit-history",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("res",response);
                        // The dialog is hidden before parsing, so it closes whether or not the
                        // JSON below is valid.
                        progressDialog.hideDialog();


                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            // The four lists are filled in step, so index i in each describes the
                            // same record.
                            ArrayList<String> date = new ArrayList<>();
                            ArrayList<String> remark = new ArrayList<>();
                            ArrayList<String> amount = new ArrayList<>();
                            ArrayList<String> type = new ArrayList<>();
                            // getJSONArray and each getString throw JSONException when a key is
                            // missing. One incomplete record therefore sends the whole reply to
                            // the catch block and nothing is listed. An empty data array gives an
                            // empty list. A numeric amount such as 500 comes back as "500".
                            JSONArray jsonArray=jsonObject.getJSONArray("data");
                            for (int i=0;jsonArray.length() > i;i++)
                            {
                                JSONObject jsonObject1=jsonArray.getJSONObject(i);
                                date.add(jsonObject1.getString("date"));
                                amount.add(jsonObject1.getString("amount"));
                                remark.add(jsonObject1.getString("remark"));
                                type.add(jsonObject1.getString("type"));


                            }
                            adaptertransaction adapter = new adaptertransaction(transactions.this, date, remark,amount,type);
                            // A span count of 1 makes the grid a single-column list.
                            recyclerview.setLayoutManager(new GridLayoutManager(transactions.this, 1));

                            recyclerview.setAdapter(adapter);
                        } catch (JSONException e) {
                            // Create an instance of the constant class
                            constant constantHelper = new constant();
                            // When the response is not in the expected shape it is parsed again
                            // for the error dialog. If it is not JSON at all, the dialog shows the
                            // generic message.
                            try {
                                // Call showErrorDialog from the constant class
                                constantHelper.showErrorDialog(transactions.this, new JSONObject(response));
                            } catch (JSONException ex) {
                                constantHelper.showErrorDialog(transactions.this, new JSONObject());
                            }
                            e.printStackTrace();
                            progressDialog.hideDialog();

                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        progressDialog.hideDialog();
                        // Volley reports server error statuses as well as timeouts and lost
                        // connections here, so all of them show the same connection message.
                        Toast.makeText(transactions.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                SharedPreferences userDetails = getSharedPreferences(constant.prefs, MODE_PRIVATE);
                // This is null when no session has been stored, and it is put into the map as is.
                String  session = userDetails.getString("session", null);
                params.put("session", session);
                params.put("type", "deposit");
                return params;
            }

        };
        // A timeout of 0 keeps Volley from timing out the request
        int socketTimeout = 0;
        // DEFAULT_MAX_RETRIES lets Volley resend once on a retryable failure before it calls
        // onErrorResponse.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        requestQueue.add(postRequest);
    }


    /**
     * The RecyclerView must be bound before apicall, because the response handler sets its layout
     * manager and adapter.
     */
    private void initView() {
        recyclerview=findViewById(R.id.recyclerview);
    }
}
