/*
 * Activity that fetches a bank-details history for the stored mobile number and shows it in a
 * single-column list. onCreate sets the layout, registers the lock-screen launcher while the
 * activity is still being created, as the API requires, and starts the request. onResume and a
 * successful lock-screen result both run checkLock. apicall posts to bank_history.php, turns each
 * element of the "data" array into one entry in each of eleven parallel lists, and hands them to
 * adapter_bank_history. Both the success path and the failure path hide the progress dialog.
 */
package com.evveza.androidmatkaa;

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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bank_history extends AppCompatActivity {
    protected RecyclerView recyclerview;
    String url;
    ViewDialog progressDialog;
    ActivityResultLauncher<Intent> lockScreenLauncher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_history);
        initView();
        lockScreenLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Only RESULT_OK leads to another check; a cancelled lock screen leaves the activity
            // as it is.
            if (result.getResultCode()==RESULT_OK){
                checkLock();
            }
        });
        url=constant.prefix+this.getString(R.string.transaction);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        apicall();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with activityStarted in onResume, so the two calls follow this activity's
        // foreground state.
        Application.activityStopped();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The lock is checked before activityStarted is called.
        checkLock();
        Application.activityStarted();

    }

    private void checkLock() {
        if (Application.getIsLocked()){
            SharedPreferences sharedPreferences=getSharedPreferences(constant.prefs,MODE_PRIVATE);
            // The dialog is skipped only when is_pin_asked is "true" and mpin is empty. For
            // example, is_pin_asked "true" with any non-empty mpin still shows it, as does a
            // missing is_pin_asked.
            if (!sharedPreferences.getString("is_pin_asked","").equals("true")||!sharedPreferences.getString("mpin","").equals("")){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.session_msg, null);
                TextView close=dialogView.findViewById(R.id.close);
                builder.setView(dialogView);
                // Not cancelable, so the only way out is the close button, which opens the lock
                // screen.
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                close.setOnClickListener(view -> {
                    alert.dismiss();
                    Intent intent =new Intent(this, LockScreen.class);
                    lockScreenLauncher.launch(intent);

                });
                // A transparent window background lets the inflated layout's own shape show.
                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alert.show();
            }
        }
    }
    private void apicall()
    {
        // A new dialog is made on each call; both callbacks below hide it.
        progressDialog=new ViewDialog(this);
        progressDialog.showDialog();
        // Uses the queue supplied by Application rather than making one per request.
        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix+"bank_history.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.hideDialog();
                        try {
                            // The body must be a JSON object with a "data" array; otherwise a
                            // JSONException goes to the catch below.
                            JSONObject jsonObject1=new JSONObject(response);
                            ArrayList<String> ac=new ArrayList<>();
                            ArrayList<String> holdername=new ArrayList<>();
                            ArrayList<String> upi=new ArrayList<>();
                            ArrayList<String> ifsc=new ArrayList<>();
                            ArrayList<String> bankname=new ArrayList<>();
                            ArrayList<String> paytm=new ArrayList<>();
                            ArrayList<String> phonepe=new ArrayList<>();
                            ArrayList<String> gpay=new ArrayList<>();
                            ArrayList<String> branch=new ArrayList<>();
                            ArrayList<String> status=new ArrayList<>();
                            ArrayList<String> date=new ArrayList<>();
                            JSONArray jsonArray=jsonObject1.getJSONArray("data");
                            // getString throws if any element lacks one of the keys, so one bad
                            // element drops the whole list and shows the error toast.
                            for(int i=0;jsonArray.length()>i; i++)
                            {
                                JSONObject jsonObject=jsonArray.getJSONObject(i);
                                date.add(jsonObject.getString("date"));
                                ac.add(jsonObject.getString("acno"));
                                holdername.add(jsonObject.getString("name"));
                                upi.add(jsonObject.getString("upi"));
                                ifsc.add(jsonObject.getString("ifsc"));
                                bankname.add(jsonObject.getString("bank"));
                                paytm.add(jsonObject.getString("paytm"));
                                phonepe.add(jsonObject.getString("phonepe"));
                                gpay.add(jsonObject.getString("gpay"));
                                branch.add(jsonObject.getString("branch"));
                                status.add(jsonObject.getString("status"));
                            }
                            // Each loop pass adds exactly one value to every list, so all eleven
                            // lists have the same length.
                            adapter_bank_history rc=new adapter_bank_history(bank_history.this,ac,holdername,upi,ifsc, bankname,paytm,phonepe,gpay,branch,status,date);
                            // A span count of 1 lays the rows out in a single column.
                            recyclerview.setLayoutManager(new GridLayoutManager(bank_history.this,1));
                            recyclerview.setAdapter(rc);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hideDialog();
                            // Parse failures show the same message as network failures.
                            Toast.makeText(bank_history.this, "Check your internet connection", Toast.LENGTH_SHORT).show();

                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        progressDialog.hideDialog();
                        Toast.makeText(bank_history.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                // The mobile number is read from preferences when Volley builds the request body,
                // not when the request is created.
                params.put("mobile",getSharedPreferences(constant.prefs,MODE_PRIVATE).getString("mobile",null));
                return params;
            }
        };
        // With an initial timeout of 0, each retry adds the current timeout times the multiplier,
        // so the timeout stays 0; HttpURLConnection reads a 0 timeout as no timeout.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);

    }
    private void initView(){
        // Must run before apicall, whose response callback uses this field.
        recyclerview=findViewById(R.id.recyclerview);
    }

}
