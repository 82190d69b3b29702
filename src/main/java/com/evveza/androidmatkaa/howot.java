/*
 * Fetches a block of HTML from the server and renders it in an AdvancedWebView, behind the same
 * lock gate as the wallet screen. onCreate binds the web view, registers the lock-screen launcher
 * and fires apicall once. onResume reports the foreground state and runs checkLock. When locked,
 * checkLock shows a non-cancelable session message whose close button opens LockScreen, and an OK
 * result from LockScreen re-runs the check.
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

public class howot extends AppCompatActivity {


    ViewDialog progressDialog;
    /**
     * Assigned in initView, which must run before apicall's response handler calls loadHtml on it.
     */
    protected AdvancedWebView text;

    ActivityResultLauncher<Intent> lockScreenLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_howot);
        initView();
        // Registered in onCreate, before the activity starts, as the activity result API requires.
        lockScreenLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        checkLock();
                    }
                }
        );


        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                howot.this.finish();
            }
        });
        // Called only from onCreate, so the content is fetched once per creation, not on each
        // resume.
        apicall();
    }

    @Override
    public void onPause() {
        super.onPause();
        Application.activityStopped(); //sove to indicate the activity in background
    }


    @Override
    protected void onResume() {
        super.onResume();
        Application.activityStarted(); //sove to indicate the activity in foreground (or in backstack)
        checkLock();
    }

    /**
     * Uses the same skip rule as funds.checkLock: it returns early only when is_pin_asked is
     * "true" and mpin is empty; otherwise the user must close the dialog to reach LockScreen.
     */
    private void checkLock() {
        if (Application.getIsLocked()) {
            SharedPreferences sharedPreferences = getSharedPreferences(constant.prefs, MODE_PRIVATE);
            if (sharedPreferences.getString("is_pin_asked", "").equals("true")) {
                if (sharedPreferences.getString("mpin", "").equals("")) {
                    return;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            View dialogLayout = LayoutInflater.from(this).inflate(R.layout.session_msg, null);
            TextView close = dialogLayout.findViewById(R.id.close);

            builder.setView(dialogLayout);
            // Back presses and outside taps cannot dismiss the dialog, so the close button is the
            // only way out.
            builder.setCancelable(false);
            final AlertDialog alertDialog = builder.create();

            close.setOnClickListener(view -> {

                alertDialog.dismiss();
                Intent intent = new Intent(howot.this, LockScreen.class);
                lockScreenLauncher.launch(intent);
            });
            // The transparent window background lets the session_msg layout's own shape show
            // without the dialog's window background behind it.
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.show();
        }

    }

    private void apicall() {
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        RequestQueue queue = Application.requestQueue(getApplicationContext());
        // The endpoint is constant.prefix plus "withdraw-details-get"; the response must be a JSON
        // object whose "content" string holds the HTML.
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + "withdraw-details-get", response -> {
            progressDialog.hideDialog();
            try {
                JSONObject jsonObject = new JSONObject(response);
                text.loadHtml(jsonObject.getString("content"));
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.hideDialog();
            }
        }, error -> {
            error.printStackTrace();
            progressDialog.hideDialog();
            Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // Creating Map String Params.
                Map<String, String> params = new HashMap<String, String>();
                // Adding All values to Params.
                params.put("onlyContent", "game_rules");
                SharedPreferences prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);
                params.put("session", prefs.getString("session", null));
                return params;
            }
        };

        int socketTimeout = 0;//0 seconds - change to what you want
        // The DefaultRetryPolicy arguments are an initial timeout of 0 ms, one retry and a backoff
        // multiplier of 1.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);
        postRequest.setRetryPolicy(policy);
        queue.add(postRequest);
    }


    private void initView() {
        text = findViewById(R.id.text);
    }
}
