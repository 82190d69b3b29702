/*
 * Builds a list of two-digit bets and submits it for the market and game passed in the launching
 * Intent. Each checked left box gives a first digit and each checked right box a second digit, and
 * every cross pair is added at the entered amount. Three parallel lists (number, amount, session)
 * share one index and are what the list view, the remove callback, the totals and the confirmation
 * dialog all read. Submitting joins the lists into comma strings and hands them to
 * Functions.placeBet. A lock check runs on every resume and again after the lock screen returns.
 */
package com.evveza.androidmatkaa;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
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
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implements GameRemovable so each AdapterSingleGames row can call back into removeGame with its
 * position.
 */
public class CrossingJodi extends AppCompatActivity implements GameRemovable{
    private ImageView back;
    private Spinner type;
    private EditText number, amount;
    private latobold add;
    private RecyclerView recyclerview;
    private TextView totalamount;
    private latobold submit;
    TextView title;
    TextView balance;
    TextView screenTitle;
    /**
     * "1" means the open session can still be bet on; it is replaced by the Intent extra in
     * onCreate and then compared against "1" and "0".
     */
    String open_av="0";
    ArrayList<String> numbers = new ArrayList<>();
    TextView open_game,close_game;
    private TextView bid_number;
    LinearLayout bottom_bar;
    /**
     * left_1..left_10 stand for first digits 0..9 in processCheckBoxes.
     */
    private CheckBox left_1, left_2, left_3, left_4, left_5, left_6, left_7, left_8, left_9, left_10;
    /**
     * right_1..right_10 stand for second digits 0..9 in processRightCheckBoxes.
     */
    private CheckBox right_1, right_2, right_3, right_4, right_5, right_6, right_7, right_8, right_9, right_10;

