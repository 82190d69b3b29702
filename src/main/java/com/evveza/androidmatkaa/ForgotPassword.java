/*
 * Runs a two-step password reset. The first tap on submit with a mobile number posts it to
 * "forgotOTP". A success reply reveals the OTP and password fields and sets otpSent, so later taps
 * post the mobile, new password, OTP and device details to "updatePassword" instead. A successful
 * update opens LockScreen and ends this screen. Failure replies go to constant.showErrorDialog and
 * network errors show a toast. Each request shows a ViewDialog spinner, which every response and
 * error path hides.
 */
package com.evveza.androidmatkaa;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity{
    private eczarbold logo;
    private EditText mobile;
    ActivityResultLauncher<Intent> mStartForResult;
    private EditText password;
    private latobold submit;
    ViewDialog progressDialog;
    /**
     * Captures the activity itself when the field is initialised, so the sendOTP callbacks can
     * show toasts and dialogs through it.
     */
    Context  context=this;
    EditText otp_box;
    private LinearLayout form;
    /**
     * Chooses which request submit sends. It starts false and is set to true only after a
     * successful forgotOTP reply; nothing in this class sets it back to false.
     */
    Boolean otpSent=false;
    String otpHash="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initViews();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mobile number is required on both steps. The password is checked only once
                // the OTP has been sent, because the field is hidden before that.
                if (mobile.getText().toString().isEmpty())
                {
                    mobile.setError("Enter mobile number");
                }
                else {
                    if(otpSent){
                    if (password.getText().toString().isEmpty() )
                    {
                        password.setError("Enter password");
                    }
                    else {
                        apicall();
                    }
                    }
                    else{
                        sendOTP();
                    }
                }
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override

    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    public void sendOTP(){
        // Each call makes a fresh dialog and stores it in progressDialog, which the callbacks read
        // when they run to hide it.
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + "forgotOTP",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response", response);
                        progressDialog.hideDialog();
                        // A body that is not JSON, or that has no boolean "success", shows an
                        // error and the user stays on the first step.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("success")) {
                                Toast.makeText(context, "OTP Sent", Toast.LENGTH_SHORT).show();
                                // Showing both fields and setting otpSent moves the flow to the
                                // second step, so the next valid tap calls apicall.
                                otp_box.setVisibility(View.VISIBLE);
                                password.setVisibility(View.VISIBLE);
                                otpSent=true;
                            } else {
                                constant dialogHelper = new constant();
                                dialogHelper.showErrorDialog(context, jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hideDialog();
                            new constant().showErrorDialog(context, new JSONObject());
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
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
                //Creating our Parameters
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the request body, so the number is read at
                // send time rather than at the moment of the tap.
                params.put("mobile", mobile.getText().toString());
                return params;
            }
        };

        //adding the string request to request queue
        postRequest.setRetryPolicy(new
                DefaultRetryPolicy(0, 1,
                1.0f));
        // The retry policy gives a 0 ms initial timeout, one retry and a backoff multiplier of
        // 1.0.
        requestQueue.add(postRequest);

    }


    private void apicall() {
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + "updatePassword",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.hideDialog();
                        Log.e("resss", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("success")) {
                                // On success the app moves to LockScreen, and finish removes this
                                // screen so back does not return to it.
                                Intent in = new Intent(getApplicationContext(), LockScreen.class);
                                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(in);
                                finish();
                            } else {

                                constant dialogHelper = new constant();
                                dialogHelper.showErrorDialog(ForgotPassword.this, jsonObject);

                            }

                        } catch (JSONException e) {

                            // This is reached in two cases. If the body is JSON without a boolean
                            // "success", it is shown as an error dialog. If the body is not JSON
                            // at all, the second parse throws and an unknown error is shown.
                            constant dialogHelper = new constant();
                            try {
                                dialogHelper.showErrorDialog(ForgotPassword.this, new JSONObject(response));
                            } catch (JSONException ex) {
                                dialogHelper.showErrorDialog(ForgotPassword.this, new JSONObject());
                            }
                            e.printStackTrace();
                            progressDialog.hideDialog();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        progressDialog.hideDialog();
                        Toast.makeText(ForgotPassword.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                //Creating our Parameters
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile.getText().toString());
                params.put("password", password.getText().toString());
                params.put("otp", otp_box.getText().toString());
                // The device id is the Settings.Secure ANDROID_ID. device_info joins manufacturer,
                // model and release with single spaces, for example "Maker Model 13".
                params.put("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                params.put("device_info", Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE);
                return params;
            }
        };

        postRequest.setRetryPolicy(new
                DefaultRetryPolicy(0, 1,
                1.0f));
        requestQueue.add(postRequest);
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout and
     * onCreate attaches the submit listener right after this.
     */
    private void initViews() {
        logo = findViewById(R.id.logo);
        mobile = findViewById(R.id.mobile);
        password = findViewById(R.id.password);
        submit = findViewById(R.id.submit);
        otp_box=findViewById(R.id.otp_box);
        form=findViewById(R.id.form);
    }
}
