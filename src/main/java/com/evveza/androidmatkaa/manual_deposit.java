/*
 * Lets the user file a manual deposit. onCreate loads the payment options from manual-payment into
 * a one-column list and, if the "amount" extra is present, pre-fills the amount. The screenshot
 * button opens the image picker and keeps the chosen Uri, and submit is refused until one exists.
 * Submitting runs in order: the image is uploaded through UploadFile, the returned "path" is
 * posted with session, amount and transaction id, and a success reply opens a dialog that closes
 * the screen. One progress dialog spans both the upload and the post.
 */
package com.evveza.androidmatkaa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manual deposit: shows the payment options from "manual-payment"; the user pays outside the app,
 * then sends the amount, the transaction id and a screenshot (uploaded first) to "manual-deposit",
 * which files a pending request. Optional extra "amount" fills the amount field.
 */
public class manual_deposit extends AppCompatActivity {
    /**
     * This request code ties the picker result in onActivityResult to the screenshot button;
     * results with any other code are ignored.
     */
    static final int REQUEST_CODE_SCREENSHOT = 301;
    RecyclerView recyclerview;
    EditText amount, transaction_id;
    TextView screenshot, submit;
    Uri screenshotUri;
    ViewDialog progressDialog;
    ActivityResultLauncher<Intent> lockScreenLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_deposit);
        recyclerview = findViewById(R.id.recyclerview);
        amount = findViewById(R.id.amount);
        transaction_id = findViewById(R.id.transaction_id);
        screenshot = findViewById(R.id.screenshot);
        submit = findViewById(R.id.submit);
        lockScreenLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        checkLock();
                    }
                }
        );
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // Only a present extra overwrites the field; otherwise the layout's own text stays.
        if (getIntent().hasExtra("amount")) {
            amount.setText(getIntent().getStringExtra("amount"));
        }
        // ACTION_PICK on the external images collection returns the chosen image as a content Uri
        // in the result's data.
        screenshot.setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_SCREENSHOT));
        submit.setOnClickListener(v -> {
            // Only the screenshot is required on the client. Amount and transaction id are sent as
            // typed, even when empty.
            if (screenshotUri == null) {
                Toast.makeText(this, "Select the payment screenshot", Toast.LENGTH_SHORT).show();
            } else {
                uploadScreenshot();
            }
        });
        getOptions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without data, keeps the previous selection if there was
        // one.
        if (requestCode == REQUEST_CODE_SCREENSHOT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            screenshotUri = data.getData();
            // Only the button text changes to confirm the pick; the Uri itself is not shown.
            screenshot.setText("Screenshot selected");
        }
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
        checkLock();
    }

    /**
     * The session dialog is skipped only when is_pin_asked is "true" and the stored mpin is empty.
     */
    private void checkLock() {
        if (Application.getIsLocked()) {
            SharedPreferences prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);
            if (!prefs.getString("is_pin_asked", "").equals("true") || !prefs.getString("mpin", "").equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.session_msg, null);
                TextView close = dialogView.findViewById(R.id.close);
                builder.setView(dialogView);
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                close.setOnClickListener(v -> {
                    alert.dismiss();
                    lockScreenLauncher.launch(new Intent(this, LockScreen.class));
                });
                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alert.show();
            }
        }
    }

    // The payment options (UPI id, bank text, QR image) the user pays to.
    private void getOptions() {
        // This is the first ViewDialog; uploadScreenshot later replaces the field with a new one.
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + "manual-payment",
                response -> {
                    progressDialog.hideDialog();
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getBoolean("success")) {
                            ArrayList<String> qrcode = new ArrayList<>();
                            ArrayList<String> upi = new ArrayList<>();
                            ArrayList<String> text = new ArrayList<>();
                            JSONArray data = json.getJSONArray("data");
                            // Each entry needs qrcode, upi and text. One missing key throws
                            // JSONException, which is only logged, and the list stays empty.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject row = data.getJSONObject(i);
                                qrcode.add(row.getString("qrcode"));
                                upi.add(row.getString("upi"));
                                text.add(row.getString("text"));
                            }
                            recyclerview.setLayoutManager(new GridLayoutManager(this, 1));
                            // adapter_manual_payment receives the three lists as parallel columns,
                            // one payment option per index.
                            recyclerview.setAdapter(new adapter_manual_payment(this, qrcode, upi, text));
                        } else {
                            new constant().showErrorDialog(this, json);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    error.printStackTrace();
                    progressDialog.hideDialog();
                    Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("session", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("session", null));
                return params;
            }
        };
        // Same policy as the other requests on this screen: 0 ms initial timeout, one retry and
        // backoff multiplier 1.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        Application.requestQueue(this).add(postRequest);
    }

    // The screenshot is uploaded first; the request then carries the stored path.
    private void uploadScreenshot() {
        // This dialog is hidden only by the last step that runs: submitRequest's callbacks, a JSON
        // error in the upload reply, or an upload error.
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        new UploadFile(this).uploadImage(screenshotUri, new UploadCallback() {
            @Override
            public void onSuccess(String response, Map<String, String> mediaDetails) {
                try {
                    // The upload reply must be JSON with a "path" string. That path, not the image
                    // itself, is what manual-deposit receives.
                    submitRequest(new JSONObject(response).getString("path"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Without a path, no deposit is posted. The dialog is hidden and the failure
                    // is only logged, so the user sees no message.
                    progressDialog.hideDialog();
                }
            }

            @Override
            public void onError(String errorMessage) {
                progressDialog.hideDialog();
                // Goes through the shared dialog so "Session expired" is handled as everywhere else.
                new constant().showErrorDialog(manual_deposit.this, new JSONObject(Collections.singletonMap("error", errorMessage)));
            }
        });
    }

    /**
     * This method is called only from the upload callback. It reuses the progress dialog already
     * shown by uploadScreenshot and does not create one.
     */
    private void submitRequest(String path) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + "manual-deposit",
                response -> {
                    // The dialog is hidden first, whatever the reply, which ends the dialog that
                    // began before the upload.
                    progressDialog.hideDialog();
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getBoolean("success")) {
                            // A success reply needs a "message" string; without it, JSONException
                            // is logged and no dialog appears.
                            showPending(json.getString("message"));
                        } else {
                            new constant().showErrorDialog(this, json);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    error.printStackTrace();
                    progressDialog.hideDialog();
                    // A network error ends the flow. Tapping submit again repeats the upload from
                    // the start, because screenshotUri is still set.
                    Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("session", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("session", null));
                // The field texts are read when Volley builds the request body, not when submit
                // was tapped, so edits made during the upload are sent.
                params.put("amount", amount.getText().toString());
                params.put("transaction_id", transaction_id.getText().toString());
                params.put("screenshot", path);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        Application.requestQueue(this).add(postRequest);
    }

    // The request waits for approval; closing the message leaves the screen.
    private void showPending(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The success layout is used here, and its msg view shows the server's message text.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.msg_dialog_success, null);
        TextView close = dialogView.findViewById(R.id.close);
        TextView msg = dialogView.findViewById(R.id.msg);
        msg.setText(message);
        builder.setView(dialogView);
        // The dialog is not cancelable, so back cannot dismiss it; the close button both dismisses
        // it and finishes the screen.
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        // Dismissing and then finishing returns the user to the previous screen once the pending
        // request is filed.
        close.setOnClickListener(v -> {
            alert.dismiss();
            finish();
        });
        alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alert.show();
    }
}
