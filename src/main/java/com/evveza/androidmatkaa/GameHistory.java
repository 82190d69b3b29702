/*
 * Shows a paged list of the user's bids fetched from the "games" endpoint. Each request sends the
 * session key, an optional type from the launching intent, the current page and the filter
 * choices. Each response rebuilds the bid list and pagination. A response carrying "markets" also
 * builds the CheckboxAdapter of market names and switches FRESH_DATA to "0". The filter dialog
 * edits five status flags and the market checkboxes; it commits them and refetches from page 0 on
 * "set", or restores the saved state on cancel or close. Page changes refetch, and on resume a
 * locked app shows a session dialog leading to LockScreen.
 */
package com.evveza.androidmatkaa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameHistory extends AppCompatActivity implements CheckboxAdapter.OnItemCheckedChangeListener {
    private  CheckboxAdapter adapter;
    protected RecyclerView recyclerview;
    PaginationView paginationView;
    RelativeLayout filters;
    /**
     * Filled from the "type" extra in onCreate. A value of "main" shows the market-type block in
     * the filter dialog, and any non-empty value is sent as "type".
     */
    String type = "";
    String filter = "";
    /**
     * Starts at 0 as an int field. The pagination listener sets it to the chosen page, and
     * committing a filter resets it to 0.
     */
    int CURRENT_PAGE;
    String url;
    /**
     * Committed filter state, sent as "1" or "0" on each request. The dialog shows these values on
     * opening and restores them on cancel or close.
     */
    private boolean initialOpenChecked,initialCloseChecked,initialWinChecked,initialLossChecked,initialPendingChecked;
    /**
     * Snapshot of the market checkboxes, used to restore the adapter when the dialog is dismissed
     * without "set".
     */
    private List<DialogMarketModel> initialGamesList;
    ActivityResultLauncher<Intent> lockScreenLauncher;
    /**
     * Sent as "1" until a response carrying "markets" arrives; after that, every request sends
     * "0".
     */
    String FRESH_DATA = "1";
    ViewDialog progressDialog;
    private List<DialogMarketModel> itemList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_history);
        initView();
        type = getIntent().getStringExtra("type");
        // A "filter" extra equal to "win" pre-ticks the win flag, so the first request already
        // sends win=1. No other extra value is acted on.
        if(getIntent().hasExtra("filter")){
            if(getIntent().getStringExtra("filter").equals("win")){
                initialWinChecked=true;
            }
        }
        // Registered in onCreate, since activity result launchers must be registered before the
        // activity starts. A RESULT_OK return runs the lock check again.
        lockScreenLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        checkLock();
                    }
                });
        url = constant.prefix + "games";
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        filters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilter();
            }
        });
        // The first fetch runs with page 0 and no adapter, so selected_games is sent as "".
        apicall();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause and onResume report to Application, which drives getIsLocked, and each resume
        // rechecks the lock.
        Application.activityStopped(); //inform the app that this activity's stopped
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.activityStarted();
        checkLock();
    }

    private void checkLock() {
        // When locked, nothing is shown if is_pin_asked is "true" and mpin is empty. Otherwise a
        // non-cancelable dialog appears whose close button opens LockScreen and finishes this
        // activity.
        if (Application.getIsLocked()) {
            SharedPreferences prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);
            if (prefs.getString("is_pin_asked", "").equals("true") && prefs.getString("mpin", "").equals("")) {
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(GameHistory.this);
                View dialogView = LayoutInflater.from(GameHistory.this).inflate(R.layout.session_msg, null);
                TextView close = dialogView.findViewById(R.id.close);
                builder.setView(dialogView);
                builder.setCancelable(false);
                AlertDialog alertDialog = builder.create();
                close.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        Intent intent = new Intent(GameHistory.this, LockScreen.class);
                        lockScreenLauncher.launch(intent);
                        finish();
                    }
                });
                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alertDialog.show();
            }
        }
    }

    /**
     * Does nothing until adapter exists. It is only created after a response that carries
     * "markets".
     */
    public void showFilter() {
        if (adapter == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(GameHistory.this);

        View dialogView = LayoutInflater.from(GameHistory.this).inflate(R.layout.filter_dialog, null);
        CheckBox open = dialogView.findViewById(R.id.open);
        CheckBox close = dialogView.findViewById(R.id.close);
        CheckBox win = dialogView.findViewById(R.id.win);
        CheckBox loss = dialogView.findViewById(R.id.loss);
        CheckBox pending = dialogView.findViewById(R.id.pending);
        RecyclerView gameList = dialogView.findViewById(R.id.games_list);
        TextView set = dialogView.findViewById(R.id.set);
        TextView marketTypeText = dialogView.findViewById(R.id.type_text);
        LinearLayout marketTypeBlock = dialogView.findViewById(R.id.type_block);
        // The market-type block is only shown for type "main"; every other type hides it.
        if(type.equals("main")){
            marketTypeBlock.setVisibility(View.VISIBLE);
            marketTypeText.setVisibility(View.VISIBLE);
        }else{
            marketTypeBlock.setVisibility(View.GONE);
            marketTypeText.setVisibility(View.GONE);
        }
// Restore checkboxes from the saved filter state
        open.setChecked(initialOpenChecked);
        close.setChecked(initialCloseChecked);
        win.setChecked(initialWinChecked);
        loss.setChecked(initialLossChecked);
        pending.setChecked(initialPendingChecked);

// Initialize current state flags
        initialOpenChecked=open.isChecked();
        initialCloseChecked=close.isChecked();
        initialWinChecked=win.isChecked();
        initialLossChecked=loss.isChecked();
        initialPendingChecked=pending.isChecked();

        // Initialize initial state of gamesList
        initialGamesList = new ArrayList<>();
        // Copying each entry into a new DialogMarketModel keeps the checked values as they were on
        // opening, even if the adapter's own entries change while the dialog is open.
        for (DialogMarketModel game : adapter.getGamesList()) {
            initialGamesList.add(new DialogMarketModel(game.getName(), game.isChecked()));
        }
        gameList.setLayoutManager(new GridLayoutManager(this,1));

        // The dialog shows the activity's own adapter, so getSelectedGameNames reads the same list
        // the dialog displays.
        gameList.setAdapter(adapter);


        builder.setView(dialogView);
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        // The dialog is cancelable, so back or an outside tap ends up here and restores the same
        // state as the close button.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                open.setChecked(initialOpenChecked);
                close.setChecked(initialCloseChecked);
                win.setChecked(initialWinChecked);
                loss.setChecked(initialLossChecked);
                pending.setChecked(initialPendingChecked);

                // Replaces the adapter's list with the copied snapshot, then redraws so the
                // checkboxes show the earlier choices.
                adapter.setGamesList(initialGamesList);
                adapter.notifyDataSetChanged();

                alertDialog.dismiss();
            }
        });
        TextView close_dlg = dialogView.findViewById(R.id.close_dlg);
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initialOpenChecked=open.isChecked();
                initialCloseChecked=close.isChecked();
                initialWinChecked=win.isChecked();
                initialLossChecked=loss.isChecked();
                initialPendingChecked=pending.isChecked();
                // Committing keeps the adapter's current list as the new snapshot. It resets to
                // page 0 before refetching, so the new filter starts on the first page.
                initialGamesList=adapter.getGamesList();
                alertDialog.dismiss();
                CURRENT_PAGE=0;
                apicall();
            }
        });
        close_dlg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open.setChecked(initialOpenChecked);
                close.setChecked(initialCloseChecked);
                win.setChecked(initialWinChecked);
                loss.setChecked(initialLossChecked);
                pending.setChecked(initialPendingChecked);
                adapter.setGamesList(initialGamesList);
                adapter.notifyDataSetChanged();
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();
    }

    /**
     * Left empty: selections are read from the adapter's list when a request is built, not tracked
     * per change.
     */
    @Override
    public void onItemCheckedChange(int position, boolean isChecked) {

    }

    private void apicall() {
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("res", response);
                        progressDialog.hideDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Eight parallel lists, where index i holds the fields of the i-th
                            // bid. The game name is upper-cased with underscores turned into
                            // spaces, for example "ab_cd" becomes "AB CD".
                            ArrayList<String> date = new ArrayList<>(), bazar = new ArrayList<>(), amount = new ArrayList<>(), bet = new ArrayList<>(), time = new ArrayList<>(), bid_id = new ArrayList<>(), game = new ArrayList<>(), bid_status = new ArrayList<>();

                            // Without "bids" the lists stay empty and the screen shows no rows. If
                            // any bid lacks one of these fields, getString throws and the catch
                            // block handles the response.
                            if (jsonObject.has("bids")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("bids");
                                for (int i = 0; jsonArray.length() > i; i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    date.add(jsonObject1.getString("date"));
                                    amount.add(jsonObject1.getString("amount"));
                                    time.add(jsonObject1.getString("time"));
                                    bid_id.add(jsonObject1.getString("bid_id"));
                                    game.add(jsonObject1.getString("game").toUpperCase().replace("_"," "));
                                    bid_status.add(jsonObject1.getString("bid_status"));
                                    bazar.add(jsonObject1.getString("market"));
                                    bet.add(jsonObject1.getString("number"));
                                }
                            }

                            // Rebuilds the market adapter with every entry unchecked, so any
                            // earlier market selection is replaced by the new list.
                            if (jsonObject.has("markets")) {
                                itemList = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.getJSONArray("markets");
                                for (int i = 0; jsonArray.length() > i; i++) {
                                    DialogMarketModel game1= new DialogMarketModel(jsonArray.getString(i),false);
                                    itemList.add(game1);
                                }
                                adapter=new CheckboxAdapter(itemList,GameHistory.this);
                                FRESH_DATA="0";
                            }

                            // A new adapter is set on every response, so rows from the previous
                            // page are replaced rather than appended.
                            adapterplayed rc = new adapterplayed(GameHistory.this, date, bazar, amount, bet, time, bid_id, game, bid_status);
                            recyclerview.setLayoutManager(new GridLayoutManager(GameHistory.this, 1));
                            recyclerview.setAdapter(rc);
                            // Pagination only updates when "total_pages" is present.
                            // "current_page" must then exist too, or getInt throws into the catch
                            // block.
                            if (jsonObject.has("total_pages")) {
                                paginationView.setPagination(jsonObject.getInt("total_pages"));
                                paginationView.setCurrentPage(jsonObject.getInt("current_page"));
                            }

                        } catch (JSONException e) {
                            // Clears rows left from the previous page before the server's error
                            // dialog is shown. A body that is not JSON at all shows the unknown
                            // error instead.
                            ArrayList<String> date = new ArrayList<>(), bazar = new ArrayList<>(), amount = new ArrayList<>(), bet = new ArrayList<>(), time = new ArrayList<>(), bid_id = new ArrayList<>(), game = new ArrayList<>(), bid_status = new ArrayList<>();
                            adapterplayed rc = new adapterplayed(GameHistory.this, date, bazar, amount, bet, time, bid_id, game, bid_status);
                            recyclerview.setLayoutManager(new GridLayoutManager(GameHistory.this, 1));
                            recyclerview.setAdapter(rc);

                            constant dialogHelper = new constant();
                            try {
                                dialogHelper.showErrorDialog(GameHistory.this, new JSONObject(response));
                            } catch (JSONException ex) {
                                dialogHelper.showErrorDialog(GameHistory.this, new JSONObject());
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
                        Toast.makeText(GameHistory.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                //Creating our Parameters
                Map<String, String> params = new HashMap<>();
                SharedPreferences spServer = getSharedPreferences(constant.prefs, MODE_PRIVATE);
                String sessionKey = spServer.getString("session", null);
                // The session key comes from the shared prefs file and is null if none has been
                // saved.
                params.put("session", sessionKey);
                if (!type.equals("")) {
                    params.put("type", type);
                }
                // The page is sent as a decimal string, for example page 2 becomes "2".
                params.put("page", CURRENT_PAGE + "");
                params.put("FRESH_DATA", FRESH_DATA);
                params.put("open",initialOpenChecked?"1":"0");
                params.put("close",initialCloseChecked?"1":"0");
                params.put("win",initialWinChecked?"1":"0");
                params.put("loss",initialLossChecked?"1":"0");
                params.put("pending",initialPendingChecked?"1":"0");
                // Get selected game names as a comma-separated string
                String selectedGameNames = getSelectedGameNames();
                params.put("selected_games", selectedGameNames);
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

    /**
     * Joins the names of the checked markets with commas and no trailing comma. With A, B and C
     * where A and C are checked, the result is "A,C". With nothing checked, or before any adapter
     * exists, it returns "".
     */
    private String getSelectedGameNames() {
        if (adapter == null) return ""; // Handle the case where adapter is not yet initialized

        StringBuilder selectedGameNames = new StringBuilder();
        List<DialogMarketModel> games = adapter.getGamesList();
        for (DialogMarketModel game : games) {
            if (game.isChecked()) {
                if (selectedGameNames.length() > 0) {
                    selectedGameNames.append(",");
                }
                selectedGameNames.append(game.getName());
            }
        }
        return selectedGameNames.toString();
    }


    private void initView() {
        recyclerview = findViewById(R.id.recyclerview);
        paginationView = findViewById(R.id.pagination_view);
        filters = findViewById(R.id.filters);
        // Picking a page stores it and refetches with the committed filters, so the filter state
        // carries across pages.
        paginationView.setOnPageChangeListener(page -> {
            // Handle page change
            CURRENT_PAGE = page;
            apicall();
        });
    }

}
