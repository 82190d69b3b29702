/*
 * Recovers an account by OTP. The launching Intent carries a JSON "recover" object with mobile,
 * name and session, and apicall() asks the server to send a code to that mobile. On the first tap
 * of verify with a code, control goes to verifyOtp(), which on server success stores the code in
 * otp and taps verify again. That second pass matches otp. If a four-digit MPIN was entered, it
 * writes the recovered login into shared preferences and opens MainActivity. The resend button's
 * text doubles as a 60-second countdown, and a resend goes out only once the text reads the resend
 * string again.
 */
package com.evveza.androidmatkaa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReoverAccount extends AppCompatActivity {
    TextView verify;
    EditText otp_box;
    EditText mpin;
    TextView resendButton;
    /**
     * Parsed from the "recover" extra. It stays null if the extra is missing or isn't valid JSON,
     * and mobileNumber is then null too.
     */
    JSONObject recover;
    String mobileNumber;
    /**
     * Null until the server accepts a typed code. If the box is edited after that, the new text no
     * longer equals otp, so the new code goes back to the server.
     */
    String otp;
    Context context;
    ViewDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reover_account);

        if (getIntent().hasExtra("recover")) {
            try {
                recover = new JSONObject(getIntent().getStringExtra("recover"));
                mobileNumber = recover.getString("mobile");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        context = this;
        initViews();
        apicall();
        // otp holds the code once the server has confirmed it (verifyOtp).
        verify.setOnClickListener(view -> {
            // The length check alone also rejects empty input; anything but exactly four
            // characters stops here.
            if (getOtp().isEmpty() || getOtp().length() != 4) {
                Toast.makeText(this, "Enter OTP", Toast.LENGTH_SHORT).show();
                return;
            }

            // On the first tap otp is null, so equals is false and control goes to verifyOtp.
            // After a success, the same box text matches and this branch runs.
            if (getOtp().equals(otp)) {
                if (mpin.getText().length() == 4) {
                    // Clears the app-wide lock flag, so lock checks such as the one in Settings
                    // skip their prompt after recovery.
                    Application.setIsLocked(false);
                    SharedPreferences.Editor editor = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE).edit();
                    try {
                        // Each put is applied on its own. If a later key is missing from recover,
                        // the keys written before it stay saved and the error toast shows, but the
                        // code still goes on to open MainActivity.
                        editor.putString("mobile", recover.getString("mobile")).apply();
                        editor.putString("login", "true").apply();
                        editor.putString("name", recover.getString("name")).apply();
                        editor.putString("session", recover.getString("session")).apply();
                        editor.putString("mpin", mpin.getText().toString()).apply();
                    } catch (JSONException e) {
                        Toast.makeText(this, "Facing some error on recovering the account, try again or login", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    Intent in = new Intent(getApplicationContext(), MainActivity.class);
                    // CLEAR_TOP removes the activities above an existing MainActivity in the task,
                    // and finish() closes this screen, so back does not return to recovery.
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(in);
                    finish();
                } else {
                    mpin.setError("Enter 4 digit MPIN");
                }
            } else {
                verifyOtp();
            }
        });

        resendButton.setOnClickListener(view -> {
            // The button text holds the state: while the countdown runs it reads "wait N sec", and
            // only the resend string lets a new send through.
            if (resendButton.getText().toString().equals(getString(R.string.resend_otp))) {
                apicall();
            } else {
                Toast.makeText(this, "Wait before resend", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void apicall() {
        // A new dialog is made on every call. The field keeps only the latest one, and that is the
        // one the callbacks hide.
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());
        // Request a string response from the provided URL.
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + "sendOTP",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response", response);
                        progressDialog.hideDialog();
                        // The server can answer with this plain-text message instead of JSON. It
                        // is shown as it is, and no countdown starts.
                        if (response.equals("Error occurred while sending the SMS. Please try again later.")) {
                            Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("success")) {
                                Toast.makeText(context, "OTP Sent", Toast.LENGTH_SHORT).show();
                                // Counts 60 s in 1 s ticks. For example, with 42,300 ms left the
                                // label reads "wait 42 sec", because integer division drops the
                                // fraction.
                                new CountDownTimer(60000, 1000) {

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        resendButton.setText("wait " + millisUntilFinished / 1000 + " sec");
                                    }

                                    @Override
                                    public void onFinish() {
                                        resendButton.setText(getString(R.string.resend_otp));
                                    }

                                }.start();
                            } else {
                                Toast.makeText(getApplicationContext(), "OTP not sent, try again later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hideDialog();
                            Toast.makeText(getApplicationContext(), "OTP not sent, try again later", Toast.LENGTH_SHORT).show();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        progressDialog.hideDialog();
                        Toast.makeText(context, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The same mobile and type values are sent by verifyOtp, so the send and the check
                // refer to the same number and flow.
                params.put("mobile", mobileNumber);
                params.put("code", "YOUR_API_CODE");
                params.put("type", "forgot");
                return params;
            }
        };
        // Initial timeout of 0 ms and one retry, with Volley's default backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(postRequest);
    }

    /** The server checks the typed code; once it does, verify goes on with it. */
    private void verifyOtp() {
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + "verifyOTP",
                response -> {
                    progressDialog.hideDialog();
                    try {
                        // Any response that isn't JSON with success set to true, including one
                        // that fails to parse, falls through to the Invalid OTP toast.
                        if (new JSONObject(response).getBoolean("success")) {
                            // Storing the code and then clicking again sends the verify listener
                            // down its match branch, so verifyOtp is not called again for this
                            // code.
                            otp = getOtp();
                            verify.performClick();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(context, "Invalid OTP", Toast.LENGTH_SHORT).show();
                },
                error -> {
                    error.printStackTrace();
                    progressDialog.hideDialog();
                    Toast.makeText(context, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", mobileNumber);
                // Read when Volley builds the request body, so the request carries the box text as
                // it is at send time.
                params.put("otp", getOtp());
                params.put("type", "forgot");
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Application.requestQueue(getApplicationContext()).add(postRequest);
    }

    public String getOtp() {
        return otp_box.getText().toString();
    }

    /**
     * Must run before onCreate sets the listeners, because those listeners use these views.
     */
    public void initViews() {

        verify = findViewById(R.id.verify);
        otp_box = findViewById(R.id.otp_box);
        mpin = findViewById(R.id.mpin);
        resendButton = findViewById(R.id.resend_button);
    }
}
