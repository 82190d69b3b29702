/*
 * Chooses its form from preferences in onCreate: a signed-in user with no stored MPIN goes
 * straight to SetMPin, a signed-in user gets the MPIN pad, and anyone else the sign-in form.
 * Sign-in and registration both go through signIn, which posts the form fields and on success
 * stores the session, mobile, name, login flag and is_admin, clears the lock and moves on. The
 * MPIN pad compares the entry with the stored mpin, then returns RESULT_OK to a caller waiting for
 * a result or opens MainActivity.
 */
package com.evveza.androidmatkaa;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * Signed out (pref login != "true"): the sign-in form, or the create-account form, which verifies
 * the mobile with OTPVerification before registering. Signed in: the 4-digit MPIN pad. Screens
 * that start it for result get RESULT_OK once the MPIN matches.
 */
public class LockScreen extends AppCompatActivity {
    LinearLayout login_form, register_form, mpin_form;
    EditText mobile, password, name, reg_mobile, reg_password, mpin;
    SharedPreferences prefs;
    ViewDialog progressDialog;
    // A successful OTP check returns the code, which register sends along.
    ActivityResultLauncher<Intent> otpLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Anything but RESULT_OK with verification "success" leaves the register form as
                // it is, with no request sent.
                if (result.getResultCode() == RESULT_OK && result.getData() != null
                        && "success".equals(result.getData().getStringExtra("verification"))) {
                    Map<String, String> params = new HashMap<>();
                    // The fields are read when the OTP result arrives, so they hold whatever the
                    // form shows at that moment.
                    params.put("name", name.getText().toString());
                    params.put("mobile", reg_mobile.getText().toString());
                    params.put("password", reg_password.getText().toString());
                    params.put("otp", result.getData().getStringExtra("otp"));
                    signIn("register", params);
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);
        initViews();
        // Only the exact string "true" counts as signed in; a missing value reads as empty.
        boolean signedIn = prefs.getString("login", "").equals("true");
        // Signed in but the PIN step was never finished: set one now.
        if (signedIn && prefs.getString("mpin", "").equals("")) {
            startActivity(new Intent(this, SetMPin.class));
            finish();
            return;
        }
        // The register form's visibility is not set here; only the create_account and have_account
        // buttons switch it.
        login_form.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        mpin_form.setVisibility(signedIn ? View.VISIBLE : View.GONE);

        findViewById(R.id.login).setOnClickListener(v -> {
            Map<String, String> params = new HashMap<>();
            params.put("mobile", mobile.getText().toString());
            params.put("password", password.getText().toString());
            signIn("login", params);
        });
        findViewById(R.id.forgot_password).setOnClickListener(v -> startActivity(new Intent(this, ForgotPassword.class)));
        findViewById(R.id.create_account).setOnClickListener(v -> {
            login_form.setVisibility(View.GONE);
            register_form.setVisibility(View.VISIBLE);
        });
        findViewById(R.id.have_account).setOnClickListener(v -> {
            register_form.setVisibility(View.GONE);
            login_form.setVisibility(View.VISIBLE);
        });
        // OTPVerification sends the code to this number itself.
        findViewById(R.id.register).setOnClickListener(v ->
                otpLauncher.launch(new Intent(this, OTPVerification.class).putExtra("mobile", reg_mobile.getText().toString())));

        findViewById(R.id.unlock).setOnClickListener(v -> {
            // A signed-in start with an empty stored mpin never reaches this check, since onCreate
            // sends that case to SetMPin.
            if (!mpin.getText().toString().equals(prefs.getString("mpin", ""))) {
                mpin.setError("Wrong MPIN");
                return;
            }
            Application.setIsLocked(false);
            // getCallingActivity is non-null only when this screen was started for a result, as
            // DepositHistory does through its launcher; RESULT_OK then lets that screen run its
            // lock check again.
            if (getCallingActivity() != null) {
                setResult(RESULT_OK);
            } else {
                // With no caller waiting for a result, unlocking goes on to MainActivity.
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        });
        findViewById(R.id.forgot_mpin).setOnClickListener(v -> {
            // Packs the stored mobile, name and session into a JSON string for ReoverAccount under
            // the "recover" extra; missing preferences become empty strings.
            JSONObject recover = new JSONObject();
            try {
                recover.put("mobile", prefs.getString("mobile", ""));
                recover.put("name", prefs.getString("name", ""));
                recover.put("session", prefs.getString("session", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startActivity(new Intent(this, ReoverAccount.class).putExtra("recover", recover.toString()));
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Application.activityStopped();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Application's lifecycle callbacks make the same call; whichever runs second finds
        // stoppedAt at 0 and does nothing. This screen never checks the lock itself.
        Application.activityStarted();
    }

    /**
     * login and register answer alike: the account is stored and the user goes on to set a PIN
     * (always for a new account) or straight home.
     */
    private void signIn(String endpoint, Map<String, String> params) {
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + endpoint,
                response -> {
                    progressDialog.hideDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("success")) {
                            // The editor is applied only after every getString and getInt
                            // succeeds; a missing key throws before apply, so nothing is stored
                            // and the user stays on the form.
                            prefs.edit().putString("session", jsonObject.getString("session"))
                                    .putString("mobile", jsonObject.getString("mobile"))
                                    .putString("name", jsonObject.getString("name"))
                                    .putString("login", "true")
                                    .putInt("is_admin", jsonObject.getInt("is_admin")).apply();
                            // A fresh sign-in clears any pending lock, so checkLock on the next
                            // screen finds the app unlocked.
                            Application.setIsLocked(false);
                            Intent intent;
                            // Example: register always goes to SetMPin with new_account; login
                            // goes to SetMPin when no mpin is stored on this device and to
                            // MainActivity when one is.
                            if (endpoint.equals("register")) {
                                intent = new Intent(this, SetMPin.class).putExtra("new_account", "new_account");
                            } else if (prefs.getString("mpin", "").equals("")) {
                                intent = new Intent(this, SetMPin.class);
                            } else {
                                intent = new Intent(this, MainActivity.class);
                            }
                            startActivity(intent);
                            finish();
                        } else {
                            new constant().showErrorDialog(this, jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    progressDialog.hideDialog();
                    Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The map built by the caller is sent as the form body unchanged.
                return params;
            }
        };
        // A 0 ms initial timeout, one retry and a backoff multiplier of 1, as in the other
        // requests.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        Application.requestQueue(this).add(postRequest);
    }

    private void initViews() {
        login_form = findViewById(R.id.login_form);
        register_form = findViewById(R.id.register_form);
        mpin_form = findViewById(R.id.mpin_form);
        mobile = findViewById(R.id.mobile);
        password = findViewById(R.id.password);
        name = findViewById(R.id.name);
        reg_mobile = findViewById(R.id.reg_mobile);
        reg_password = findViewById(R.id.reg_password);
        mpin = findViewById(R.id.mpin);
    }
}
