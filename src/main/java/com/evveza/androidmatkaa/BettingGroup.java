/*
 * Runs a betting screen that lists the numbers passed in the "list" extra, grouped under ten
 * header buttons. clickHead shows only the numbers whose ank matches the tapped header and hands
 * them to a fresh adapterbetting_header that shares the bets map. removeGame pulls that adapter's
 * map back and recomputes the total. Submit checks the total and each amount against limits kept
 * in preferences, checks the balance, and builds three matching comma-joined strings. A
 * confirmation dialog then sends them through Functions.placeBet, and a lock-screen check runs on
 * every resume.
 */
package com.evveza.androidmatkaa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BettingGroup extends AppCompatActivity implements GameRemovable {
    /**
     * Full candidate list, replaced in onCreate by the "list" extra; clickHead filters it by ank
     * rather than changing it.
     */
    ArrayList<String> number = new ArrayList<>();
    /**
     * Maps each number to its amount as a decimal string. The same map is given to every adapter
     * clickHead creates, and removeGame replaces it with the adapter's own map.
     */
    HashMap<String, String> bets = new HashMap<>();
    /**
     * Stays empty unless the intent carries "timing"; it is forwarded to placeBet, and its
     * presence alone hides the session spinner.
     */
    String timing = "";
    protected RecyclerView recyclerview;
    protected latobold submit;
    protected TextView totalamount;
    String game;
    String market;
    /**
     * Sum of all values in bets, rebuilt only in removeGame; submit does nothing while it is 0.
     */
    int total = 0;
    adapterbetting_header adapterbetting;
    ViewDialog progressDialog;
    TextView title;
    private Spinner type;
    LinearLayout bottom_bar, full_type;
    SharedPreferences prefs;
    TextView headButton0, headButton1, headButton2, headButton3, headButton4, headButton5, headButton6, headButton7, headButton8, headButton9;
    protected ScrollView scrollView;
    /**
     * fillnumber, fillamount and fillmarket are parallel: index i in each describes the same bet,
     * so they must always be filled and cleared together.
     */
    ArrayList<String> fillnumber = new ArrayList<String>();
    ArrayList<String> fillamount = new ArrayList<String>();
    ArrayList<String> fillmarket = new ArrayList<String>();
    /**
     * numb, amou and types hold the comma-joined forms of the three fill lists and are what
     * apicall sends.
     */
    String types, numb, amou, url;
    ArrayList<String> list;
    /**
     * 0 means OPEN and 1 means CLOSE; it is applied to every bet in a submission except jodi.
     */
    int selectedType = 0;
    /**
     * "1" adds OPEN to the spinner; any other value leaves CLOSE as the only choice.
     */
    String open_av = "0";
    String session = "";

    // Registered before the activity is started, as required for activity result launchers
    private final ActivityResultLauncher<Intent> launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // After the lock screen returns OK, the lock is checked again, so the screen
                // reopens if the app still reports itself locked.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    checkLock();
                }
            }
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_betting_group);

        // Must run before anything below, which reads the view fields it assigns.
        initView();

        url = constant.prefix + getString(R.string.bet);
        open_av = getIntent().getStringExtra("open_av");
        if (getIntent().hasExtra("session")) {
            session = getIntent().getStringExtra("session");
        }
        prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);


        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        if (getIntent().hasExtra("timing")) {
            timing = getIntent().getStringExtra("timing");
        }
        game = getIntent().getStringExtra("game");
        market = getIntent().getStringExtra("market");
        number = getIntent().getStringArrayListExtra("list");

        // Builds the header label. For example, game "single" with session "OPEN" gives "Single
        // Open", and any other session value gives "Single Close". Jodi ignores the session, and
        // an unknown game keeps just "Open", "Close" or "".
        String temp_session = "";
        if (getIntent().hasExtra("session") && session.equals("OPEN")) {
            temp_session = "Open";
        } else if (getIntent().hasExtra("session")) {
            temp_session = "Close";
        }
        if (game.equals("single")) {
            temp_session = "Single " + temp_session;
        } else if (game.equals("jodi")) {
            temp_session = "Jodi";
        } else if (game.equals("triplepatti")) {
            temp_session = "Triple Patti " + temp_session;
        } else if (game.equals("singlepatti")) {
            temp_session = "Single Patti " + temp_session;
        } else if (game.equals("doublepatti")) {
            temp_session = "Double Patti " + temp_session;
        }

        // Underscores are dropped from the market, so market "A_B" with the example above shows
        // "AB ( Single Open )".
        title.setText(market.replace("_", "") + " ( " + temp_session + " )");

        // Jodi bets and timed bets carry no session choice, so the whole spinner row is hidden and
        // selectedType keeps its default of 0.
        if (game.equals("jodi") || getIntent().hasExtra("timing")) {
            type.setVisibility(View.GONE);
            full_type.setVisibility(View.GONE);
        } else {
            ArrayList<String> typeof = new ArrayList<>();
            if (open_av.equals("1")) {
                typeof.add("OPEN");
            }
            typeof.add("CLOSE");
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.simple_list_item_3, typeof);
            type.setAdapter(arrayAdapter);
            // Without OPEN, CLOSE sits at position 0, so the type is forced to CLOSE to match the
            // only entry.
            if (open_av.equals("0")) {
                selectedType = 1;
            }
            full_type.setVisibility(View.VISIBLE);
        }
        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Matches by item text, not position, because position 0 is OPEN or CLOSE
                // depending on open_av.
                if (type.getSelectedItem().toString().equals("OPEN")) {
                    selectedType = 0;
                } else {
                    selectedType = 1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Shows the group of the first header button on entry, which also creates the first
        // adapter that removeGame later reads.
        clickHead(headButton0);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the lists first so an earlier, abandoned submission does not leave
                // entries behind.
                fillamount.clear();
                fillnumber.clear();
                fillmarket.clear();

                if (total == 0) {
                    return;
                }

                // Limits come from the "min_bet" and "max_bet" preference strings, with
                // constant.min_single and constant.max_single as defaults. With limits 10 and
                // 10000, a total of 5 or 20000 only shows the dialog.
                if (total < Integer.parseInt(getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("min_bet", constant.min_single + "")) || total > Integer.parseInt(getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("max_bet", constant.max_single + ""))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BettingGroup.this);
                    builder.setMessage("You can only bet between " + Integer.parseInt(getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("min_bet", constant.min_single + "")) + " to " + Integer.parseInt(getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("max_bet", constant.max_single + "")));
                    builder.setCancelable(true);

                    builder.setNegativeButton(
                            "Okay",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    // The wallet check covers the whole total before any single bet is inspected.
                    if (constant.balanceAvailable(BettingGroup.this, total)) {
                        for (Map.Entry<String, String> entry : bets.entrySet()) {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            // Because && binds tighter than ||, this reads as (non-zero and below
                            // min) or (above max). With min 10, "5" fails, "0" passes the minimum
                            // test, and any value above max fails. On the first failure the lists
                            // are emptied and nothing is submitted.
                            if (!value.equals("0") && Integer.parseInt(value) < Integer.parseInt(getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("min_bet", constant.min_single + "")) || Integer.parseInt(value) > Integer.parseInt(getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("max_bet", constant.max_single + ""))) {
                                fillamount.clear();
                                fillnumber.clear();
                                fillmarket.clear();
                                AlertDialog.Builder builder = new AlertDialog.Builder(BettingGroup.this);
                                builder.setMessage("You can only bet between " + Integer.parseInt(getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("min_bet", constant.min_single + "")) + " coins to " + Integer.parseInt(getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("max_bet", constant.max_single + "")) + " coins");
                                builder.setCancelable(true);

                                builder.setNegativeButton(
                                        "Okay",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                                return;
                            }

                            // Zero amounts are skipped, so cleared entries never reach the server.
                            // Each kept bet gets "" as its market for jodi, otherwise OPEN or
                            // CLOSE from the spinner.
                            if (!value.equals("0")) {
                                fillnumber.add(key + "");
                                fillamount.add(value);
                                if (game.equals("jodi")) {
                                    fillmarket.add("");
                                } else if (selectedType == 0) {
                                    fillmarket.add("OPEN");
                                } else {
                                    fillmarket.add("CLOSE");
                                }
                            }
                        }


                        // Order follows the HashMap iteration, which is the same for all three
                        // lists. For example, bets 123→10 and 456→20 with CLOSE give "123,456",
                        // "10,20" and "CLOSE,CLOSE".
                        numb = TextUtils.join(",", fillnumber);
                        amou = TextUtils.join(",", fillamount);
                        types = TextUtils.join(",", fillmarket);


                        Context context = BettingGroup.this;
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        View positiveView = LayoutInflater.from(context).inflate(R.layout.bet_confirm, null);

                        builder.setView(positiveView);
                        builder.setCancelable(true);
                        AlertDialog alert = builder.create();

                        // These locals belong to the confirmation layout and shadow the activity's
                        // title and submit fields within this block.
                        TextView title = positiveView.findViewById(R.id.title);
                        RecyclerView recycler = positiveView.findViewById(R.id.recycler);
                        TextView total_bid = positiveView.findViewById(R.id.total_bid);
                        TextView total_amount = positiveView.findViewById(R.id.total_amount);
                        TextView cancel = positiveView.findViewById(R.id.cancel);
                        TextView submit = positiveView.findViewById(R.id.submit);

                        TextView before_deduction = positiveView.findViewById(R.id.before_deduction);
                        TextView after_deduction = positiveView.findViewById(R.id.after_deduction);

                        Date c = Calendar.getInstance().getTime();
                        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                        df.format(c);

                        title.setText(market);
                        total_bid.setText(fillnumber.size() + "");
                        total_amount.setText(total + "");
                        // Shows the stored "wallet" string unchanged, then that value minus the
                        // total as a double. For example, "500" with total 120 shows "380.0".
                        before_deduction.setText(getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("wallet", ""));
                        after_deduction.setText(Double.parseDouble(getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("wallet", "")) - total + "");

                        // The confirmation list reads the same three parallel lists, so it shows
                        // exactly what will be sent.
                        AdapterSingleGamesConfirm adapterSingleGamesConfirm = new AdapterSingleGamesConfirm(context, fillnumber, fillamount, fillmarket);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                        recycler.setLayoutManager(layoutManager);
                        recycler.setAdapter(adapterSingleGamesConfirm);

                        // Dismisses first, then joins number and amount again from the same lists
                        // and places the bet. types keeps the value joined above.
                        submit.setOnClickListener(view1 -> {
                            alert.dismiss();
                            numb = TextUtils.join(",", fillnumber);
                            amou = TextUtils.join(",", fillamount);
                            apicall();
                        });

                        cancel.setOnClickListener(view1 -> alert.dismiss());

                        alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                        alert.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BettingGroup.this);
                        builder.setMessage("You don't have enough wallet balance to place this bet, Recharge your wallet to play");
                        builder.setCancelable(true);
                        // Recharge opens the deposit screen only when "is_gateway" is "1";
                        // otherwise it opens the link from constant.getWhatsapp.
                        builder.setPositiveButton("Recharge", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("is_gateway", "0").equals("1")) {
                                    startActivity(new Intent(BettingGroup.this, deposit_money.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                } else {
                                    openWhatsApp();
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart and onStop report to Application in pairs so it can track whether an activity of
        // the app is visible.
        Application.activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        Application.activityStopped();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checking on every resume also covers returning from the background, not just the first
        // launch.
        checkLock();
    }

    private void checkLock() {
        if (Application.getIsLocked()) {
            SharedPreferences sp = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);
            // The lock screen is skipped only when "is_pin_asked" is "true" and no mpin is stored.
            // In every other case while locked, it is launched through the launcher so its result
            // triggers another check.
            if (!sp.getString("is_pin_asked", "").equals("true") || !sp.getString("mpin", "").equals("")) {
                Intent intent = new Intent(this, LockScreen.class);
                launcher.launch(intent);
            }
        }
    }

    private void apicall() {
        Functions functions = new Functions();
        // Sends the last-built joined strings along with timing and market, with an empty string
        // as the final argument.
        functions.placeBet(this, numb, amou, types, timing, market, "");
    }

    private void openWhatsApp() {
        // This local url shadows the field and holds whatever link constant.getWhatsapp returns,
        // opened with ACTION_VIEW.
        String url = constant.getWhatsapp(getApplicationContext());
        Uri uri = Uri.parse(url);
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(sendIntent);
    }

    /**
     * Looks up every view the class uses and connects each header button to clickHead with itself,
     * so that button's text becomes the filter value.
     */
    private void initView() {
        recyclerview = findViewById(R.id.recyclerview);
        submit = findViewById(R.id.submit);
        totalamount = findViewById(R.id.totalamount);
        title = findViewById(R.id.title);
        type = findViewById(R.id.type);
        full_type = findViewById(R.id.full_type);
        bottom_bar = findViewById(R.id.bottom_bar);
        headButton0 = findViewById(R.id._0);
        headButton1 = findViewById(R.id._1);
        headButton2 = findViewById(R.id._2);
        headButton3 = findViewById(R.id._3);
        headButton4 = findViewById(R.id._4);
        headButton5 = findViewById(R.id._5);
        headButton6 = findViewById(R.id._6);
        headButton7 = findViewById(R.id._7);
        headButton8 = findViewById(R.id._8);
        headButton9 = findViewById(R.id._9);

        headButton0.setOnClickListener((view) -> clickHead(headButton0));
        headButton1.setOnClickListener((view) -> clickHead(headButton1));
        headButton2.setOnClickListener((view) -> clickHead(headButton2));
        headButton3.setOnClickListener((view) -> clickHead(headButton3));
        headButton4.setOnClickListener((view) -> clickHead(headButton4));
        headButton5.setOnClickListener((view) -> clickHead(headButton5));
        headButton6.setOnClickListener((view) -> clickHead(headButton6));
        headButton7.setOnClickListener((view) -> clickHead(headButton7));
        headButton8.setOnClickListener((view) -> clickHead(headButton8));
        headButton9.setOnClickListener((view) -> clickHead(headButton9));
    }

    /**
     * Resets all ten headers to the outline style and accent text, then fills the tapped one. Each
     * call builds a new adapter over the filtered numbers in a two-column grid. Because that
     * adapter gets the same bets map, the amounts already stored are shared with it.
     */
    public void clickHead(TextView text) {
        String value = text.getText().toString();
        headButton0.setBackground(getResources().getDrawable(R.drawable.border_button_accent));
        headButton1.setBackground(getResources().getDrawable(R.drawable.border_button_accent));
        headButton2.setBackground(getResources().getDrawable(R.drawable.border_button_accent));
        headButton3.setBackground(getResources().getDrawable(R.drawable.border_button_accent));
        headButton4.setBackground(getResources().getDrawable(R.drawable.border_button_accent));
        headButton5.setBackground(getResources().getDrawable(R.drawable.border_button_accent));
        headButton6.setBackground(getResources().getDrawable(R.drawable.border_button_accent));
        headButton7.setBackground(getResources().getDrawable(R.drawable.border_button_accent));
        headButton8.setBackground(getResources().getDrawable(R.drawable.border_button_accent));
        headButton9.setBackground(getResources().getDrawable(R.drawable.border_button_accent));

        headButton0.setTextColor(getResources().getColor(R.color.accent));
        headButton1.setTextColor(getResources().getColor(R.color.accent));
        headButton2.setTextColor(getResources().getColor(R.color.accent));
        headButton3.setTextColor(getResources().getColor(R.color.accent));
        headButton4.setTextColor(getResources().getColor(R.color.accent));
        headButton5.setTextColor(getResources().getColor(R.color.accent));
        headButton6.setTextColor(getResources().getColor(R.color.accent));
        headButton7.setTextColor(getResources().getColor(R.color.accent));
        headButton8.setTextColor(getResources().getColor(R.color.accent));
        headButton9.setTextColor(getResources().getColor(R.color.accent));
        text.setBackground(getResources().getDrawable(R.drawable.border_button_accent_filled));
        text.setTextColor(getResources().getColor(R.color.white));

        ArrayList<String> newNumbers = new ArrayList<>();

        // Keeps only the numbers whose ank equals the button text. For example, "128" sums to 11,
        // gives "1", and appears under the header whose text is "1".
        for (int i = 0; i < number.size(); i++) {
            if (panaToAnk(number.get(i)).equals(value)) {
                newNumbers.add(number.get(i));
            }
        }
        adapterbetting = new adapterbetting_header(BettingGroup.this, newNumbers, bets, this);
        recyclerview.setLayoutManager(new GridLayoutManager(BettingGroup.this, 2));
        recyclerview.setAdapter(adapterbetting);

    }

    // A three-digit pana maps to the last digit of its digit sum; otherwise the first character is used
    public String panaToAnk(String pana) {
        // With three digits the result is the last digit of the sum, which is at most 27. For
        // example, "550" sums to 10 and gives "0", while "123" gives "6". Any other length returns
        // its first character, so "45" gives "4".
        if (pana.length() == 3) {
            int sum = Integer.parseInt(String.valueOf(pana.charAt(0))) + Integer.parseInt(String.valueOf(pana.charAt(1))) + Integer.parseInt(String.valueOf(pana.charAt(2)));
            if (sum > 9) {
                return String.valueOf((sum + "").charAt((sum + "").length() - 1));
            } else {
                return sum + "";
            }
        } else {
            return String.valueOf(pana.charAt(0));
        }
    }


    @Override
    public void removeGame(int position) {
        // The position is only logged. The total is always rebuilt from every value in the
        // adapter's map, so each value must parse as an integer. For example,
        // {"123":"10","456":"0"} gives 10.
        Log.e("removeGame", position + "");
        bets = adapterbetting.getHashmap();
        total = 0;
        for (String value : bets.values()) {
            total = total + Integer.parseInt(value);
        }
        totalamount.setText(total + "");
    }
}
