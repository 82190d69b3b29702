/*
 * Screen that lists wallet transactions page by page. Each onResume calls apicall, which posts the
 * session and CURRENT_PAGE and builds parallel lists of date, amount, type, remark and wallet
 * before and after values, plus one PassbookExpModel per row. It then installs a new
 * adapter_passbook in a single-column RecyclerView. The PaginationView drives paging: picking a
 * page stores it in CURRENT_PAGE and refetches, and each reply writes the page count and current
 * page back to the view. onResume also runs the lock check that can send the user to LockScreen,
 * and a rotate button switches the requested orientation.
 */
package com.evveza.androidmatkaa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class passbook extends AppCompatActivity {

    PaginationView paginationView;
    /**
     * Zero until the pagination view reports a page, so the first request sends current_page 0;
     * the value is read when Volley builds the request body.
     */
    int CURRENT_PAGE;

    ViewDialog progressDialog;

    RecyclerView recycler;
    ActivityResultLauncher<Intent> lockScreenLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passbook);

        // Registered in onCreate as AndroidX requires, before onResume can call checkLock.
        lockScreenLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                // The user successfully passed the lock screen.
                checkLock();

            }
        });

        paginationView = findViewById(R.id.pagination_view);
        // Each page change triggers a full refetch; the list is rebuilt from the reply, not
        // appended to.
        paginationView.setOnPageChangeListener(newPage -> {
            CURRENT_PAGE = newPage;
            apicall();
        });

        findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "rotate" the overall orientation
                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                switch (display.getOrientation()) {
                    case Surface.ROTATION_90: {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    }
                    case Surface.ROTATION_180:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        break;
                    default:
                        break;
                }
            }
        });

        recycler = findViewById(R.id.recycler);
        findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOrientation();
            }
        });

        findViewById(R.id.back).setOnClickListener(view -> onBackPressed());

    }

    /**
     * Tracks the orientation last requested by toggleOrientation, starting from false, not the
     * actual screen orientation.
     */
    private boolean isLandscape = false;
    /**
     * Alternates requests: the first tap asks for landscape, the second for portrait, and so on.
     */
    private void toggleOrientation() {
        if (isLandscape) {
            // Switch to portrait mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // Switch to landscape mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        isLandscape = !isLandscape; // Toggle the flag
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.activityStarted();
        checkLock();
        // The fetch runs on every resume, so returning from LockScreen or another screen reloads
        // the current page.
        apicall();
    }

    private void checkLock(){
        if (Application.getIsLocked()){
            SharedPreferences pref = getSharedPreferences(constant.prefs, MODE_PRIVATE);
            String is_pin_asked = pref.getString("is_pin_asked", "");
            String mpin = pref.getString("mpin", "");
            // The session dialog is suppressed only when is_pin_asked equals "true" and mpin is
            // empty.
            if (!is_pin_asked.equals("true") || !mpin.equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(passbook.this);
                LayoutInflater inflater = LayoutInflater.from(passbook.this);
                View dialogView = inflater.inflate(R.layout.session_msg, null);
                TextView close = dialogView.findViewById(R.id.close);
                builder.setView(dialogView);
                builder.setCancelable(false);
                final AlertDialog alert = builder.create();
                close.setOnClickListener(view -> {
                    alert.dismiss();
                    Intent i = new Intent(passbook.this, LockScreen.class);
                    lockScreenLauncher.launch(i);
                });
                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alert.show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with activityStarted in onResume.
        Application.activityStopped();
    }

    private void apicall() {
        // A resume while the last fetch is pending replaces the field, so its dialog is hidden first.
        if (progressDialog != null) progressDialog.hideDialog();
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());

        StringRequest postRequest = new StringRequest(Request.Method.POST,
                constant.prefix + "passbook",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The dialog is hidden before any parsing, so it closes whether or not the
                        // body is valid.
                        progressDialog.hideDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The six lists are filled in step, one entry per row, so index i in
                            // each one refers to the same transaction when adapter_passbook reads
                            // them.
                            ArrayList<String> date = new ArrayList<>();
                            ArrayList<String> amount = new ArrayList<>();
                            ArrayList<String> type = new ArrayList<>();
                            ArrayList<String> remark = new ArrayList<>();
                            ArrayList<String> before_deduction = new ArrayList<>();
                            ArrayList<String> after_deduction = new ArrayList<>();
                            ArrayList<PassbookExpModel> passbookExpModelArrayList = new ArrayList<>();

                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            // Any row missing one of the six keys throws and aborts the whole
                            // page: the adapter is not replaced and the error dialog opens.
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject object = jsonArray.getJSONObject(i);
                                date.add(object.getString("date"));
                                amount.add(object.getString("amount"));
                                type.add(object.getString("type"));
                                remark.add(object.getString("remark"));
                                before_deduction.add(object.getString("before_wallet"));
                                after_deduction.add(object.getString("after_wallet"));

                                PassbookExpModel passbookExpModel;
                                // "exp" is optional. Rows with it get a model built from its eight
                                // fields, and rows without it get PassbookExpModel(false), so
                                // passbookExpModelArrayList stays the same length as the other
                                // lists.
                                if (object.has("exp")){
                                    JSONObject expObject = object.getJSONObject("exp");
                                    passbookExpModel = new PassbookExpModel(true);
                                    passbookExpModel.setType(expObject.getString("type"));
                                    passbookExpModel.setGame(expObject.getString("game"));
                                    passbookExpModel.setMarket(expObject.getString("market"));
                                    passbookExpModel.setPlayed_for(expObject.getString("played_for"));
                                    passbookExpModel.setWin_ratio(expObject.getString("win_ratio"));
                                    passbookExpModel.setBid_amount(expObject.getString("bid_amount"));
                                    passbookExpModel.setStatus(expObject.getString("status"));
                                    passbookExpModel.setEx_number(expObject.getString("number"));
                                }else {
                                    passbookExpModel = new PassbookExpModel(false);
                                }
                                passbookExpModelArrayList.add(passbookExpModel);
                            }

                            adapter_passbook rc = new adapter_passbook(passbook.this, date, amount, type,remark,before_deduction,after_deduction,passbookExpModelArrayList);
                            // A span count of 1 makes the grid a single-column list; the layout
                            // manager and adapter are replaced on each reply.
                            recycler.setLayoutManager(new GridLayoutManager(passbook.this, 1));
                            recycler.setAdapter(rc);

                            // Pagination is updated only when total_pages is present, and then
                            // current_page must be present too, or getInt throws after the adapter
                            // is already set. For example, total_pages 3 and current_page 2 show
                            // three pages with the second selected.
                            if (jsonObject.has("total_pages")) {
                                paginationView.setPagination(jsonObject.getInt("total_pages"));
                                paginationView.setCurrentPage(jsonObject.getInt("current_page"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hideDialog();
                            // This local named constant shadows the class name inside the catch
                            // block, so both showErrorDialog calls use the instance.
                            constant constant = new constant();

                            try {
                                // The body is parsed again here. If it was not JSON at all, this
                                // parse throws and the dialog shows the generic message.
                                constant.showErrorDialog(passbook.this, new JSONObject(response));
                            } catch (JSONException ex) {
                                constant.showErrorDialog(passbook.this, new JSONObject());
                            }
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        progressDialog.hideDialog();
                        // Every Volley error, including a non-2xx server status, gets this same
                        // connectivity message.
                        Toast.makeText(passbook.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("session", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("session", null));
                // Sent as a string, so page 2 is posted as "2".
                params.put("current_page", CURRENT_PAGE + "");

                return params;
            }
        };
        int socketTimeout = 0;
        // A 0 ms initial timeout, one retry and a backoff multiplier of 1.0, so the retry gets the
        // same timeout as the first try.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        postRequest.setRetryPolicy(policy);
        requestQueue.add(postRequest);
    }
}
