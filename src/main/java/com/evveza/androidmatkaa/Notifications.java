/*
 * Shows the user's notification history in a single-column list fetched from the server when the
 * screen opens. apicall posts the stored session, saves the newest notification ID to shared
 * preferences and hands three index-aligned lists to the adapter. On every resume, checkLock asks
 * Application whether the app is locked. If it is, a blocking dialog appears whose button opens
 * LockScreen through an activity-result launcher, and a successful unlock runs the check again.
 * onPause and onResume report this screen's visibility to Application.
 */
package com.evveza.androidmatkaa;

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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notifications extends AppCompatActivity {
    String url;
    protected RecyclerView recyclerview;
    ActivityResultLauncher<Intent>lockScreenLauncher;
    ViewDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        initView();
        // The launcher has to be registered in onCreate, before the activity starts. After
        // RESULT_OK the lock check reruns, so the dialog comes back while Application still
        // reports a lock.
        lockScreenLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        // Handle refresh here after successful unlock
                        checkLock();
                    }
                }
        );
        url = constant.prefix + "bell_notification.php";
        findViewById(R.id.back).setOnClickListener(v -> finish());
        apicall();

    }
    @Override
    public void onPause() {
        super.onPause();
        Application.activityStopped();
    }
    @Override
    protected void onResume(){
        super.onResume();
        Application.activityStarted();
        checkLock();
    }
    private void checkLock(){
        if(Application.getIsLocked()) {
            SharedPreferences pref = getSharedPreferences(constant.prefs, MODE_PRIVATE);
            // The dialog is skipped only when "is_pin_asked" is "true" and no "mpin" is stored;
            // any other combination, such as a stored PIN, shows it.
            if(!pref.getString("is_pin_asked", "").equals("true")||!pref.getString("mpin","").equals("")){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialog = LayoutInflater.from(this).inflate(R.layout.session_msg, null, false);
                TextView close = dialog.findViewById(R.id.close);
                builder.setView(dialog);
                // The dialog is not cancelable, so back cannot dismiss it; the close button, which
                // opens LockScreen, is the only way out.
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                close.setOnClickListener(view -> {
                    alert.dismiss();
                    Intent intent = new Intent(this, LockScreen.class);
                    lockScreenLauncher.launch(intent);
                });
                // A transparent window background lets the custom layout's own shape show instead
                // of the default dialog frame.
                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alert.show();
            }
        }
    }
    private void apicall() {
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + "bell-notifications",
                response -> {
                    Log.e("res", response);
                    progressDialog.hideDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        SharedPreferences sharedPreferences = getSharedPreferences(constant.prefs,MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The newest ID is saved before the list is read. A response without
                        // "lastNotificationId" throws here, leaving an empty list and showing the
                        // error dialog.
                        editor.putString("new_notification", jsonObject.getString("lastNotificationId"));
                        editor.apply();
                        ArrayList<String> date = new ArrayList<>();
                        ArrayList<String> message = new ArrayList<>();
                        ArrayList<String> title = new ArrayList<>();
                        if (jsonObject.has("data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Entries are read in server order into three lists that share each
                            // index. One item lacking "date", "title" or "notification" throws and
                            // empties the whole list, while an absent "data" key just gives an
                            // empty list.
                            for (int i = 0; jsonArray.length() > i; i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                date.add(object.getString("date"));
                                title.add(object.getString("title"));
                                message.add(object.getString("notification"));
                            }
                        }
                        // The adapter takes the lists in the order date, message, title.
                        adapter_notification_history adap = new adapter_notification_history(this, date, message,title);
                        recyclerview.setLayoutManager(new GridLayoutManager(this, 1));
                        recyclerview.setAdapter(adap);
                    } catch (JSONException e) {
                        ArrayList<String> date = new ArrayList<>();
                        ArrayList<String> message = new ArrayList<>();
                        ArrayList<String> title = new ArrayList<>();
                        adapter_notification_history adap = new adapter_notification_history(this, date, message,title);
                        recyclerview.setLayoutManager(new GridLayoutManager(this, 1));
                        recyclerview.setAdapter(adap);
                        e.printStackTrace();
                        progressDialog.hideDialog();
                        constant helper = new constant();
                        try {
                            // The error dialog is built from the response if it parses as JSON,
                            // otherwise from an empty object.
                            helper.showErrorDialog(this, new JSONObject(response));
                        } catch (JSONException ex) {
                            helper.showErrorDialog(this, new JSONObject());
                        }

                    }
                },
                error -> {
                    error.printStackTrace();
                    progressDialog.hideDialog();
                    Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();

                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sends the session saved in preferences, or null when none is stored.
                params.put("session", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("session", null));
                return params;
            }
        };
        // Zero initial timeout, one retry and a backoff multiplier of 1.0.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        requestQueue.add(postRequest);
    }

    private void initView() {
        recyclerview = findViewById(R.id.recyclerview);
    }
}
