/*
 * Lets the user build a list of bets from a candidate list passed in the launching intent, then
 * confirm and submit them. The add button picks each candidate whose first character equals the
 * first digit box or whose second character equals the second box. handleClick picks candidates
 * whose three-digit sum ends in a given digit. Each pick appends one row to three parallel lists
 * (number, amount, session tag), after which the list view, bid count and total are rebuilt from
 * those lists. Submit checks the balance, shows a confirm dialog and passes comma-joined strings
 * to Functions.placeBet, while resuming the screen refreshes the balance and may route through a
 * lock screen.
 */
package com.evveza.androidmatkaa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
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
 * Each AdapterSingleGames created here receives this activity as its last argument; removeGame
 * from GameRemovable drops one row by position.
 */
public class digit_based_jodi extends AppCompatActivity implements GameRemovable {
    private ImageView back;
    private Spinner type;
    private EditText number, number2;
    private EditText amount;
    private latobold add;
    private RecyclerView recyclerview;
    private TextView totalamount;
    private latobold submit;
    TextView title;
    TextView balance;
    /**
     * A value of "1" means the open session can still take bets; the default is replaced by the
     * intent extra in onCreate.
     */
    String open_av = "0";
    TextView screenTitle;
    String numb, amou, types;
    String game, market;
    /**
     * Replaced by the intent's "list" extra. The add button reads the first two characters of each
     * entry, and handleClick parses the first three as digits.
     */
    ArrayList<String> numbers = new ArrayList<>();
    /**
     * Stays empty unless the intent carries "timing"; it is forwarded unchanged to placeBet.
     */
    String timing = "";
    /**
     * Always recomputed from fillamount after a change rather than adjusted incrementally.
     */
    int total = 0;
    TextView open_game, close_game;
    /**
     * These three lists are parallel: index i in each describes the same bet. Every pick appends
     * to all three, and removeGame removes the same index from all three, so they must stay the
     * same length.
     */
    ArrayList<String> fillnumber = new ArrayList<>();
    ArrayList<String> fillamount = new ArrayList<>();
    ArrayList<String> fillmarket = new ArrayList<>();
    TextView bid_number;
    LinearLayout bottom_bar;
    /**
     * 0 tags new rows OPEN and 1 tags them CLOSE. Only the open/close buttons and the open_av
     * check change it; the spinner does not.
     */
    int selectedType = 0;
    ArrayList<ArrayList<String>> families = new ArrayList<>();
    String url;
    SharedPreferences prefs;
    ViewDialog progressDialog;
    ActivityResultLauncher<Intent> lockScreenLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digit_based_jodi);
        initViews();
        // Registered during onCreate, before the activity starts. A RESULT_OK from the lock screen
        // runs checkLock again, so the dialog returns if the app is still locked.
        lockScreenLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        checkLock();
                    }
                }
        );
        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole text is compared, so a lone "0" or "-" is wiped while "10" survives;
                // an amount therefore cannot start with zero or a minus sign.
                if (!s.toString().isEmpty()) {
                    if (s.toString().equals("0") || s.toString().equals("-") ) {
                        amount.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // This is null when the extra is absent, and the later equals calls on it rely on the
        // caller supplying it.
        open_av = getIntent().getStringExtra("open_av");
        url = constant.prefix + getString(R.string.bet);
        if (getIntent().hasExtra("timing")) {
            timing = getIntent().getStringExtra("timing");
        }
        prefs = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);
        game = getIntent().getStringExtra("game");
        market = getIntent().getStringExtra("market");
        numbers = getIntent().getStringArrayListExtra("list");
        // Both game and market must be present, since methods are called on each. For example,
        // market "day_x" with game "jodi" shows "DAYX, JODI".
        title.setText(market.replace("_", "").toUpperCase(Locale.ROOT) + ", " + game.toUpperCase(Locale.ROOT));
        title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        title.setSelected(true);
        title.setSingleLine(true);


        // The spinner is hidden for jodi or when a timing is passed. Otherwise it offers CLOSE,
        // preceded by OPEN only when open_av is "1".
        if (game.equals("jodi") || getIntent().hasExtra("timing")) {
            type.setVisibility(View.GONE);
        } else {
            ArrayList<String> typeof = new ArrayList<>();
            if (open_av.equals("1")) {
                typeof.add("OPEN");
            }
            typeof.add("CLOSE");
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.simple_list_item_2, typeof);
            type.setAdapter(arrayAdapter);
            // With the open session unavailable, CLOSE is preselected so new rows get the CLOSE
            // tag, and the close button is styled as active.
            if (open_av.equals("0")) {
                selectedType = 1;
                close_game.setTextColor(getResources().getColor(R.color.accent));
                close_game.setBackground(getResources().getDrawable(R.drawable.login_button_round));
                open_game.setTextColor(getResources().getColor(R.color.md_white_1000));
                open_game.setBackground(getResources().getDrawable(R.drawable.button_gray_round));
            }
        }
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
                AdapterSingleGames rc = new AdapterSingleGames(digit_based_jodi.this, fillnumber, fillamount, fillmarket, digit_based_jodi.this);
                recyclerview.setLayoutManager(new GridLayoutManager(digit_based_jodi.this, 1));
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
                    total += Integer.parseInt(fillamount.get(a));
                }
                totalamount.setText("" + total);
            }
        });
        // Closing is always allowed and changes only selectedType and button styling; rows already
        // added keep the tag they were given.
        close_game.setOnClickListener(v -> {
            selectedType = 1;
            close_game.setTextColor(getResources().getColor(R.color.accent));
            close_game.setBackground(getResources().getDrawable(R.drawable.login_button_round));
            open_game.setTextColor(getResources().getColor(R.color.md_white_1000));
            open_game.setBackground(getResources().getDrawable(R.drawable.button_gray_round));
        });

        number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Moving focus after one character makes the boxes act as single-digit cells:
                // typing "3" jumps to the second box, and a digit there jumps to amount.
                if (s != null && !s.toString().isEmpty()) {
                    if (s.length() == 1) {
                        number2.requestFocus();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        number2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && !s.toString().isEmpty()) {
                    if (s.length() == 1) {
                        amount.requestFocus();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().isEmpty()) {
                    if (s != null) {
                        // Any value above constant.max_single is rewritten to the cap. The setText
                        // re-fires the watchers with the capped text, which then passes this
                        // check.
                        if (Integer.parseInt(s.toString()) > constant.max_single) {
                            amount.setText("" + constant.max_single);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        add.setOnClickListener(v -> {
            // A rejection happens only when both digit boxes are empty; one filled box is enough
            // to proceed.
            if (number.getText().toString().isEmpty() && number2.getText().toString().isEmpty()) {
                number.setError("Enter valid number");
            } else {
                // The minimum is read from the "min_bet" preference string on every tap,
                // defaulting to constant.min_single. An empty or too-small amount shows the error
                // and adds nothing.
                if (amount.getText().toString().isEmpty() || Integer.parseInt(amount.getText().toString()) < Integer.parseInt(getSharedPreferences(constant.prefs, Context.MODE_PRIVATE).getString("min_bet", "" + constant.min_single))) {
                    amount.setError("Enter amount between " + Integer.parseInt(getSharedPreferences(constant.prefs, Context.MODE_PRIVATE).getString("min_bet", "" + constant.min_single)) + " - " + constant.max_single);
                } else {
                    // The first-digit match is tested before the second, and the else-if adds a
                    // candidate matching both only once. With candidates "00" to "99", first "3"
                    // and second "5" give 10 + 10 − 1 = 19 rows, each with the typed amount.
                    for (int a = 0; a < numbers.size(); a++) {
                        if (!number.getText().toString().isEmpty() && String.valueOf(numbers.get(a).charAt(0)).equals(number.getText().toString())) {
                            fillnumber.add(numbers.get(a));
                            fillamount.add(amount.getText().toString());
                            // Jodi rows get an empty tag; other rows take OPEN or CLOSE from
                            // selectedType as it stands when the row is added.
                            if (game.equals("jodi")) {
                                fillmarket.add("");
                            } else {
                                if (selectedType == 0) {
                                    fillmarket.add("OPEN");
                                } else {
                                    fillmarket.add("CLOSE");
                                }
                            }
                            // The adapter is rebuilt from the same lists after each single
                            // addition inside the loop, not once at the end.
                            AdapterSingleGames rc = new AdapterSingleGames(digit_based_jodi.this, fillnumber, fillamount, fillmarket, digit_based_jodi.this);
                            recyclerview.setLayoutManager(new GridLayoutManager(digit_based_jodi.this, 1));
                            recyclerview.setAdapter(rc);
                            if (fillnumber.size() > 0) {
                                bottom_bar.setVisibility(View.VISIBLE);
                            } else {
                                bottom_bar.setVisibility(View.GONE);
                            }
                            bid_number.setText("" + fillnumber.size());

                            // The sum is taken over every row, so rows of 10 and 20 give 30.
                            total = 0;
                            for (int k = 0; k < fillamount.size(); k++) {
                                total += Integer.parseInt(fillamount.get(k));
                            }
                            totalamount.setText("" + total);
                        } else if (!number2.getText().toString().isEmpty() && String.valueOf(numbers.get(a).charAt(1)).equals(number2.getText().toString())) {
                            fillnumber.add(numbers.get(a));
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
                            AdapterSingleGames rc = new AdapterSingleGames(digit_based_jodi.this, fillnumber, fillamount, fillmarket, digit_based_jodi.this);
                            recyclerview.setLayoutManager(new GridLayoutManager(digit_based_jodi.this, 1));
                            recyclerview.setAdapter(rc);
                            if (fillnumber.size() > 0) {
                                bottom_bar.setVisibility(View.VISIBLE);
                            } else {
                                bottom_bar.setVisibility(View.GONE);
                            }
                            bid_number.setText("" + fillnumber.size());

                            total = 0;
                            for (int k = 0; k < fillamount.size(); k++) {
                                total += Integer.parseInt(fillamount.get(k));
                            }
                            totalamount.setText("" + total);
                        }

                    }
                    // The inputs are cleared and focus returns to the first box even when no
                    // candidate matched.
                    number.setText("");
                    number2.setText("");
                    amount.setText("");
                    number.requestFocus();
                }
            }
        });
        submit.setOnClickListener(v -> {
            // With no rows, the tap does nothing.
            if (fillnumber.size() > 0) {
                // constant.balanceAvailable receives the current total and decides whether the
                // confirm dialog or the error dialog appears.
                if (constant.balanceAvailable(digit_based_jodi.this, total)) {
                    numb = "";
                    amou = "";
                    types = "";
                    // The strings are joined in list order, so rows "35" and "36" give "35,36".
                    // Two jodi rows with empty tags give "," as types.
                    numb = TextUtils.join(",", fillnumber);
                    amou = TextUtils.join(",", fillamount);
                    types = TextUtils.join(",", fillmarket);
                    AlertDialog.Builder builder = new AlertDialog.Builder(digit_based_jodi.this);
                    View dialogView = LayoutInflater.from(digit_based_jodi.this).inflate(R.layout.bet_confirm, null);
                    builder.setView(dialogView);
                    builder.setCancelable(true);
                    AlertDialog alert = builder.create();
                    TextView title = dialogView.findViewById(R.id.title);
                    RecyclerView recycler = dialogView.findViewById(R.id.recycler);
                    TextView total_bid = dialogView.findViewById(R.id.total_bid);
                    TextView total_amount = dialogView.findViewById(R.id.total_amount);
                    TextView cancel = dialogView.findViewById(R.id.cancel);
                    TextView submit = dialogView.findViewById(R.id.submit);
                    TextView before_deduction = dialogView.findViewById(R.id.before_deduction);
                    TextView after_deduction = dialogView.findViewById(R.id.after_deduction);
                    Date c = Calendar.getInstance().getTime();
                    // Formats today as day-month-year in the device locale for the dialog title
                    // after the market name.
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String formattedDate = df.format(c);
                    title.setText(market + " - " + formattedDate);
                    total_bid.setText("" + fillnumber.size());
                    total_amount.setText("" + total);
                    before_deduction.setText(constant.getCurrentBalance(digit_based_jodi.this));
                    // Both the balance before and the balance after deducting total come from
                    // constant helpers.
                    after_deduction.setText(constant.balanceCalc(digit_based_jodi.this, total));
                    AdapterSingleGamesConfirm adapterSingleGamesConfirm = new AdapterSingleGamesConfirm(digit_based_jodi.this, fillnumber, fillamount, fillmarket);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(digit_based_jodi.this, LinearLayoutManager.VERTICAL, false);
                    recycler.setLayoutManager(layoutManager);
                    recycler.setAdapter(adapterSingleGamesConfirm);
                    // Confirming dismisses the dialog and re-joins numbers and amounts from the
                    // current lists before apicall. Types keeps the value joined when submit was
                    // tapped.
                    submit.setOnClickListener(v1 -> {
                        alert.dismiss();
                        numb = TextUtils.join(",", fillnumber);
                        amou = TextUtils.join(",", fillamount);
                        apicall();
                    });
                    cancel.setOnClickListener(v1 -> alert.dismiss());
                    alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    alert.show();
                } else {
                    // When the balance is insufficient this dialog is shown; it is not cancelable,
                    // so only its close button dismisses it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(digit_based_jodi.this);
                    View dialogView = LayoutInflater.from(digit_based_jodi.this).inflate(R.layout.msg_dialog_error, null);
                    TextView close = dialogView.findViewById(R.id.close);
                    TextView msg = dialogView.findViewById(R.id.msg);
                    builder.setView(dialogView);
                    builder.setCancelable(false);
                    AlertDialog alert = builder.create();
                    close.setOnClickListener(v1 -> alert.dismiss());
                    alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    alert.show();
                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with Application.activityStarted in onResume.
        Application.activityStopped();
    }

    private void checkLock() {
        // The dialog shows only while locked, and then only if "is_pin_asked" is not "true" or a
        // non-empty "mpin" is stored. A pin that was asked but left empty shows nothing.
        if (Application.getIsLocked()) {
            SharedPreferences preferences = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);
            if (!preferences.getString("is_pin_asked", "").equals("true")
                    || !preferences.getString("mpin", "").equals("")) {
                // Because the dialog is not cancelable, close is the only way out, and it launches
                // LockScreen through lockScreenLauncher.
                AlertDialog.Builder builder = new AlertDialog.Builder(digit_based_jodi.this);
                View dialogView = LayoutInflater.from(digit_based_jodi.this).inflate(R.layout.session_msg, null);
                TextView close = dialogView.findViewById(R.id.close);
                builder.setView(dialogView);
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                close.setOnClickListener(v1 -> {
                    alert.dismiss();
                    Intent intent = new Intent(digit_based_jodi.this, LockScreen.class);
                    lockScreenLauncher.launch(intent);
                });
                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alert.show();
            }
        }
    }

    @Override
    protected void onResume() {
        // The balance is refreshed on every resume, including the return from the lock screen.
        balance.setText(constant.getCurrentBalance(this));
        super.onResume();
        Application.activityStarted();
        checkLock();
    }

    private void apicall() {
        Functions functions = new Functions();
        // placeBet receives the joined strings, timing, market and an empty last argument.
        functions.placeBet(this, numb, amou, types, timing, market, "");

    }


    /**
     * Must run before any listener touches these fields; onCreate calls it right after
     * setContentView.
     */
    private void initViews() {
        back = findViewById(R.id.back);
        type = findViewById(R.id.type);
        number = findViewById(R.id.number);
        number2 = findViewById(R.id.number2);
        amount = findViewById(R.id.amount);
        add = findViewById(R.id.add);
        recyclerview = findViewById(R.id.recyclerview);
        totalamount = findViewById(R.id.totalamount);
        submit = findViewById(R.id.submit);
        title = findViewById(R.id.title);
        balance = findViewById(R.id.balance);
        screenTitle = findViewById(R.id.title);
        open_game = findViewById(R.id.open_game);
        close_game = findViewById(R.id.close_game);
        bid_number = findViewById(R.id.bid_number);
        bottom_bar = findViewById(R.id.bottom_bar);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Validates the amount the same way as the add button, then picks every candidate whose digit
     * sum ends in the given digit.
     */
    public void handleClick(String number) {
        if (amount.getText().toString().isEmpty() || Integer.parseInt(amount.getText().toString()) < Integer.parseInt(getSharedPreferences(constant.prefs, Context.MODE_PRIVATE).getString("min_bet", "" + constant.min_single))) {
            amount.setError("Enter amount between " + Integer.parseInt(getSharedPreferences(constant.prefs, Context.MODE_PRIVATE).getString("min_bet", "" + constant.min_single)) + " - " + constant.max_single);
        } else {
            for (int a = 0; a < numbers.size(); a++) {
                // Each candidate needs at least three digit characters here, or charAt or parseInt
                // throws.
                int sum = ((Integer.parseInt("" + numbers.get(a).charAt(0)))
                        + (Integer.parseInt("" + numbers.get(a).charAt(1)))
                        + (Integer.parseInt("" + numbers.get(a).charAt(2))));

                String thisOne;
                // The sum of three digits is 0 to 27, so a sum above 9 has exactly two digits and
                // charAt(1) is its last one. "478" gives 19 and so "9", while "120" gives 3.
                if (sum > 9) {
                    thisOne = "" + String.valueOf(sum).charAt(1);
                } else {
                    thisOne = String.valueOf(sum);
                }

                // The comparison is on strings, so the argument must be a single digit such as "9"
                // to match anything.
                if (thisOne.equals(number)) {
                    fillnumber.add(numbers.get(a));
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

                    AdapterSingleGames rc = new AdapterSingleGames(digit_based_jodi.this, fillnumber, fillamount, fillmarket, digit_based_jodi.this);
                    recyclerview.setLayoutManager(new GridLayoutManager(digit_based_jodi.this, 1));
                    recyclerview.setAdapter(rc);
                    if (fillnumber.size() > 0) {
                        bottom_bar.setVisibility(View.VISIBLE);
                    } else {
                        bottom_bar.setVisibility(View.GONE);
                    }
                    bid_number.setText("" + fillnumber.size());

                    total = 0;
                    for (int b = 0; b < fillamount.size(); b++) {
                        total += Integer.parseInt(fillamount.get(b));
                    }
                    totalamount.setText("" + total);
                }
            }
        }
    }

    @Override
    public void removeGame(int position) {
        // Every list is indexed by the same position. An exception such as an out-of-range index
        // is printed and swallowed, and the view is rebuilt anyway.
        try {
            fillamount.remove(position);
            fillnumber.remove(position);
            fillmarket.remove(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter is rebuilt from the shortened lists, and the bottom bar is hidden once the
        // last row is gone.
        AdapterSingleGames rc = new AdapterSingleGames(digit_based_jodi.this, fillnumber, fillamount, fillmarket, digit_based_jodi.this);
        recyclerview.setLayoutManager(new GridLayoutManager(digit_based_jodi.this, 1));
        recyclerview.setAdapter(rc);
        rc.notifyDataSetChanged();
        if (fillnumber.size() > 0) {
            bottom_bar.setVisibility(View.VISIBLE);
        } else {
            bottom_bar.setVisibility(View.GONE);
        }
        bid_number.setText("" + fillnumber.size());

        // Removing the 20 from rows of 10 and 20 drops the total from 30 to 10.
        total = 0;
        for (int a = 0; a < fillamount.size(); a++) {
            total += Integer.parseInt(fillamount.get(a));
        }
        totalamount.setText("" + total);
    }
}
