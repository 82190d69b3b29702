/*
 * Shows payout rates fetched from the server and offers a bottom bar linking to other screens.
 * onCreate binds the views, registers the lock-screen launcher, then posts the stored session to
 * the rate endpoint; the response fills a fixed set of text views from top-level, "star" and
 * "delhi" JSON groups. onResume asks Application whether the app is locked and, if so, shows a
 * non-cancelable notice whose close button opens LockScreen. A successful LockScreen result
 * re-runs the same lock check, so the notice keeps coming back while Application still reports a
 * lock.
 */
package com.evveza.androidmatkaa;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
 * Each latonormal field is filled by initView and written only by the rate response handler; they
 * must be bound before apicall runs, which onCreate guarantees by calling initView first.
 */
public class rate extends AppCompatActivity {
    LinearLayout home;
    protected latonormal text;
    protected latonormal single;
    protected latonormal doublegame;
    protected latonormal singlepatti;
    protected latonormal doublepatti;
    protected latonormal tripepatti;
    protected latonormal halfsangam;
    protected latonormal fullsangam;
    protected latonormal sp;
    protected latonormal dp;
    protected latonormal tp;
    protected latonormal cp;
    protected latonormal fp;
    protected latonormal single_star;
    protected latonormal singlepatti_star;
    protected latonormal doublepatti_star;
    protected latonormal tripepatti_star;
    protected latonormal single_delhi;
   protected latonormal doublegame_delhi;
   String url;
   LinearLayout my_bids,funds,passbook,support;
   ViewDialog progressDialog;
    ActivityResultLauncher<Intent> lockScreenLauncher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_rate);
        initView();
        // The launcher is registered in onCreate because the Activity Result API requires
        // registration before the activity is started; registering later, such as inside the click
        // listener, would throw.
        lockScreenLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        checkLock();
                    }
                }
        );
        url = constant.prefix + getString(R.string.rate);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        apicall();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with activityStarted in onResume, so Application hears of every pause and resume
        // of this screen.
        Application.activityStopped();
    }
    @Override
    protected void onResume(){
        Application.activityStarted();
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so a locked app shows the
        // notice as soon as this screen appears.
        checkLock();
    }
    private void checkLock(){
        if(Application.getIsLocked()) {
            SharedPreferences sharedPreferences = getSharedPreferences(constant.prefs, MODE_PRIVATE);
            // The notice appears when the stored is_pin_asked flag is anything other than "true",
            // or when an mpin is stored; for example is_pin_asked "true" with no mpin shows
            // nothing, while is_pin_asked "true" with a stored mpin shows the notice.
            if (!sharedPreferences.getString("is_pin_asked", "").equals("true") || !sharedPreferences.getString("mpin", "").equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.session_msg, null);
                TextView close = dialogView.findViewById(R.id.close);
                builder.setView(dialogView);
                // The notice cannot be dismissed with back or an outside tap, so the close button,
                // which opens LockScreen, is the only way out.
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                close.setOnClickListener(v -> {
                    alert.dismiss();
                    Intent intent =  new Intent(this, LockScreen.class);
                    lockScreenLauncher.launch(intent);
                });
                // The window only exists after create(), so the transparent background is set
                // between create() and show() to let the inflated layout supply its own shape.
                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alert.show();
            }
        }
    }
    private void apicall(){
        // A new progress dialog is made on each call; both the success and the error listener hide
        // it, so it never outlives the request.
        progressDialog = new ViewDialog(rate.this);
        progressDialog.showDialog();
        RequestQueue queue = Application.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix + "rate",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse ( String response){
                        Log.e("response",response);
                        progressDialog.hideDialog();
                        try {
                            // Each getString or getJSONObject throws JSONException on a missing
                            // key, and the views are set in order, so a reply lacking for example
                            // "star" still updates every top-level rate before falling to the
                            // error dialog.
                            JSONObject jsonObject = new JSONObject(response);
                            single.setText("Single "+jsonObject.getString("single"));
                            doublegame.setText("Jodi  "+jsonObject.getString("jodi"));
                            singlepatti.setText("Single Panna  "+jsonObject.getString("singlepatti"));
                            doublepatti.setText("Double Panna  "+jsonObject.getString("doublepatti"));
                            tripepatti.setText("Triple Panna  "+jsonObject.getString("triplepatti"));
                            halfsangam.setText("Half Sangam  "+jsonObject.getString("halfsangam"));
                            fullsangam.setText("Full Sangam  "+jsonObject.getString("fullsangam"));
                            sp.setText("SP - "+jsonObject.getString("sp"));
                            dp.setText("DP - "+jsonObject.getString("dp"));
                            tp.setText("TP - "+jsonObject.getString("tp"));
                            cp.setText("CP - "+jsonObject.getString("cp"));
                            fp.setText("FP - "+jsonObject.getString("fp"));
                            // The star and delhi groups are nested objects; their keys reuse the
                            // top-level names, such as single, but fill separate views.
                            JSONObject starRates = jsonObject.getJSONObject("star");
                            single_star.setText("Single  "+starRates.getString("single"));
                            singlepatti_star.setText("Single Panna  "+starRates.getString("singlepatti"));
                            doublepatti_star.setText("Double Panna  "+starRates.getString("doublepatti"));
                            tripepatti_star.setText("Triple Panna  "+starRates.getString("triplepatti"));
                            JSONObject delhiRates = jsonObject.getJSONObject("delhi");
                            single_delhi.setText("Single  "+delhiRates.getString("single"));
                            doublegame_delhi.setText("Jodi  "+delhiRates.getString("jodi"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hideDialog();
                            constant constant = new constant();
                            // The body is parsed again so the server's error object reaches
                            // showErrorDialog. A body that is not JSON shows an unknown error.
                            try {
                                constant.showErrorDialog(rate.this,new JSONObject(response));
                            } catch (JSONException ex) {
                                constant.showErrorDialog(rate.this,new JSONObject());
                            }

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.hideDialog();
                // Any Volley failure, including a server error status or a timeout, ends here and
                // is reported as a connection problem rather than the server's message.
                Toast.makeText(rate.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // The session saved in the shared preferences file is read when Volley builds the
                // request body, not when apicall is called.
                SharedPreferences sh = getSharedPreferences(constant.prefs, MODE_PRIVATE);
                Map<String, String> params = new HashMap<String, String>();
                params.put("session", sh.getString("session",null));
                return params;
            }
        };
        // DefaultRetryPolicy takes an initial timeout in milliseconds, a retry count and a backoff
        // multiplier, so this request uses a timeout of 0, is sent again at most once, and keeps
        // the same timeout for that retry.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        queue.add(postRequest);
    }
    private void initView() {
        text = findViewById(R.id.text);
        single = findViewById(R.id.single);
        doublegame= findViewById(R.id.doublegame);
        singlepatti= findViewById(R.id.singlepatti);
        doublepatti= findViewById(R.id.doublepatti);
        tripepatti= findViewById(R.id.tripepatti);
        halfsangam= findViewById(R.id.halfsangam);
        fullsangam= findViewById(R.id.fullsangam);
        sp= findViewById(R.id.sp);
        dp= findViewById(R.id.dp);
        tp= findViewById(R.id.tp);
        cp= findViewById(R.id.cp);
        fp= findViewById(R.id.fp);
        single_star= findViewById(R.id.single_star);
        singlepatti_star= findViewById(R.id.singlepatti_star);
        doublepatti_star= findViewById(R.id.doublepatti_star);
        tripepatti_star= findViewById(R.id.tripepatti_star);
        single_delhi= findViewById(R.id.single_delhi);
        doublegame_delhi= findViewById(R.id.doublegame_delhi);
        my_bids = findViewById(R.id.my_bids);
        funds = findViewById(R.id.funds);
        support = findViewById(R.id.support);
        passbook = findViewById(R.id.passbook);
        home = findViewById(R.id.home);
        // Each bottom-bar button except support starts its screen and then finishes this one, so
        // back from the new screen does not return here.
        home.setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        });
        passbook.setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), com.evveza.androidmatkaa.passbook.class));
            finish();
        });
        my_bids.setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), com.evveza.androidmatkaa.my_bids.class));
            finish();
        });
        funds.setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), com.evveza.androidmatkaa.funds.class));
            finish();
        });
        support.setOnClickListener(view -> {
            // Support opens whatever link constant.getWhatsapp returns with ACTION_VIEW and keeps
            // this screen open beneath it.
            String url = constant.getWhatsapp(getApplicationContext());
            Uri uri = Uri.parse(url);
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(sendIntent);
        });
    }
}
