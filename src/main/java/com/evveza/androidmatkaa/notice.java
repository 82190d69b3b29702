/*
 * Screen that fetches a notice as HTML from the server and shows it in an AdvancedWebView.
 * onCreate binds the view, registers the lock-screen launcher and calls apicall once, so the
 * content loads on creation and not on each resume. apicall posts the session with
 * onlyContent=notice, hides the progress dialog when a reply arrives and loads the "content"
 * field. A body without that field goes to constant.showErrorDialog, and a network failure goes to
 * a toast. onResume and onPause report visibility to Application, and onResume runs the same lock
 * check as the other screens.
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
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import im.delight.android.webview.AdvancedWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class notice extends AppCompatActivity {
    /**
     * Filled by loadHtml in the success path of apicall.
     */
    protected AdvancedWebView text;
    ViewDialog progressDialog;
    String url;

    ActivityResultLauncher<Intent> lockScreenLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_notice);
        initView();
        url = constant.prefix + getString(R.string.content);

        // Registered during onCreate as AndroidX requires; checkLock launches it once the session
        // dialog is closed.
        lockScreenLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                // The user successfully passed the lock screen.
                checkLock();

            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Called only here, so coming back to this screen does not fetch the notice again.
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
        // checkLock follows activityStarted, the same order used by the other screens.
        checkLock();
    }

    private void checkLock(){
        if (Application.getIsLocked()){
            SharedPreferences pref = getSharedPreferences(constant.prefs, MODE_PRIVATE);
            String is_pin_asked = pref.getString("is_pin_asked", "");
            String mpin = pref.getString("mpin", "");
            // The session dialog is suppressed only when is_pin_asked equals "true" and mpin is
            // empty.
            if (!is_pin_asked.equals("true") || !mpin.equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(notice.this);
                LayoutInflater inflater = LayoutInflater.from(notice.this);
                View dialogView = inflater.inflate(R.layout.session_msg, null);
                TextView close = dialogView.findViewById(R.id.close);
                builder.setView(dialogView);
                builder.setCancelable(false);
                final AlertDialog alert = builder.create();
                close.setOnClickListener(view -> {
                    alert.dismiss();
                    Intent i = new Intent(notice.this, LockScreen.class);
                    lockScreenLauncher.launch(i);
                });
                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alert.show();
            }
        }
    }
    private void apicall() {
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());

        // A new ViewDialog is created on every call.
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                constant.prefix + "withdraw-details-get",
                response -> {

                    progressDialog.hideDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply without a "content" string throws here and is routed to the
                        // error dialog instead.
                        text.loadHtml(jsonObject.getString("content"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // This local named constant shadows the class name until the end of the
                        // catch block, so the showErrorDialog calls go through the instance.
                        constant constant = new constant();

                        try {
                            // The body is parsed again here. If it was not JSON at all, this parse
                            // throws too, and an unknown error is shown.
                            constant.showErrorDialog(notice.this, new JSONObject(response));
                        } catch (JSONException ex) {
                            // An empty JSONObject is passed when the body cannot be parsed at all.
                            constant.showErrorDialog(notice.this, new JSONObject());
                        }
                        progressDialog.hideDialog();
                    }

                },
                error -> {
                    error.printStackTrace();
                    progressDialog.hideDialog();
                    // Every Volley error, including a non-2xx server status, gets this same
                    // connectivity message.
                    Toast.makeText(notice.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("onlyContent", "notice");
                // The session is read from prefs each time the body is built and is null when none
                // is stored.
                params.put("session", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("session", null));

                return params;
            }
        };
        int socketTimeout = 0;
        // A 0 ms initial timeout, one retry and a backoff multiplier of 1.0, so the retry gets the
        // same timeout as the first try.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        postRequest.setRetryPolicy(policy);
        requestQueue.add(postRequest);
    }

    private void initView() {
        text = findViewById(R.id.text);

    }
}
