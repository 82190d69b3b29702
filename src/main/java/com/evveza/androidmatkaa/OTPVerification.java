/*
 * Verifies the user's mobile number with a 4-character one-time code during signup. On open it
 * requests a code from sendOTP unless the intent's "sentotp" extra is "0". Each successful send
 * starts a 60-second countdown on the resend button, and resending is allowed only after the
 * button shows the resend text again. Verify posts the typed code to verifyOTP; on success it
 * returns RESULT_OK with the code to the calling activity and closes. Server refusals show the
 * shared error dialog, and network errors show a toast.
 */
package com.evveza.androidmatkaa;

import android.content.Context;
import android.content.Intent;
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

public class OTPVerification extends AppCompatActivity {
    Context context;
    String mobileNumber = "";
    ViewDialog progressDialog;
    String otp = "";
    String otpId;
    String otpHash = "";
    EditText otp_box;
    private TextView  mobile_number;
    private TextView verify;
    private TextView resendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otpverification);
        context =OTPVerification.this;
        initViews();
        // The number comes from the "mobile" extra and is sent unchanged with both requests.
        mobileNumber = getIntent().getStringExtra("mobile");
        mobile_number.setText(mobileNumber);

        // A missing extra, or any value other than "0", triggers a send; "0" only shows the toast.
        if(!getIntent().hasExtra("sentotp")||!getIntent().getStringExtra("sentotp").equals("0")){
            sendotp();
        }else{
            Toast.makeText(context, "OTP Sent", Toast.LENGTH_SHORT).show();
        }
        verify.setOnClickListener(view -> {
            // Exactly four characters are required, so the length check alone already rejects an
            // empty box.
            if (getOtp().isEmpty()||getOtp().length()!=4){
                Toast.makeText(this, "Enter OTP", Toast.LENGTH_SHORT).show();

            }else{
                verifyOtp();
            }

        });
        resendButton.setOnClickListener(view -> {
            // The button's own label acts as the state: during the countdown it reads "wait N
            // sec", so a tap sends again only after onFinish restores the resend string.
            if(resendButton.getText().toString().equals(getString(R.string.resend_otp))){
                sendotp();
            }else{
                Toast.makeText(this, "Wait before resend", Toast.LENGTH_SHORT).show();

            }
        });
    }
    private void verifyOtp() {
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + "verifyOTP",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.hideDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getBoolean throws if "success" is missing, which lands in the catch
                            // below and shows the error dialog built from an empty object.
                            if(jsonObject.getBoolean("success")){
                                // The caller reads "verification" set to "success" and the entered
                                // code from the returned intent.
                                Intent intent = new Intent();
                                intent.putExtra("verification","success");
                                intent.putExtra("otp", getOtp());
                                setResult(RESULT_OK, intent);
                                finish();
                            }else{
                                constant helper = new constant();
                                helper.showErrorDialog(context,jsonObject);
                            }

                        } catch (JSONException e) {
                            // A non-JSON response shows an unknown error.
                            e.printStackTrace();
                            progressDialog.hideDialog();
                            new constant().showErrorDialog(context, new JSONObject());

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
                // Both requests send "type" as "signup" with the same mobile number, pairing this
                // check with the send made by sendotp.
                params.put("otp", getOtp());
                params.put("mobile", mobileNumber);
                params.put("type", "signup");
                return params;
            }
        };
        // Zero initial timeout, one retry and a backoff multiplier of 1.0, as for the send
        // request.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        requestQueue.add(postRequest);
    }

    private void sendotp() {
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + "sendOTP",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response",response);
                        progressDialog.hideDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if(jsonObject.getBoolean("success")){
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                // Runs 60000 ms with a tick each 1000 ms; integer division shows
                                // 45300 ms left as "wait 45 sec".
                                new CountDownTimer(60000, 1000) { // adjust the milli seconds here
                                    public void onTick(long millisUntilFinished) {
                                        resendButton.setText("wait " + millisUntilFinished / 1000 + " sec");

                                    }

                                    public void onFinish() {
                                        resendButton.setText(getString(R.string.resend_otp));
                                    }
                                }.start();
                            }else{
                                constant helper = new constant();
                                helper.showErrorDialog(context,jsonObject);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hideDialog();
                            new constant().showErrorDialog(context, new JSONObject());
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
                params.put("mobile", mobileNumber);
                params.put("type", "signup");
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        requestQueue.add(postRequest);
    }

    private void initViews() {
        verify = findViewById(R.id.verify);
        resendButton = findViewById(R.id.resend_button);
        otp_box = findViewById(R.id.otp_box);
        mobile_number = findViewById(R.id.mobile_number);
    }
    /**
     * Reads the box live, so every call returns the current text rather than a stored value.
     */
    public String getOtp(){
        return otp_box.getText().toString();
    }
}
