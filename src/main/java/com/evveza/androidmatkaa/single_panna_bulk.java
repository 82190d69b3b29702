/*
 * Builds a list of panna bets and submits it. Bids come in one at a time through the number and
 * amount fields, checked against the intent's number list and the stored minimum. They can also
 * come in bulk through the ten digit keys, each of which adds every panna whose digit sum ends in
 * that digit. All bids live in three parallel lists of number, amount and session, and every add
 * or removal rebuilds the list view, bid count and running total from them. Submit checks the
 * total against the balance, shows a confirmation with before and after balances, and only on
 * confirm passes comma-joined strings to Functions.placeBet.
 */
package com.evveza.androidmatkaa;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Locale;

/**
 * Implements GameRemovable so the AdapterSingleGames rows, which get this activity as their last
 * constructor argument, can call back into removeGame to delete a bid.
 */
public class single_panna_bulk extends AppCompatActivity implements GameRemovable {
    private EditText amount;
    private latobold add, submit;
    private TextView totalamount;
    adapterbetting_header adapterbetting;
    TextView bid_number;
    String url;
    ArrayList<String> list;
    private RecyclerView recyclerview;
    /**
     * Intent flag where "1" offers OPEN alongside CLOSE and "0" preselects CLOSE. onCreate
     * overwrites it from the intent, so this default only lasts until then.
     */
    String open_av = "0";
    /**
     * Replaced by the intent's "list" extra in onCreate. It serves both as the autocomplete
     * suggestions and as the set of numbers the add button accepts.
     */
    ArrayList<String> numbers = new ArrayList<>();
    TextView title0, title1, title2, title3, title4, title5, title6, title7, title8, title9, title, screenTitle;
    /**
     * Stays empty unless the intent carries "timing". That extra also hides the OPEN/CLOSE
     * spinner.
     */
    String timing = "";
    private ImageView back;
    /**
     * Sum of every entry in fillamount, rebuilt from scratch after each add or remove. Submit
     * checks this value against the balance.
     */
    int total = 0;
    TextView open_game, close_game;
    /**
     * fillnumber, fillamount and fillmarket are parallel lists: index i in each describes the same
     * bid. Every add appends to all three and removeGame removes the same index from all three.
     */
    ArrayList<String> fillnumber = new ArrayList<>();
    ArrayList<String> fillamount = new ArrayList<>();
    ArrayList<String> fillmarket = new ArrayList<>();
    LinearLayout bottom_bar;
    SharedPreferences prefs;
    private AutoCompleteTextView number;
    private Spinner type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_panna_bulk);
        // Views must be bound before anything below touches amount, title, type or the session
        // buttons.
        initViews();
        // Registered here because a result launcher has to be registered before the activity
        // starts. An OK result from the lock screen runs the lock check again.
        lockScreenLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        checkLock();
                    }
                }
        );
        // First of two watchers on the amount field. A lone "0" or "-" is wiped, so the amount
        // cannot start with zero or a minus sign; typing 0 then 5 leaves just 5.
        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().isEmpty()) {
                    if (s.toString().equals("0") || s.toString().equals("-")) {
                        amount.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        open_av = getIntent().getStringExtra("open_av");
        url = constant.prefix + getString(R.string.bet);
        if (getIntent().hasExtra("timing")) {
            timing = getIntent().getStringExtra("timing");
        }
        prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);
        game = getIntent().getStringExtra("game");
        market = getIntent().getStringExtra("market");

        // Each entry must hold at least three digit characters, since handleClick reads charAt(0)
        // to charAt(2) of every one.
        numbers = getIntent().getStringArrayListExtra("list");

        // Underscores are dropped and both parts uppercased: market "ab_cd" with game "sp" shows
        // "ABCD, SP". The marquee settings scroll the title when it does not fit one line.
        title.setText(market.replace("_", "").toUpperCase(Locale.ROOT) + ", " + game.toUpperCase(Locale.ROOT));
        title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        title.setSelected(true);
        title.setSingleLine(true);
        ArrayAdapter<String> numbersAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_3, numbers);
        number.setAdapter(numbersAdapter);

        // Jodi bids and timed games carry no session, so the spinner is hidden. Jodi entries are
        // later stored with an empty market string.
        if (game.equals("jodi") || getIntent().hasExtra("timing")) {
            type.setVisibility(View.GONE);
        } else {
            ArrayList<String> typeof = new ArrayList<>();
            // OPEN is listed first and only when open_av is "1". CLOSE is always added, so the
            // spinner never ends up empty.
            if (open_av.equals("1")) {
                typeof.add("OPEN");
            }
            typeof.add("CLOSE");
            ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_3, typeof);
            type.setAdapter(typeAdapter);
            // With the open session unavailable, CLOSE becomes the chosen session and both buttons
            // are restyled to show it.
            if (open_av.equals("0")) {
                selectedType = 1;
                close_game.setTextColor(getResources().getColor(R.color.accent));
                close_game.setBackground(getResources().getDrawable(R.drawable.login_button_round));
                open_game.setTextColor(getResources().getColor(R.color.md_white_1000));
                open_game.setBackground(getResources().getDrawable(R.drawable.button_gray_round));
            }

        }


        // Maps the spinner choice onto selectedType: OPEN gives 0 and any other item, which here
        // can only be CLOSE, gives 1.
        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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


        // Choosing OPEN only affects entries added afterwards. Bids already in the lists keep the
        // market string they were stored with.
        open_game.setOnClickListener(v -> {
            // While the open session is unavailable the tap is refused and CLOSE stays chosen.
            if (!open_av.equals("1")) return;
            selectedType = 0;
            open_game.setTextColor(getResources().getColor(R.color.accent));
            open_game.setBackground(getResources().getDrawable(R.drawable.login_button_round));
            close_game.setTextColor(getResources().getColor(R.color.md_white_1000));
            close_game.setBackground(getResources().getDrawable(R.drawable.button_gray_round));

            if (!open_av.equals("1")) {
                fillnumber.clear();
                fillamount.clear();
                fillmarket.clear();

                AdapterSingleGames rc = new AdapterSingleGames(single_panna_bulk.this, fillnumber, fillamount, fillmarket, single_panna_bulk.this);
                recyclerview.setLayoutManager(new GridLayoutManager(single_panna_bulk.this, 1));
                recyclerview.setAdapter(rc);
                if (fillnumber.size() > 0) {
                    bottom_bar.setVisibility(View.VISIBLE);
                } else {
                    bottom_bar.setVisibility(View.GONE);
                }
                bid_number.setText("" + fillnumber.size());
            }
        });

        // CLOSE is always accepted, sets session 1 for later entries and swaps the highlighted
        // button.
        close_game.setOnClickListener(v -> {
            selectedType = 1;
            close_game.setTextColor(getResources().getColor(R.color.accent));
            close_game.setBackground(getResources().getDrawable(R.drawable.login_button_round));
            open_game.setTextColor(getResources().getColor(R.color.md_white_1000));
            open_game.setBackground(getResources().getDrawable(R.drawable.button_gray_round));
        });


        // Second amount watcher: a value above constant.max_single is replaced by that maximum.
        // setText re-runs both watchers, which then see an in-range value and change nothing.
        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().isEmpty()) {
                    if (s != null) {
                        int textAmount = Integer.parseInt(s.toString());
                        if (textAmount > constant.max_single) {
                            amount.setText("" + constant.max_single);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Manual entry needs a number present in numbers and an amount at least the min_bet
        // preference. That preference is stored as a string and falls back to constant.min_single;
        // the upper bound is already enforced by the watcher.
        add.setOnClickListener(v -> {
            if (!number.getText().toString().isEmpty()) {

                if (numbers.contains(number.getText().toString())) {
                    if (!amount.getText().toString().isEmpty()) {
                        if (Integer.parseInt(amount.getText().toString()) >= Integer.parseInt(getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("min_bet", "" + constant.min_single))) {

                            // All three lists are appended together to keep their indexes aligned.
                            // The market is empty for jodi, otherwise OPEN or CLOSE from
                            // selectedType at this moment.
                            fillnumber.add(number.getText().toString());
                            fillamount.add(amount.getText().toString());
                            if (game.equals("jodi")) {
                                fillmarket.add("");
                            } else {
                                if (selectedType == 0) {
                                    fillmarket.add("OPEN");
                                } else {
                                    fillmarket.add("CLOSE");
                                }
                            }


                            // The list is redrawn with a fresh adapter over the same lists. The
                            // bottom bar with count and total is visible only while at least one
                            // bid exists.
                            AdapterSingleGames rc = new AdapterSingleGames(single_panna_bulk.this, fillnumber, fillamount, fillmarket, single_panna_bulk.this);
                            recyclerview.setLayoutManager(new GridLayoutManager(single_panna_bulk.this, 1));
                            recyclerview.setAdapter(rc);
                            if (fillnumber.size() > 0) {
                                bottom_bar.setVisibility(View.VISIBLE);
                            } else {
                                bottom_bar.setVisibility(View.GONE);
                            }
                            bid_number.setText("" + fillnumber.size());
                            // The total is summed again over every amount, so it always matches
                            // the lists: entries of 10 and 20 give 30.
                            total = 0;
                            for (int a = 0; a < fillamount.size(); a++) {
                                total = total + Integer.parseInt(fillamount.get(a));
                            }
                            totalamount.setText("" + total);
                            // Clearing both fields readies the form for the next bid; the empty
                            // amount passes both watchers untouched.
                            number.setText("");
                            amount.setText("");
                        } else {
                            // A below-minimum amount and an empty amount get the same message,
                            // built from the same min_bet lookup.
                            amount.setError("Enter amount between " + Integer.parseInt(getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("min_bet", "" + constant.min_single)) + " - " + constant.max_single);
                        }
                    } else {
                        amount.setError("Enter amount between " + Integer.parseInt(getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("min_bet", "" + constant.min_single)) + " - " + constant.max_single);
                    }
                } else {
                    number.setError("Enter valid number");
                }

            } else {
                number.setError("Enter valid number");
            }
        });
        // Submit does nothing while the list is empty. Otherwise the total must pass
        // constant.balanceAvailable before any dialog appears.
        submit.setOnClickListener(view -> {
            if (fillnumber.size() > 0) {
                if (constant.balanceAvailable(single_panna_bulk.this, (total))) {

                    numb = "";
                    amou = "";
                    types = "";
                    // The lists are flattened in matching order. Bids 128 at 10 and 137 at 20,
                    // both OPEN, give "128,137", "10,20" and "OPEN,OPEN".
                    numb = TextUtils.join(",", fillnumber);
                    amou = TextUtils.join(",", fillamount);
                    types = TextUtils.join(",", fillmarket);

                    AlertDialog.Builder builder = new AlertDialog.Builder(single_panna_bulk.this);
                    LayoutInflater inflater = LayoutInflater.from(single_panna_bulk.this);
                    View v = inflater.inflate(R.layout.bet_confirm, null);
                    builder.setView(v);
                    builder.setCancelable(true);
                    final AlertDialog alert = builder.create();
                    TextView title = v.findViewById(R.id.title);
                    RecyclerView recycler = v.findViewById(R.id.recycler);
                    TextView total_bid = v.findViewById(R.id.total_bid);
                    TextView total_amount = v.findViewById(R.id.total_amount);
                    TextView cancel = v.findViewById(R.id.cancel);
                    TextView submit = v.findViewById(R.id.submit);
                    TextView before_deduction = v.findViewById(R.id.before_deduction);
                    TextView after_deduction = v.findViewById(R.id.after_deduction);


                    // The confirmation title pairs the market with today's date in dd-MMM-yyyy
                    // form, using the device locale.
                    Date c = Calendar.getInstance().getTime();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String formattedDate = df.format(c);
                    title.setText(market + " - " + formattedDate);

                    total_bid.setText("" + fillnumber.size());
                    total_amount.setText("" + total);
                    // Both balances come from constant, so the dialog previews the deduction of
                    // total without changing anything.
                    before_deduction.setText(constant.getCurrentBalance(single_panna_bulk.this));
                    after_deduction.setText(constant.balanceCalc(single_panna_bulk.this, total));

                    AdapterSingleGamesConfirm adapterSingleGamesConfirm = new AdapterSingleGamesConfirm(single_panna_bulk.this, fillnumber, fillamount, fillmarket);
                    LinearLayoutManager layoutManager
                            = new LinearLayoutManager(single_panna_bulk.this, LinearLayoutManager.VERTICAL, false);
                    recycler.setLayoutManager(layoutManager);
                    recycler.setAdapter(adapterSingleGamesConfirm);


                    // The bet is sent only on confirm. The dialog closes, numbers and amounts are
                    // joined again, and apicall sends them together with the types string joined
                    // above.
                    submit.setOnClickListener(v1 -> {
                        alert.dismiss();
                        numb = "";
                        amou = "";
                        numb = TextUtils.join(",", fillnumber);
                        amou = TextUtils.join(",", fillamount);
                        apicall();
                    });
                    cancel.setOnClickListener(v12 -> alert.dismiss());
                    alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    alert.show();
                } else {
                    // With too little balance, a non-cancelable error dialog appears that only its
                    // close button dismisses. Nothing is sent and the bid lists stay as they are.
                    AlertDialog.Builder builder = new AlertDialog.Builder(single_panna_bulk.this);
                    LayoutInflater inflater = LayoutInflater.from(single_panna_bulk.this);
                    View v = inflater.inflate(R.layout.msg_dialog_error, null);
                    TextView close = v.findViewById(R.id.close);
                    TextView msg = v.findViewById(R.id.msg);
                    builder.setView(v);
                    builder.setCancelable(false);
                    final AlertDialog alert = builder.create();

                    close.setOnClickListener(v12 -> alert.dismiss());
                    alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    alert.show();
                }
            }
        });

    }

    ActivityResultLauncher<Intent> lockScreenLauncher;

    /**
     * Runs on every resume and after an OK lock-screen result. When Application reports the app
     * locked and two stored preference values call for it, a non-cancelable session dialog
     * appears. Its close button opens LockScreen through lockScreenLauncher, so the result returns
     * to the callback registered in onCreate.
     */
    private void checkLock() {
        if (Application.getIsLocked()) {
            SharedPreferences preferences = getSharedPreferences(constant.prefs, MODE_PRIVATE);
            if (!preferences.getString("is_pin_asked", "").equals("true") || !preferences.getString("mpin", "").equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = LayoutInflater.from(this);
                View v = inflater.inflate(R.layout.session_msg, null);
                TextView close = v.findViewById(R.id.close);
                builder.setView(v);
                builder.setCancelable(false);
                final AlertDialog alert = builder.create();
                close.setOnClickListener(v1 -> {
                    alert.dismiss();
                    Intent intent = new Intent(this, LockScreen.class);
                    lockScreenLauncher.launch(intent);
                });
                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alert.show();
            }
        }
    }

    /**
     * Reports the pause to Application; this pairs with activityStarted in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        Application.activityStopped();
    }

    TextView balance;

    /**
     * Refreshes the balance text each time the screen returns, then reports the start and checks
     * the lock.
     */
    @Override
    protected void onResume() {
        balance.setText(constant.getCurrentBalance(this));
        super.onResume();
        Application.activityStarted();
        checkLock();
    }

    ViewDialog progressDialog;

    /**
     * Sends the joined numbers, amounts and markets, plus timing and market, through
     * Functions.placeBet.
     */
    private void apicall() {
        Functions functions = new Functions();
        functions.placeBet(this, numb, amou, types, timing, market, "");
    }

    /**
     * game and market are set from the intent in onCreate; numb, amou and types are set in the
     * submit flow and read by apicall.
     */
    String game, amou, numb, market, types;

    /**
     * screenTitle and title are both bound to R.id.title, so they refer to the same view. Each of
     * the ten digit keys passes its own digit to handleClick.
     */
    private void initViews() {
        back = findViewById(R.id.back);
        type = findViewById(R.id.type);
        number = findViewById(R.id.number);
        amount = findViewById(R.id.amount);
        add = findViewById(R.id.add);
        recyclerview = findViewById(R.id.recyclerview);
        totalamount = findViewById(R.id.totalamount);
        submit = findViewById(R.id.submit);
        screenTitle = findViewById(R.id.title);
        title = findViewById(R.id.title);
        balance = findViewById(R.id.balance);
        open_game = findViewById(R.id.open_game);
        close_game = findViewById(R.id.close_game);
        bottom_bar = findViewById(R.id.bottom_bar);
        bid_number = findViewById(R.id.bid_number);

        title0 = findViewById(R.id.title0);
        title1 = findViewById(R.id.title1);
        title2 = findViewById(R.id.title2);
        title3 = findViewById(R.id.title3);
        title4 = findViewById(R.id.title4);
        title5 = findViewById(R.id.title5);
        title6 = findViewById(R.id.title6);
        title7 = findViewById(R.id.title7);
        title8 = findViewById(R.id.title8);
        title9 = findViewById(R.id.title9);
        title0.setOnClickListener(view1 -> handleClick("0"));
        title1.setOnClickListener(view1 -> handleClick("1"));
        title2.setOnClickListener(view1 -> handleClick("2"));
        title3.setOnClickListener(view1 -> handleClick("3"));
        title4.setOnClickListener(view1 -> handleClick("4"));
        title5.setOnClickListener(view1 -> handleClick("5"));
        title6.setOnClickListener(view1 -> handleClick("6"));
        title7.setOnClickListener(view1 -> handleClick("7"));
        title8.setOnClickListener(view1 -> handleClick("8"));
        title9.setOnClickListener(view1 -> handleClick("9"));
        back.setOnClickListener(view -> finish());
    }


    /**
     * 0 means OPEN and 1 means CLOSE. It is read only when an entry is added, so changing it later
     * does not relabel existing entries.
     */
    int selectedType = 0;

    /**
     * Bulk add for one digit key. It requires an amount at or above the minimum, then appends
     * every matching panna at that amount to the three lists. It then refreshes the list, count
     * and total and highlights the tapped key.
     */
    public void handleClick(String number) {
        int i = 0;
        if (!this.amount.getText().toString().isEmpty()) {
            if (Integer.parseInt(this.amount.getText().toString()) >= Integer.parseInt(getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("min_bet", "" + constant.min_single))) {
                // Add every panna whose digit sum ends in the tapped digit
                for (int a = 0; a < numbers.size(); a++) {
                    // Sums the first three digits and keeps only the last digit of the sum. "128"
                    // gives 11, whose charAt(1) is "1", so tapping 1 adds it; "100" sums to 1 and
                    // is used as is. Three digits sum to at most 27, so a two-digit sum always has
                    // its units at index 1.
                    int sum = Integer.parseInt("" + numbers.get(a).charAt(0)) + Integer.parseInt("" + numbers.get(a).charAt(1)) + Integer.parseInt("" + numbers.get(a).charAt(2));
                    String thisOne;
                    if (sum > 9) {
                        thisOne = "" + String.valueOf(sum).charAt(1);
                    } else {
                        thisOne = String.valueOf(sum);
                    }
                    // Tapping the same key again appends the same pannas a second time, since the
                    // lists accept repeats.
                    if (thisOne.equals(number)) {
                        fillnumber.add(numbers.get(a));
                        fillamount.add(this.amount.getText().toString());
                        if (game.equals("jodi")) {
                            fillmarket.add("");
                        } else {
                            if (selectedType == 0) {
                                fillmarket.add("OPEN");
                            } else {
                                fillmarket.add("CLOSE");
                            }
                        }
                    }
                }
                AdapterSingleGames rc = new AdapterSingleGames(single_panna_bulk.this, fillnumber, fillamount, fillmarket, single_panna_bulk.this);
                recyclerview.setLayoutManager(new GridLayoutManager(single_panna_bulk.this, 1));
                recyclerview.setAdapter(rc);
                if (fillnumber.size() > 0) {
                    bottom_bar.setVisibility(View.VISIBLE);
                } else {
                    bottom_bar.setVisibility(View.GONE);
                }
                bid_number.setText("" + fillnumber.size());
                total = 0;
                for (int a = 0; a < fillamount.size(); a++) {
                    total = total + Integer.parseInt(fillamount.get(a));
                }
                totalamount.setText("" + total);
                // Turns the tapped digit string into an index for the highlight switch. Any other
                // string gives -1, which matches no case and highlights nothing.
                switch (number) {
                    case "0":
                        i = 0;
                        break;
                    case "1":
                        i = 1;
                        break;
                    case "2":
                        i = 2;
                        break;
                    case "3":
                        i = 3;
                        break;
                    case "4":
                        i = 4;
                        break;
                    case "5":
                        i = 5;
                        break;
                    case "6":
                        i = 6;
                        break;
                    case "7":
                        i = 7;
                        break;
                    case "8":
                        i = 8;
                        break;
                    case "9":
                        i = 9;
                        break;
                    default:
                        i = -1;
                        break;
                }
                // Only the tapped key gets the selected background. Nothing in this class sets it
                // back, so a key stays highlighted after use.
                switch (i) {
                    case 0:
                        title0.setBackground(getResources().getDrawable(R.drawable.button_low_selected));
                        break;
                    case 1:
                        title1.setBackground(getResources().getDrawable(R.drawable.button_low_selected));
                        break;
                    case 2:
                        title2.setBackground(getResources().getDrawable(R.drawable.button_low_selected));
                        break;
                    case 3:
                        title3.setBackground(getResources().getDrawable(R.drawable.button_low_selected));
                        break;
                    case 4:
                        title4.setBackground(getResources().getDrawable(R.drawable.button_low_selected));
                        break;
                    case 5:
                        title5.setBackground(getResources().getDrawable(R.drawable.button_low_selected));
                        break;
                    case 6:
                        title6.setBackground(getResources().getDrawable(R.drawable.button_low_selected));
                        break;
                    case 7:
                        title7.setBackground(getResources().getDrawable(R.drawable.button_low_selected));
                        break;
                    case 8:
                        title8.setBackground(getResources().getDrawable(R.drawable.button_low_selected));
                        break;
                    case 9:
                        title9.setBackground(getResources().getDrawable(R.drawable.button_low_selected));
                        break;
                }
            } else {
                amount.setError("Enter amount between " + Integer.parseInt(getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("min_bet", "" + constant.min_single)) + " - " + constant.max_single);
            }
        } else {
            amount.setError("Enter amount between " + Integer.parseInt(getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("min_bet", "" + constant.min_single)) + " - " + constant.max_single);
        }
    }

    /**
     * Called by the row adapter with the index of the bid to delete.
     */
    @Override
    public void removeGame(int position) {
        try {
            // The same index is removed from all three lists. An out-of-range index makes the
            // first removal throw before any list changes, so alignment holds and the exception is
            // only printed.
            fillamount.remove(position);
            fillnumber.remove(position);
            fillmarket.remove(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list view, bottom bar, count and total are rebuilt as after an add: removing the 20
        // from entries 10 and 20 leaves a total of 10. Once the last bid is gone the bottom bar
        // hides.
        AdapterSingleGames rc = new AdapterSingleGames(single_panna_bulk.this, fillnumber, fillamount, fillmarket, single_panna_bulk.this);
        recyclerview.setLayoutManager(new GridLayoutManager(single_panna_bulk.this, 1));
        recyclerview.setAdapter(rc);
        rc.notifyDataSetChanged();
        if (fillnumber.size() > 0) {
            bottom_bar.setVisibility(View.VISIBLE);
        } else {
            bottom_bar.setVisibility(View.GONE);
        }
        bid_number.setText("" + fillnumber.size());
        total = 0;
        for (int a = 0; a < fillamount.size(); a++) {
            total = total + Integer.parseInt(fillamount.get(a));
        }
        totalamount.setText("" + total);
    }
}
