/*
 * Shows and edits the user's payout details: bank account number, holder name, IFSC, bank, branch,
 * and Paytm, GPay, PhonePe and UPI handles. Each resume runs the lock check and then reloads the
 * saved details with a POST carrying the stored session. Those details fill both the editable form
 * and a read-only summary, where an empty value reads "NOT UPDATED". "Change" swaps the summary
 * for the form, and submit checks three fields before posting every field back. All requests share
 * one progress dialog field and the same prefs file, and prefs must be set before any request
 * builds its parameters.
 */
package com.evveza.androidmatkaa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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

/**
 * Every server call here is a Volley StringRequest POST sent through Application.requestQueue.
 * Each shows a ViewDialog before it is queued and hides it in both the success and error
 * listeners, so no path leaves the spinner up.
 */
public class WithdrawDetails extends AppCompatActivity {
    private ImageView back;
    /**
     * holder_name and ifsc are the layout's R.id.email and R.id.mobile inputs.
     */
    private EditText  bank,acno,holder_name,ifsc, paytm, gpay, phonepe, vpa,branch;
    /**
     * Tapping it runs the three-field check and then sends the update with an empty OTP.
     */
    private latobold submit;
    LinearLayout form;
    LinearLayout details_text;
    ActivityResultLauncher<Intent> mStartForResult;
    /**
     * Opened in onCreate after initViews. It supplies the "session" parameter in apicall and
     * loadDetails, so it must not be read before onCreate has set it.
     */
    SharedPreferences prefs;
    TextView change;
    /**
     * One field is shared by every request. Each call replaces it with a new dialog, and the
     * listeners read the field when they run, so they hide whichever dialog is current at that
     * moment.
     */
    ViewDialog progressDialog;
    /**
     * The summary labels run from here to acno_text. They are written only by loadDetails and
     * never read back when submitting.
     */
    TextView holder_name_text;
    TextView paytm_text;
    TextView gpay_text;
    TextView phonepe_text;
    TextView upi_text;
    TextView bank_name_text;
    TextView ifsc_text;
    TextView acno_text;
    /**
     * These bottom-bar entries are wired in initViews. Home, passbook and my_bids start another
     * screen and finish this one, while funds only finishes.
     */
    LinearLayout my_bids;
    LinearLayout passbook;
    LinearLayout funds;
    LinearLayout support;
    LinearLayout home;
    TextView account_change_request;
    /**
     * Receives the LockScreen result. It is registered in onCreate because the Activity Result API
     * requires registration before the activity is started.
     */
    ActivityResultLauncher<Intent> lockScreenLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, because every findViewById there reads
        // from this content view.
        setContentView(R.layout.activity_withdraw_details);
        initViews();
        // This is set before onResume, which calls loadDetails, can run. That order ensures
        // getParams finds prefs non-null.
        prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);
        //----------------------------------Lock Screen Launcher------------------------------------
        lockScreenLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only RESULT_OK triggers a second check. Any other result code, such as a
                    // cancel, leaves the screen as it is with no dialog.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // Re-check after lock screen
                        checkLock();
                    }
                }
        );
        back.setOnClickListener(v->finish());




        //-------------------------Apply Validations for Edit Text to make sure edit texts are not blank------------------------------------------
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks stop at the first empty field in this order: name, account number,
                // IFSC. With a name filled in and the account number blank, only the account field
                // shows an error and nothing is sent. Text is not trimmed, so a single space
                // passes. Bank, branch and the wallet fields are optional.
                if (holder_name.getText().toString().isEmpty()){
                    holder_name.setError("Enter Valid Name");
                }
                else if (acno.getText().toString().isEmpty()){
                    acno.setError("Enter Valid Account Number");
                }
                else if (ifsc.getText().toString().isEmpty()){
                    ifsc.setError("Enter Valid Mobile Number ");
                }
                else {
                    // The OTP argument is empty here, so the update is posted with otp set to "".
                    apicall("");
                }

            }
        });


        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only changes visibility. The form already holds the values loadDetails
                // wrote into the edit fields, so the user edits the saved data rather than blank
                // inputs.
                form.setVisibility(View.VISIBLE);
                details_text.setVisibility(View.GONE);
            }
        });

    }


    private void setVerify(String otp){
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + "verifyOTP",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.hideDialog();
                        try {
                            JSONObject json = new JSONObject(response);
                            if (!json.getBoolean("success")){
                                constant constant = new constant();
                                constant.showErrorDialog(WithdrawDetails.this, json);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hideDialog();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.hideDialog();
                Toast.makeText(WithdrawDetails.this , "Check your internet connection" , Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parmas = new HashMap<>();
                parmas.put("otp" , otp);
                parmas.put("mobile" , getSharedPreferences(constant.prefs , MODE_PRIVATE).getString("mobile",""));
                parmas.put("type" , "update_bank");

                return parmas;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1,
                1.0f));
        requestQueue.add(postRequest);
    }

    private void sendotp(){
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + "sendOTP",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response" ,response);
                        progressDialog.hideDialog();
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getBoolean("success")){
                                AlertDialog.Builder builder = new AlertDialog.Builder(WithdrawDetails.this);
                                LayoutInflater inflater = LayoutInflater.from(WithdrawDetails.this);
                                View view1 = inflater.inflate(R.layout.otp_pop, null);
                                EditText otp_box = view1.findViewById(R.id.otp_box);
                                TextView close = view1.findViewById(R.id.close);
                                builder.setView(view1);
                                builder.setCancelable(false);
                                AlertDialog alertDialog = builder.create();
                                close.setOnClickListener(v->{

                                    if (otp_box.getText().toString().isEmpty()){
                                        otp_box.setError("Enter OTP ");
                                    }
                                    else {
                                        alertDialog.dismiss();

                                    apicall(otp_box.getText().toString().trim());
                                    }


                                });

                                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                                alertDialog.show();
                            }

                            else {
                                constant constant = new constant();
                                constant.showErrorDialog(WithdrawDetails.this, json);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hideDialog();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.hideDialog();
                Toast.makeText(WithdrawDetails.this , "Check your internet connection" , Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parmas = new HashMap<>();
                parmas.put("mobile" , getSharedPreferences(constant.prefs , MODE_PRIVATE).getString("mobile",""));
                parmas.put("type" , "update_bank");

                return parmas;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1,
                1.0f));
        requestQueue.add(postRequest);
    }

    @Override
    protected void onResume() {
        // The order matters. The lock dialog is raised first, Application.activityStarted is
        // paired with activityStopped in onPause, and the details are then refetched on every
        // resume, including the return from LockScreen.
        super.onResume();
        checkLock();
        Application.activityStarted();
        loadDetails();


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the activityStarted call made in onResume, so each visible period is counted
        // once.
        Application.activityStopped();
    }
    //---------------------------------------check lock  method--------------------------------------------
    private void checkLock(){
        if(Application.getIsLocked()){
            SharedPreferences preferences = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);

            // The dialog is skipped only when is_pin_asked is exactly "true" and mpin is empty.
            // For example, is_pin_asked "true" with mpin "1234" still shows it, and a missing
            // is_pin_asked (read as "") shows it whatever mpin holds.
            if (!preferences.getString("is_pin_asked" , "").equals("true") || !preferences.getString("mpin" , "").equals("")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = LayoutInflater.from(this);
                View view1 = inflater.inflate(R.layout.session_msg, null);
                TextView close = view1.findViewById(R.id.close);

                builder.setView(view1);
                // The dialog is not cancelable, so its close view is the only way out, and that
                // path always leads to LockScreen.
                builder.setCancelable(false);
                AlertDialog alertDialog = builder.create();
                close.setOnClickListener(v->{
                    alertDialog.dismiss();
                    Intent intent = new Intent(this, LockScreen.class);
                    // The outcome comes back through the callback registered in onCreate, which
                    // runs checkLock again on RESULT_OK.
                    lockScreenLauncher.launch(intent);
                });

                // A transparent window background lets only the inflated layout's own shape and
                // background show around the dialog.
                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                alertDialog.show();
            }
        }
    }

    /**
     * Posts every form field plus the given OTP to withdraw-details-update. The outcome is a
     * success dialog, an error dialog, the shared constant error dialog when parsing fails, or a
     * toast when the network fails.
     */
    private void apicall(String otp){
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + "withdraw-details-update",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("aas",response);
                        progressDialog.hideDialog();
                        try {
                            JSONObject json = new JSONObject(response);

                            // The success flag chooses the layout, and the two branches read
                            // different keys: "message" on success and "msg" on failure. If the
                            // failure body has no "msg", getString throws and control moves to the
                            // catch block, which shows the whole body through
                            // constant.showErrorDialog.
                            if (json.getBoolean("success")){
                                AlertDialog.Builder builder = new AlertDialog.Builder(WithdrawDetails.this);
                                LayoutInflater inflater = LayoutInflater.from(WithdrawDetails.this);
                                View view1 = inflater.inflate(R.layout.msg_dialog_success, null);
                                TextView close = view1.findViewById(R.id.close);
                                TextView msg = view1.findViewById(R.id.msg);
                                // A successful response must carry "message". Without it the
                                // dialog is never shown and the catch path runs instead.
                                msg.setText(json.getString("message"));

                                builder.setView(view1);
                                builder.setCancelable(false);
                                AlertDialog alertDialog = builder.create();
                                close.setOnClickListener(v->{
                                    alertDialog.dismiss();
                                });

                                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                                alertDialog.show();}

                            else {

                                AlertDialog.Builder builder = new AlertDialog.Builder(WithdrawDetails.this);
                                LayoutInflater inflater = LayoutInflater.from(WithdrawDetails.this);
                                View view1 = inflater.inflate(R.layout.msg_dialog_error, null);
                                TextView close = view1.findViewById(R.id.close);
                                TextView msg = view1.findViewById(R.id.msg);
                                msg.setText(json.getString("msg"));

                                builder.setView(view1);
                                builder.setCancelable(false);
                                AlertDialog alertDialog = builder.create();
                                close.setOnClickListener(v->{
                                    alertDialog.dismiss();
                                });

                                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                                alertDialog.show();

                            }
                        } catch (JSONException e) {
                            // This catch also covers a "success" value that is missing or not a
                            // boolean, since getBoolean throws JSONException in both cases.
                            e.printStackTrace();
                            constant constant = new constant();
                            try {
                                // The body is parsed again to hand it to the shared error dialog.
                                // If the body is not JSON at all, this parse also fails and the
                                // dialog shows the generic message.
                                constant.showErrorDialog(WithdrawDetails.this, new JSONObject(response));
                            } catch (JSONException ex) {
                                constant.showErrorDialog(WithdrawDetails.this, new JSONObject());
                            }
                            progressDialog.hideDialog();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.hideDialog();
                Toast.makeText(WithdrawDetails.this , "Check your internet connection" , Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parmas = new HashMap<>();
                // If no session was stored, the value put here is null.
                parmas.put("session", prefs.getString("session", null));
                // Each value is the field text as typed, with no trimming. The IFSC, name and
                // account fields are the only ones checked for emptiness before the send.
                parmas.put("ifsc", ifsc.getText().toString());
                parmas.put("name", holder_name.getText().toString());
                parmas.put("acno", acno.getText().toString());
                parmas.put("bank", bank.getText().toString());
                parmas.put("branch", branch.getText().toString());
                parmas.put("paytm", paytm.getText().toString());
                parmas.put("phonepe", phonepe.getText().toString());
                parmas.put("gpay", gpay.getText().toString());
                parmas.put("upi", vpa.getText().toString());
                parmas.put("otp", otp);
                // The mode is fixed at "bank" even when only wallet or UPI handles are filled in.
                parmas.put("mode", "bank");


                return parmas;
            }
        };
        // The arguments are an initial timeout of 0 ms, one retry and a backoff multiplier of 1.0.
        // The same policy is set on every request in this class.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1,
                1.0f));
        requestQueue.add(postRequest);
    }





    /**
     * Fetches the saved payout details with only the session. It writes each value into its edit
     * field and, for most of them, also into the matching summary label.
     */
    private void loadDetails(){
        // A resume while the last fetch is pending replaces the field, so its dialog is hidden first.
        if (progressDialog != null) progressDialog.hideDialog();
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + "withdraw-details-get",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.hideDialog();
                        try {
                            JSONObject json = new JSONObject(response);
                            // When the body has no "data" object, nothing is updated and no
                            // message appears. The spinner has already been hidden above.
                            if (json.has("data")){
                                JSONObject data = json.getJSONObject("data");
                                // Fields are filled in this order, and a missing key throws at
                                // that point. For example, a "data" object without "branch" leaves
                                // account, name, IFSC and bank set, but the wallets, UPI and every
                                // summary label keep their old text, and the error dialog appears.
                                acno.setText(data.getString("acno"));
                                holder_name.setText(data.getString("name"));
                                ifsc.setText(data.getString("ifsc"));

                                bank.setText(data.getString("bank"));
                                branch.setText(data.getString("branch"));

                                gpay.setText(data.getString("gpay"));
                                phonepe.setText(data.getString("phonepe"));
                                paytm.setText(data.getString("paytm"));
                                vpa.setText(data.getString("upi"));

                                // Only an exact empty string counts as not updated, and any other
                                // value is shown as it is. Branch has an edit field but no summary
                                // label, so it appears only in the form.
                                if (data.getString("paytm").equals("")){
                                    paytm_text.setText("NOT UPDATED");
                                }
                                else {
                                    paytm_text.setText( data.getString("paytm"));
                                }


                                if (data.getString("name").equals("")){
                                    holder_name_text.setText("NOT UPDATED");
                                }
                                else {
                                    holder_name_text.setText(data.getString("name"));
                                }

                                if (data.getString("gpay").equals("")){
                                    gpay_text.setText("NOT UPDATED");
                                }
                                else {
                                    gpay_text.setText(data.getString("gpay"));
                                }
                                if (data.getString("phonepe").equals("")){
                                    phonepe_text.setText("NOT UPDATED");
                                }
                                else {
                                    phonepe_text.setText(data.getString("phonepe"));
                                }
                                if (data.getString("upi").equals("")){
                                    upi_text.setText("NOT UPDATED");
                                }
                                else {
                                    upi_text.setText( data.getString("upi"));
                                }
                                if (data.getString("acno").equals("")){
                                    acno_text.setText("NOT UPDATED");
                                }
                                else {
                                    acno_text.setText( data.getString("acno"));
                                }
                                if (data.getString("ifsc").equals("")){
                                    ifsc_text.setText( "NOT UPDATED");
                                }
                                else {
                                    ifsc_text.setText(data.getString("ifsc"));
                                }
                                if (data.getString("bank").equals("")){
                                    bank_name_text.setText("NOT UPDATED");
                                }
                                else {
                                    bank_name_text.setText( data.getString("bank"));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            constant constant = new constant();
                            try {
                                // Same fallback as in apicall. The server body is shown through
                                // the shared error dialog, and a body that is not JSON gets the
                                // generic message.
                                constant.showErrorDialog(WithdrawDetails.this, new JSONObject(response));
                            } catch (JSONException ex) {
                                constant.showErrorDialog(WithdrawDetails.this, new JSONObject());
                            }
                            progressDialog.hideDialog();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.hideDialog();
                Toast.makeText(WithdrawDetails.this , "Check your internet connection" , Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parmas = new HashMap<>();
                // The session is the only parameter, and the server is expected to know the user
                // from it alone.
                parmas.put("session", prefs.getString("session", null));
                return parmas;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1,
                1.0f));
        requestQueue.add(postRequest);
    }


    /**
     * Binds every view used by this class and wires the bottom navigation. It runs before prefs is
     * opened, so no listener wired here may depend on prefs being set at bind time.
     */
    private void initViews(){
        back=findViewById(R.id.back);
        acno=findViewById(R.id.acno);
        holder_name=findViewById(R.id.email);
        ifsc=findViewById(R.id.mobile);
        submit=findViewById(R.id.submit);
        form=findViewById(R.id.form);
        details_text=findViewById(R.id.details_text);
        change=findViewById(R.id.change);
        holder_name_text=findViewById(R.id.holder_name_text);
         paytm_text=findViewById(R.id.paytm_text);
         gpay_text=findViewById(R.id.gpay_text);
         phonepe_text=findViewById(R.id.phonepe_text);
         upi_text=findViewById(R.id.upi_text);
         bank_name_text=findViewById(R.id.bank_name_text);
         ifsc_text=findViewById(R.id.ifsc_text);
         acno_text=findViewById(R.id.acno_text);
         my_bids=findViewById(R.id.my_bids);
         bank=findViewById(R.id.bank);
         funds=findViewById(R.id.funds);
         support=findViewById(R.id.support);
         passbook=findViewById(R.id.passbook);
         paytm=findViewById(R.id.paytm);
         gpay=findViewById(R.id.gpay);
         phonepe=findViewById(R.id.phonepe);
         vpa=findViewById(R.id.vpa);
         home=findViewById(R.id.home);
         branch=findViewById(R.id.branch);
         account_change_request=findViewById(R.id.account_change_request);




        // MainActivity is started and this screen is finished, so Back from the home screen does
        // not return here. Passbook and my_bids below follow the same pattern.
        home.setOnClickListener(view -> {
            Intent intent=new Intent(getApplicationContext(),MainActivity.class);
            startActivity(intent);
            finish();
        });
        passbook.setOnClickListener(view -> {
            Intent intent=new Intent(getApplicationContext(),com.evveza.androidmatkaa.passbook.class);
            startActivity(intent);
            finish();
        });
        my_bids.setOnClickListener(view -> {
            Intent intent=new Intent(getApplicationContext(),com.evveza.androidmatkaa.my_bids.class);
            startActivity(intent);
            finish();
        });
        // No new screen is started, so this simply returns to whatever activity opened this one.
        funds.setOnClickListener(view -> {
            finish();
        });
        support.setOnClickListener(view -> {
            // The support link comes from constant.getWhatsapp and is opened with ACTION_VIEW.
            // This screen is not finished, so Back returns to it.
            String url = constant.getWhatsapp(getApplicationContext());
            Uri uri = Uri.parse(url);
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(sendIntent);
        });

    }
}