    SharedPreferences prefs;
    String url;
    ActivityResultLauncher<Intent> lockScreenLauncher;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crossing_jodi);
        initViews();

        // When the lock screen finishes with RESULT_OK, the lock state is checked again, so the
        // session dialog comes back if the app is still locked.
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clears a lone "0" or "-" as soon as it is typed, so an amount can neither start
                // with zero nor be negative.
                if (!charSequence.toString().isEmpty()){
                    if (charSequence.toString().equals("0") || charSequence.toString().equals("-")) {
                        amount.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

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
        numbers = getIntent().getStringArrayListExtra("list");
        // The header shows the market with underscores removed plus the game, both upper-cased,
        // e.g. market "day_one" and game "jodi" give "DAYONE, JODI".
        title.setText(market.replace("_", "").toUpperCase(Locale.ROOT)+", "+game.toUpperCase(Locale.ROOT));
        title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        title.setSelected(true);
        title.setSingleLine(true);
        // A session choice is offered only for non-jodi games opened without a timing extra. OPEN
        // is listed only when open_av is "1", and when it is "0" close (1) is forced and
        // highlighted.
        if (!game.equals("jodi") && !getIntent().hasExtra("timing")) {
            ArrayList<String> typeof = new ArrayList<>();
            if (open_av.equals("1")) {
                typeof.add("OPEN");
            }
            typeof.add("CLOSE");
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.simple_list_item_2, typeof);
            type.setAdapter(arrayAdapter);
            if (open_av.equals("0")){
                selectedType = 1;
                close_game.setTextColor(getResources().getColor(R.color.accent));
                close_game.setBackground(getResources().getDrawable(R.drawable.login_button_round));
                open_game.setTextColor(getResources().getColor(R.color.md_white_1000));
                open_game.setBackground(getResources().getDrawable(R.drawable.button_gray_round));
            }
        } else {
            // Jodi games and timed games need no session, so the spinner is hidden and the session
            // entry of each bet stays empty for jodi.
            type.setVisibility(View.GONE);

        }
        // selectedType is 0 for open and 1 for close. If the open session is not available, the
        // tap on open is refused and close stays chosen.
        open_game.setOnClickListener(v -> {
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

                AdapterSingleGames rc = new AdapterSingleGames(this, fillnumber, fillamount, fillmarket,this);
                recyclerview.setLayoutManager(new GridLayoutManager(this, 1));
                recyclerview.setAdapter(rc);
                rc.notifyDataSetChanged();
            }
        });
        close_game.setOnClickListener(v -> {
            selectedType = 1;
            close_game.setTextColor(getResources().getColor(R.color.accent));
            close_game.setBackground(getResources().getDrawable(R.drawable.login_button_round));
            open_game.setTextColor(getResources().getColor(R.color.md_white_1000));
            open_game.setBackground(getResources().getDrawable(R.drawable.button_gray_round));
        });
        // A second watcher on the same field caps the amount: typing a value above
        // constant.max_single replaces the text with the maximum.
        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (!s.toString().isEmpty() && s != null) {
                    int enteredAmount = Integer.parseInt(s.toString());
                    if (enteredAmount > constant.max_single) {
                        amount.setText("" + constant.max_single);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        add.setOnClickListener(v -> {
            // The minimum comes from the "min_bet" preference, falling back to
            // constant.min_single. An empty or smaller amount only sets an error and adds nothing.
            if (amount.getText().toString().isEmpty() || Integer.parseInt(amount.getText().toString()) < Integer.parseInt(getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("min_bet", "" + constant.min_single))) {
                amount.setError("Enter amount between " + Integer.parseInt(getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("min_bet", "" + constant.min_single)) + " - " + constant.max_single);
            } else {
                // New pairs are appended to what is already listed; the lists are not cleared
                // first, so pressing add twice lists the same pairs twice.
                processCheckBoxes();
            }
        });
        submit.setOnClickListener(v -> {
            // With no bets listed the button does nothing. Otherwise constant.balanceAvailable
            // decides between the confirmation dialog and the error dialog.
            if (fillnumber.size() > 0) {
                if (constant.balanceAvailable(this, total)) {
                    numb = "";
                    amou = "";
                    types = "";

                    numb = TextUtils.join(",", fillnumber);
                    amou = TextUtils.join(",", fillamount);
                    types = TextUtils.join(",", fillmarket);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    View dialogView = LayoutInflater.from(this).inflate(R.layout.bet_confirm, null);
                    builder.setView(dialogView);
                    builder.setCancelable(true);
                    AlertDialog alert = builder.create();
                    // These locals, including title and submit, are views inside the dialog layout
                    // and shadow the activity fields of the same names.
                    TextView title = dialogView.findViewById(R.id.title);
                    RecyclerView recycler = dialogView.findViewById(R.id.recycler);
                    TextView total_bid = dialogView.findViewById(R.id.total_bid);
                    TextView total_amount = dialogView.findViewById(R.id.total_amount);
                    TextView cancel = dialogView.findViewById(R.id.cancel);
                    TextView submit = dialogView.findViewById(R.id.submit);
                    TextView before_deduction = dialogView.findViewById(R.id.before_deduction);
                    TextView after_deduction = dialogView.findViewById(R.id.after_deduction);
                    Date c = Calendar.getInstance().getTime();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String formattedDate = df.format(c);

                    title.setText(market + " - " + formattedDate);
                    total_bid.setText("" + fillnumber.size());
                    // The dialog shows the count, the total, and the balance before and after
                    // deducting total as computed by constant.balanceCalc.
                    total_amount.setText("" + total);
                    before_deduction.setText(constant.getCurrentBalance(this));
                    after_deduction.setText(constant.balanceCalc(this, total));
                    AdapterSingleGamesConfirm adapterSingleGamesConfirm = new AdapterSingleGamesConfirm(this, fillnumber, fillamount, fillmarket);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                    recycler.setLayoutManager(layoutManager);
                    recycler.setAdapter(adapterSingleGamesConfirm);
                    submit.setOnClickListener(v1 -> {
                        alert.dismiss();
                        // Number and amount strings are joined again from the lists at confirm
                        // time, while types keeps the join made when the dialog was built.
                        numb = TextUtils.join(",", fillnumber);
                        amou = TextUtils.join(",", fillamount);
                        apicall();
                    });
                    cancel.setOnClickListener(v12 -> {
                        alert.dismiss();
                    });
                    alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    alert.show();

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    View dialogView = LayoutInflater.from(this).inflate(R.layout.msg_dialog_error, null);
                    TextView close = dialogView.findViewById(R.id.close);
                    TextView msg = dialogView.findViewById(R.id.msg);
                    builder.setView(dialogView);
                    builder.setCancelable(false);
                    AlertDialog alert = builder.create();
                    close.setOnClickListener(v1 -> {
                        alert.dismiss();
                    });
                    alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    alert.show();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with Application.activityStarted in onResume, so Application can track whether
        // this screen is in the foreground.
        Application.activityStopped();

    }

    /**
     * Builds every ordered pair of the distinct characters in inputString, doubles included, at
     * the current amount, replacing the whole list. For "1231" the distinct set is {1,2,3}, giving
     * 9 pairs (11, 12, 13, 21, …) and a total of 9 × amount. The HashMap counts are built but only
     * its keys are used, so pair order follows the map's iteration order.
     */
    public void characterCount(String inputString) {
        StringBuilder data = new StringBuilder();
        HashMap<Character, Integer> charCountMap = new HashMap<>();
        char[] strArray = inputString.toCharArray();
        for (char c : strArray) {
            if (charCountMap.containsKey(c)) {
                charCountMap.put(c, charCountMap.get(c) + 1);
            } else {
                charCountMap.put(c, 1);
            }
        }
        for (Map.Entry entry : charCountMap.entrySet()) {
            data.append(entry.getKey().toString());
        }
        String value = data.toString();

        // Unlike processRightCheckBoxes, this path clears all three lists first.
        fillnumber.clear();
        fillamount.clear();
        fillmarket.clear();
        for (int first = 0; first < value.length(); first++) {
            for (int i = 0; i < value.length(); i++) {
                String pair = "" + value.charAt(first) + value.charAt(i);
                fillnumber.add(pair);
                fillamount.add(amount.getText().toString());
                fillmarket.add(game.equals("jodi") ? "" : selectedType == 0 ? "OPEN" : "CLOSE");
            }
        }
        AdapterSingleGames rc = new AdapterSingleGames(this, fillnumber, fillamount, fillmarket,this);
        recyclerview.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerview.setAdapter(rc);

        if (fillnumber.size() > 0) {
            bottom_bar.setVisibility(View.VISIBLE);
        } else {
            bottom_bar.setVisibility(View.GONE);
        }
        bid_number.setText("" + fillnumber.size());
        total = 0;
        for (int i = 0; i < fillamount.size(); i++) {
            total += Integer.parseInt(fillamount.get(i));
        }
        totalamount.setText("" + total);
    }

    private void checkLock() {
        // The session dialog appears only while Application reports the app locked, and is skipped
        // when the PIN has been asked for ("is_pin_asked" is "true") but no "mpin" is stored.
        if (Application.getIsLocked()) {
            SharedPreferences sp = getSharedPreferences(constant.prefs,MODE_PRIVATE);
            if (sp.getString("is_pin_asked","").equals("true") && sp.getString("mpin","").equals("")) {
            } else{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.session_msg, null);
                TextView close = dialogView.findViewById(R.id.close);
                builder.setView(dialogView);
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                // Closing the dialog opens LockScreen through lockScreenLauncher, whose result
                // callback in onCreate reruns this check.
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

    @Override
    protected void onResume() {
        // The balance label is refreshed on each resume, so it reflects balance changes made while
        // the screen was away.
        balance.setText(constant.getCurrentBalance(this));
        super.onResume();
        Application.activityStarted();
        checkLock();
    }

    private void apicall() {
        Functions functions = new Functions();
        // timing is "" unless the Intent carried a "timing" extra; the last argument is always
        // passed as an empty string.
        functions.placeBet(this, numb, amou, types, timing, market, "");
    }


    String game;
    String market;
    String timing = "";
    /**
     * Sum of all listed amounts, recomputed from fillamount after every add, remove or rebuild;
     * submit uses it for the balance check and the dialog.
     */
    int total = 0;
    String numb, amou, types;
    /**
     * fillnumber, fillamount and fillmarket are parallel: index i in each describes the same bet,
     * so every change must keep their sizes equal.
     */
    ArrayList<String> fillnumber = new ArrayList<>();
    ArrayList<String> fillamount = new ArrayList<>();

    ArrayList<String> fillmarket = new ArrayList<>();

    ViewDialog progressDialog;

    /**
     * Defaults to 0 (open) and is set to 1 in onCreate when open_av is "0". Bets store it as
     * "OPEN" or "CLOSE" at the time they are added, so changing the session later does not relabel
     * bets already listed.
     */
    int selectedType = 0;

    private void initViews() {
        back = findViewById(R.id.back);
        type = findViewById(R.id.type);
        number = findViewById(R.id.number);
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
        left_1 = findViewById(R.id.left_1);
        left_2 = findViewById(R.id.left_2);
        left_3 = findViewById(R.id.left_3);
        left_4 = findViewById(R.id.left_4);
        left_5 = findViewById(R.id.left_5);
        left_6 = findViewById(R.id.left_6);
        left_7 = findViewById(R.id.left_7);
        left_8 = findViewById(R.id.left_8);
        left_9 = findViewById(R.id.left_9);
        left_10 = findViewById(R.id.left_10);
        right_1 = findViewById(R.id.right_1);
        right_2 = findViewById(R.id.right_2);
        right_3 = findViewById(R.id.right_3);
        right_4 = findViewById(R.id.right_4);
        right_5 = findViewById(R.id.right_5);
        right_6 = findViewById(R.id.right_6);
        right_7 = findViewById(R.id.right_7);
        right_8 = findViewById(R.id.right_8);
        right_9 = findViewById(R.id.right_9);
        right_10 = findViewById(R.id.right_10);


        back.setOnClickListener(v -> {
            finish();
        });
    }

    /**
     * Runs each checked left box in order 0 to 9, and each one crosses its digit with every
     * checked right box. With left 1 and 3 and right 0 and 5 checked at amount 10 it appends 10,
     * 15, 30 and 35, for a total of 40.
     */
    private void processCheckBoxes() {
        if (left_1.isChecked()) {
            String prefix = "0";
            processRightCheckBoxes(prefix);
        }
        if (left_2.isChecked()) {
            String prefix = "1";
            processRightCheckBoxes(prefix);
        }
        if (left_3.isChecked()) {
            String prefix = "2";
            processRightCheckBoxes(prefix);
        }
        if (left_4.isChecked()) {
            String prefix = "3";
            processRightCheckBoxes(prefix);
        }
        if (left_5.isChecked()) {
            String prefix = "4";
            processRightCheckBoxes(prefix);
        }
        if (left_6.isChecked()) {
            String prefix = "5";
            processRightCheckBoxes(prefix);
        }
        if (left_7.isChecked()) {
            String prefix = "6";
            processRightCheckBoxes(prefix);
        }
        if (left_8.isChecked()) {
            String prefix = "7";
            processRightCheckBoxes(prefix);
        }
        if (left_9.isChecked()) {
            String prefix = "8";
            processRightCheckBoxes(prefix);
        }
        if (left_10.isChecked()) {
            String prefix = "9";
            processRightCheckBoxes(prefix);
        }

    }

    private void processRightCheckBoxes(String prefix) {
        // Error-level log entries tagged "curre" and "add" record each prefix and pair as they are
        // processed.
        Log.e("curre", prefix);
        // Loop index i from 1 to 10 selects right_i, whose digit is i - 1, so right_1 adds
        // prefix+"0" and right_10 adds prefix+"9".
        for (int i = 1; i <= 10; i++) {
            CheckBox currentCheckBox = null;

            switch (i) {
                case 1:
                    currentCheckBox = right_1;
                    break;
                case 2:
                    currentCheckBox = right_2;
                    break;
                case 3:
                    currentCheckBox = right_3;
                    break;
                case 4:
                    currentCheckBox = right_4;
                    break;
                case 5:
                    currentCheckBox = right_5;
                    break;
                case 6:
                    currentCheckBox = right_6;
                    break;
                case 7:
                    currentCheckBox = right_7;
                    break;
                case 8:
                    currentCheckBox = right_8;
                    break;
                case 9:
                    currentCheckBox = right_9;
                    break;
                case 10:
                    currentCheckBox = right_10;
                    break;
            }

            if (currentCheckBox != null && currentCheckBox.isChecked()) {
                fillnumber.add(prefix + (i - 1));
                Log.e("add", prefix + (i - 1));
                fillamount.add(amount.getText().toString());
                fillmarket.add(game.equals("jodi") ? "" : selectedType == 0 ? "OPEN" : "CLOSE");
            }
        }
        // The adapter, bottom bar, count and total are rebuilt after each left digit. With several
        // left boxes checked the view is refreshed several times, and only the state after the
        // last call remains.
        AdapterSingleGames rc = new AdapterSingleGames(this, fillnumber, fillamount, fillmarket,this);
        recyclerview.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerview.setAdapter(rc);

        // The bottom bar with count, total and submit is shown only while at least one bet is
        // listed.
        if (fillnumber.size() > 0) {
            bottom_bar.setVisibility(View.VISIBLE);
        } else {
            bottom_bar.setVisibility(View.GONE);
        }
        bid_number.setText("" + fillnumber.size());
        total = 0;
        // Every stored amount passed the minimum and maximum checks when added, so each entry is
        // parsed as a whole number and summed.
        for (int i = 0; i < fillamount.size(); i++) {
            total += Integer.parseInt(fillamount.get(i));
        }
        totalamount.setText("" + total);
    }
    @Override
    public void removeGame(int position) {
        // The same index is removed from all three lists. If the position is out of range the
        // first remove throws before anything changes, the exception is printed, and the view is
        // still rebuilt from the unchanged lists.
        try {
            fillamount.remove(position);
            fillnumber.remove(position);
            fillmarket.remove(position);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new adapter is built over the updated lists, so row positions passed to later
        // removeGame calls match the new order.
        AdapterSingleGames rc = new AdapterSingleGames(this, fillnumber, fillamount, fillmarket,this);
        recyclerview.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerview.setAdapter(rc);

        rc.notifyDataSetChanged();

        if (fillnumber.size() > 0) {
            bottom_bar.setVisibility(View.VISIBLE);
        } else {
            bottom_bar.setVisibility(View.GONE);
        }
        bid_number.setText("" + fillnumber.size());
        total = 0;
        for (int i = 0; i < fillamount.size(); i++) {
            total += Integer.parseInt(fillamount.get(i));
        }
        totalamount.setText("" + total);
    }

}
