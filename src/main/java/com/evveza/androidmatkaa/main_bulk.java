/*
 * Lets the user build a set of bids on the ten single digits 0 to 9 and submit them together: one
 * amount is typed, and each tap on a digit label adds that amount to the digit's bid. A long press
 * drops a digit's bid, and submit shows a confirmation dialog. Pending bids live in three parallel
 * lists (fillnumber, fillamount, fillmarket), where index i in each describes one bid; every add
 * or remove path edits all three at the same index and then recomputes total, the bid count and
 * the bottom bar. The session (OPEN or CLOSE) is held in selectedType, which the spinner or the
 * two session buttons set, and it is stored per bid only when no timing extra was given. onResume
 * refreshes the balance and runs the lock check; when the lock screen returns RESULT_OK, the check
 * runs again.
 */
package com.evveza.androidmatkaa;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("ALL")
public class main_bulk extends AppCompatActivity {

    private latobold title1, title2, title3, title4, title5, title6, title7, title8, title9, title0;
    private latobold submit;
    private ImageView back;
    /**
     * Each amountN label shows the accumulated bid for digit N, or is empty when that digit has no
     * bid. handleClick, handleLongClick and both session buttons keep these labels in step with
     * the lists.
     */
    private latonormal amount1, amount2, amount3, amount4, amount5, amount6, amount7, amount8, amount9, amount0;
    private Spinner type;
    private EditText amount;
    private RecyclerView recyclerview;
    ArrayList<String> list;
    adapterbetting_header adapterbetting;
    private TextView totalamount;
    TextView title, balance, screenTitle, open_game, close_game, bid_number;
    LinearLayout bottom_bar;
    /**
     * Replaced in onCreate by the intent's open_av extra. "1" puts OPEN in the spinner and lets
     * the OPEN button act; "0" preselects CLOSE.
     */
    String open_av="0";
    /**
     * Replaced in onCreate by the intent's list extra; only its size is read there.
     */
    ArrayList<String> numbers=new ArrayList<>();

    String url;

    String game, market;
    /**
     * Stays empty unless the intent carries a timing extra. When it is non-empty, each bid's
     * market is stored as an empty string instead of OPEN or CLOSE, and the value is passed on to
     * placeBet.
     */
    String timing="";
    SharedPreferences prefs;
    /**
     * Sum of fillamount parsed as ints. It is recomputed from scratch after every change rather
     * than adjusted, so it cannot drift from the lists.
     */
    int total=0;
    ViewDialog progressDialog;
    /**
     * Parallel lists: entry i of fillnumber, fillamount and fillmarket together form one bid.
     * handleClick merges repeat taps, so a digit appears at most once in fillnumber.
     */
    ArrayList<String> fillnumber= new ArrayList<String>();
    ArrayList<String> fillamount= new ArrayList<String>();
    ArrayList<String> fillmarket= new ArrayList<>();

    /**
     * Comma-joined copies of the three lists, built on submit and read by apicall.
     */
    String numb,amou,types;

    /**
     * Registered in onCreate because registerForActivityResult has to be called before the
     * activity reaches STARTED.
     */
    ActivityResultLauncher<Intent> lockScreenLauncher;

    /**
     * 0 means OPEN and 1 means CLOSE; handleClick reads it when it records a bid's market.
     */
    int selectedType=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_bulk);

        // Must run first, because every later step in onCreate uses the views that initViews
        // binds.
        initViews();

        // Initialize ActivityResultLauncher
        lockScreenLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only a RESULT_OK return re-runs the check, so a lock screen that is backed
                    // out of does not bring the session dialog back.
                    if (result.getResultCode() == RESULT_OK) {
                        checkLock();
                    }
                }
        );
        // Clears a lone "0" or "-" as soon as it is typed, so the amount can never start with zero
        // or a minus sign. Typing 1 and then 0 gives "10", because the field is never just "0".
        // The setText call re-enters both watchers with empty text, which each of them skips.
        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().isEmpty()) {
                    if (s.toString().equals("0")||s.toString().equals("-")) {
                        amount.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        open_av=getIntent().getStringExtra("open_av");
        url = constant.prefix + getString (R.string.bet);
        if(getIntent().hasExtra("timing")){
            timing=getIntent().getStringExtra("timing");
        }
        prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);
        game=getIntent().getStringExtra("game");
        market=getIntent().getStringExtra("market");
        numbers=getIntent().getStringArrayListExtra("list");
        // Underscores are removed from the market and both parts are upper-cased; for example,
        // market "a_b" and game "single" give "AB, SINGLE".
        title.setText(market.replace("_", "").toUpperCase(Locale.ROOT) +
                ", " + game.toUpperCase(Locale.ROOT));
        // A marquee only scrolls while the view is selected and single-line, which is why the next
        // lines set both.
        title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        title.setSelected(true);

        title.setSingleLine(true);
        ArrayList<String> amountss=new ArrayList<>();
        for(int i=0;i<numbers.size();i++){
            amountss.add("");
        }

        View view=new View(this);

        // The spinner is filled only for non-jodi games opened without a timing extra; otherwise
        // it is hidden. With open_av "1" the entries are OPEN then CLOSE; otherwise only CLOSE is
        // listed.
        if(!game.equals("jodi")&&!getIntent().hasExtra("timing")){
            ArrayList<String> typeof= new ArrayList<>();
            if(open_av.equals("1")){
                typeof.add("OPEN");
            }
            typeof.add("CLOSE");
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.simple_list_item_3, typeof);
            type.setAdapter(arrayAdapter);
            // With no open session, CLOSE is chosen up front and its button gets the highlighted
            // look.
            if(open_av.equals("0")){
                selectedType=1;
                close_game.setTextColor(getResources().getColor(R.color.accent));
                close_game.setBackground(getResources().getDrawable(R.drawable.login_button_round));
                open_game.setTextColor(getResources().getColor(R.color.md_white_1000));
                open_game.setBackground(getResources().getDrawable(R.drawable.button_gray_round));
            }
        }
        else {
            type.setVisibility(View.GONE);
        }

        // Maps the selection by its text, not its position, because position 0 is CLOSE whenever
        // OPEN is left out. The spinner also reports its initial selection, so selectedType starts
        // at that first entry's value.
        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(type.getSelectedItem().toString().equals("OPEN")){
                    selectedType=0;
                }
                else{
                    selectedType=1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Switching to OPEN discards every pending bid and clears all ten digit labels. Entries
        // keep the market they were added under, so the list never mixes OPEN and CLOSE after a
        // switch. While the open session is unavailable the tap is refused and CLOSE stays chosen.
        open_game.setOnClickListener(v->{
            if(!open_av.equals("1")) return;
            selectedType=0;
            fillnumber.clear();
            fillamount.clear();
            fillmarket.clear();
            amount1.setText("");
            amount2.setText("");
            amount3.setText("");
            amount4.setText("");
            amount5.setText("");
            amount6.setText("");
            amount7.setText("");
            amount8.setText("");
            amount9.setText("");
            amount0.setText("");
            if(fillnumber.size()>0){
                bottom_bar.setVisibility(View.VISIBLE);
            }
            else {
                bottom_bar.setVisibility(View.GONE);
            }
            // The lists were just emptied, so this shows 0, the loop below adds nothing, and total
            // becomes 0.
            bid_number.setText(""+fillnumber.size());
            total=0;
            for (int i=0;i<fillamount.size();i++){
                total=total+Integer.parseInt(fillamount.get(i));
            }
            totalamount.setText(""+total);
            // The chosen button gets accent text on the rounded background, and the other gets
            // white text on the gray one.
            open_game.setTextColor(getResources().getColor(R.color.accent));
            open_game.setBackground(getResources().getDrawable(R.drawable.login_button_round));
            close_game.setTextColor(getResources().getColor(R.color.md_white_1000));
            close_game.setBackground(getResources().getDrawable(R.drawable.button_gray_round));
            if(!open_av.equals("1")){
                fillnumber.clear();
                fillamount.clear();
                fillmarket.clear();
                amount1.setText("");
                amount2.setText("");
                amount3.setText("");
                amount4.setText("");
                amount5.setText("");
                amount6.setText("");
                amount7.setText("");
                amount8.setText("");
                amount9.setText("");
                amount0.setText("");
                if(fillnumber.size()>0){
                    bottom_bar.setVisibility(View.VISIBLE);
                }
                else {
                    bottom_bar.setVisibility(View.GONE);
                }
                bid_number.setText(""+fillnumber.size());
                total=0;
                for (int i=0;i<fillamount.size();i++){
                    total=total+Integer.parseInt(fillamount.get(i));
                }
                totalamount.setText(""+total);
            }
        });
        // Unlike OPEN, this always acts. It clears every pending bid and digit label, so switching
        // sessions never leaves bids from the old session.
        close_game.setOnClickListener(v->{
            selectedType=1;
            fillnumber.clear();
            fillamount.clear();
            fillmarket.clear();
            amount1.setText("");
            amount2.setText("");
            amount3.setText("");
            amount4.setText("");
            amount5.setText("");
            amount6.setText("");
            amount7.setText("");
            amount8.setText("");
            amount9.setText("");
            amount0.setText("");
            close_game.setTextColor(getResources().getColor(R.color.accent));
            close_game.setBackground(getResources().getDrawable(R.drawable.login_button_round));
            open_game.setTextColor(getResources().getColor(R.color.md_white_1000));
            open_game.setBackground(getResources().getDrawable(R.drawable.button_gray_round));
            // The lists are empty at this point, so the bottom bar hides and the count and total
            // both show 0.
            if(fillnumber.size()>0){
                bottom_bar.setVisibility(View.VISIBLE);
            }
            else {
                bottom_bar.setVisibility(View.GONE);
            }
            bid_number.setText(""+fillnumber.size());
            total=0;
            for (int i=0;i<fillamount.size();i++){
                total=total+Integer.parseInt(fillamount.get(i));
            }
            totalamount.setText(""+total);
        });

        // Registered after the zero watcher, and both run on every change. A value above
        // constant.max_single is replaced with max_single itself, which caps each typed amount;
        // the replacement re-enters this watcher with a value that passes.
        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().isEmpty() && s != null&& Integer.parseInt(s.toString()) > constant.max_single) {
                    amount.setText(""+constant.max_single);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Does nothing when there are no bids. Otherwise it checks the balance against total and
        // opens either the confirmation dialog or the error dialog.
        submit.setOnClickListener(v->{
            if(fillnumber.size()>0){
                if (constant.balanceAvailable(main_bulk.this, total)) {
                    numb="";
                    amou="";
                    types="";
                    // Joined once here for the dialog; types keeps this value through to apicall.
                    numb= TextUtils.join(",", fillnumber);
                    amou= TextUtils.join(",", fillamount);
                    types= TextUtils.join(",", fillmarket);

                    AlertDialog.Builder builder = new AlertDialog.Builder(main_bulk.this);
                    LayoutInflater inflater = LayoutInflater.from(main_bulk.this);
                    View dialogView = inflater.inflate(R.layout.bet_confirm, null);
                    builder.setView(dialogView);
                    builder.setCancelable(true);

                    final AlertDialog  alert = builder.create();
                    // These title and submit locals are the dialog's own views and shadow the
                    // activity fields of the same names within this block.
                    TextView title=dialogView.findViewById(R.id.title);
                    RecyclerView recycler=dialogView.findViewById(R.id.recycler);
                    TextView total_bid=dialogView.findViewById(R.id.total_bid);
                    TextView total_amount=dialogView.findViewById(R.id.total_amount);
                    TextView cancel=dialogView.findViewById(R.id.cancel);
                    TextView submit=dialogView.findViewById(R.id.submit);
                    TextView before_deduction=dialogView.findViewById(R.id.before_deduction);
                    TextView after_deduction=dialogView.findViewById(R.id.after_deduction);
                    // Capture the current date
                    Date c = Calendar.getInstance().getTime();
                    // Today's date in dd-MMM-yyyy form, using the device's default locale for the
                    // month text.
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String formattedDate = df.format(c);

                    title.setText(market+" - "+formattedDate);
                    total_bid.setText(""+fillnumber.size());
                    total_amount.setText(""+total);
                    // Shows the balance before this bid set and the balance with total deducted,
                    // both taken from constant.
                    before_deduction.setText(constant.getCurrentBalance(main_bulk.this));
                    after_deduction.setText(constant.balanceCalc(main_bulk.this, total));
                    // The confirmation list reads the same three live lists, so each row shows a
                    // number, its amount and its market.
                    AdapterSingleGamesConfirm adapterSingleGamesConfirm=new AdapterSingleGamesConfirm(main_bulk.this, fillnumber, fillamount, fillmarket);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(main_bulk.this, RecyclerView.VERTICAL, false);
                    recycler.setLayoutManager(layoutManager);
                    recycler.setAdapter(adapterSingleGamesConfirm);
                    // Dismisses first, then re-joins numbers and amounts from the lists before
                    // apicall sends them.
                    submit.setOnClickListener(v1 -> {
                        alert.dismiss();
                        numb= TextUtils.join(",", fillnumber);
                        amou= TextUtils.join(",", fillamount);
                        apicall();
                           });
                    cancel.setOnClickListener(v1 -> alert.dismiss());
                    alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    alert.show();
                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(main_bulk.this);
                    LayoutInflater inflater = LayoutInflater.from(main_bulk.this);
                    View dialogView = inflater.inflate(R.layout.msg_dialog_error, null);
                    TextView close=dialogView.findViewById(R.id.close);
                    TextView msg=dialogView.findViewById(R.id.msg);
                    builder.setView(dialogView);
                    // Not cancelable, so only the close button dismisses this error dialog.
                    builder.setCancelable(false);

                    final AlertDialog  alert = builder.create();
                    close.setOnClickListener(v1 -> alert.dismiss());
                    alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    alert.show();
                }

            }
        });

        // Each label passes its digit as a string; handleClick and handleLongClick use that string
        // both for list lookups and to pick the amount label.
        title0.setOnClickListener(view1 -> {
            handleClick("0");
        });
        title1.setOnClickListener(view1 -> {
            handleClick("1");
        });
        title2.setOnClickListener(view1 -> {
            handleClick("2");
        });
        title3.setOnClickListener(view1 -> {
            handleClick("3");
        });
        title4.setOnClickListener(view1 -> {
            handleClick("4");
        });
        title5.setOnClickListener(view1 -> {
            handleClick("5");
        });
        title6.setOnClickListener(view1 -> {
            handleClick("6");
        });
        title7.setOnClickListener(view1 -> {
            handleClick("7");
        });
        title8.setOnClickListener(view1 -> {
            handleClick("8");
        });
        title9.setOnClickListener(view1 -> {
            handleClick("9");
        });
        // Returning true consumes the long press, so the same gesture does not also fire the tap
        // handler and add the amount.
        title0.setOnLongClickListener(view1 -> {
            handleLongClick("0");
            return true;
        });
        title1.setOnLongClickListener(view1 -> {
            handleLongClick("1");
            return true;
        });
        title2.setOnLongClickListener(view1 -> {
            handleLongClick("2");
            return true;
        });
        title3.setOnLongClickListener(view1 -> {
            handleLongClick("3");
            return true;
        });
        title4.setOnLongClickListener(view1 -> {
            handleLongClick("4");
            return true;
        });
        title5.setOnLongClickListener(view1 -> {
            handleLongClick("5");
            return true;
        });
        title6.setOnLongClickListener(view1 -> {
            handleLongClick("6");
            return true;
        });
        title7.setOnLongClickListener(view1 -> {
            handleLongClick("7");
            return true;
        });
        title8.setOnLongClickListener(view1 -> {
            handleLongClick("8");
            return true;
        });
        title9.setOnLongClickListener(view1 -> {
            handleLongClick("9");
            return true;
        });
    }
    /**
     * A long press removes the digit's bid from all three lists at one index, clears its label and
     * recomputes the total and the bid count. A digit with no bid is ignored.
     */
    public void handleLongClick(String number) {
        Log.e("SAS", "ASC");
        if(fillnumber.contains(number)){
            // A single index drives all three removals, which keeps the parallel lists aligned.
            // Because a digit is stored at most once, the first index is the only one.
            int index=fillnumber.indexOf(number);
            fillnumber.remove(index);
            fillamount.remove(index);
            fillmarket.remove(index);
            switch(number){
                case "1":
                    amount1.setText("");
                    break;
                case "2":
                    amount2.setText("");
                    break;
                case "3":
                    amount3.setText("");
                    break;
                case "4":
                    amount4.setText("");
                    break;
                case "5":
                    amount5.setText("");
                    break;
                case "6":
                    amount6.setText("");
                    break;
                case "7":
                    amount7.setText("");
                    break;
                case "8":
                    amount8.setText("");
                    break;
                case "9":
                    amount9.setText("");
                    break;
                case "0":
                    amount0.setText("");
                    break;
            }
            // Rebuilt from the remaining amounts; for example, removing a 50 bid from [100, 50]
            // leaves total 100.
            total=0;
            for (int i=0;i<fillamount.size();i++){
                total=total+Integer.parseInt(fillamount.get(i));
            }
            totalamount.setText(""+total);
            if(fillnumber.size()>0){
                bottom_bar.setVisibility(View.VISIBLE);
            }
            else {
                bottom_bar.setVisibility(View.GONE);
            }
            bid_number.setText(""+fillnumber.size());
        }
    }
    /**
     * A tap adds the typed amount to the digit's bid, but only if that amount is at least min_bet
     * from preferences, which falls back to constant.min_single when unset. An existing bid is
     * removed and re-appended with the summed amount, so it moves to the end of the lists and
     * takes the current session. For example, with bids [5, 3] holding [100, 20] and a typed 50,
     * tapping 5 gives [3, 5] with amounts [20, 150]. A rejected amount sets an error on the input
     * field and leaves the lists as they were.
     */
    public void handleClick(String number){
        Log.e("SccAS", "ASC");
        if(fillnumber.contains(number)){

            int index=fillnumber.indexOf(number);
            // Read before the removal, because the index no longer points at this bid once the
            // lists shift.
            int prvsamount=Integer.parseInt(fillamount.get(index));
            fillnumber.remove(index);
            fillamount.remove(index);
            String prvsmarket=fillmarket.remove(index);

            // Only the typed amount is compared with the minimum; the summed amount is stored as
            // it is.
            if(!amount.getText().toString().isEmpty()&&Integer.parseInt(amount.getText().toString())>=
                    Integer.parseInt(getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("min_bet", constant.min_single +""))){
                fillnumber.add(number);
                fillamount.add(""+(Integer.parseInt(amount.getText().toString())+prvsamount));

                // When there is no timing, the market follows selectedType. Otherwise an empty
                // string still occupies the slot, so fillmarket stays the same length as the other
                // two lists.
                if(timing.equals("")){
                    if(selectedType==0){
                        fillmarket.add("OPEN");
                    }
                    else {
                        fillmarket.add("CLOSE");
                    }
                }
                else {
                    fillmarket.add("");
                }

                total=0;
                for (int i=0;i<fillamount.size();i++){
                    total=total+Integer.parseInt(fillamount.get(i));
                }
                totalamount.setText(""+total);
                if(fillnumber.size()>0){
                    bottom_bar.setVisibility(View.VISIBLE);
                }
                else {
                    bottom_bar.setVisibility(View.GONE);
                }
                bid_number.setText(""+fillnumber.size());

                // The digit's label shows the summed amount, recomputed the same way it was stored
                // in fillamount.
                switch(number){
                    case "1":
                        amount1.setText(""+(Integer.parseInt(amount.getText().toString())+prvsamount));
                        break;
                    case "2":
                        amount2.setText(""+(Integer.parseInt(amount.getText().toString())+prvsamount));
                        break;
                    case "3":
                        amount3.setText(""+(Integer.parseInt(amount.getText().toString())+prvsamount));
                        break;
                    case "4":
                        amount4.setText(""+(Integer.parseInt(amount.getText().toString())+prvsamount));
                        break;
                    case "5":
                        amount5.setText(""+(Integer.parseInt(amount.getText().toString())+prvsamount));
                        break;
                    case "6":
                        amount6.setText(""+(Integer.parseInt(amount.getText().toString())+prvsamount));
                        break;
                    case "7":
                        amount7.setText(""+(Integer.parseInt(amount.getText().toString())+prvsamount));
                        break;
                    case "8":
                        amount8.setText(""+(Integer.parseInt(amount.getText().toString())+prvsamount));
                        break;
                    case "9":
                        amount9.setText(""+(Integer.parseInt(amount.getText().toString())+prvsamount));
                        break;
                    case "0":
                        amount0.setText(""+(Integer.parseInt(amount.getText().toString())+prvsamount));
                        break;
                }
            }
            else {
                // The bid goes back where it was, unchanged.
                fillnumber.add(index, number);
                fillamount.add(index, ""+prvsamount);
                fillmarket.add(index, prvsmarket);
                // The message uses the same minimum as the check above and constant.max_single as
                // the upper bound that the amount watcher enforces.
                amount.setError("Enter amount between "+Integer.parseInt(getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("min_bet", constant.min_single +""))+" - "+constant.max_single);
            }
            // Runs after both outcomes; after a rejected tap it yields the same total as before.
            total=0;
            for (int i=0;i<fillamount.size();i++){
                total=total+Integer.parseInt(fillamount.get(i));
            }
            totalamount.setText(""+total);
        }
        else {
            // The digit has no bid yet, so it is appended with the typed text as its amount once
            // it passes the same minimum check.
            if(!amount.getText().toString().isEmpty()&&Integer.parseInt(amount.getText().toString())>=
                    Integer.parseInt(getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("min_bet", constant.min_single +""))){
                fillnumber.add(number);
                // Stored as typed; the watchers have already stripped a leading zero or minus and
                // capped the value at max_single.
                fillamount.add(amount.getText().toString());

                if(timing.equals("")){
                    if(selectedType==0){
                        fillmarket.add("OPEN");
                    }
                    else {
                        fillmarket.add("CLOSE");
                    }
                }
                else {
                    fillmarket.add("");
                }

                total=0;
                for (int i=0;i<fillamount.size();i++){
                    total=total+Integer.parseInt(fillamount.get(i));
                }
                totalamount.setText(""+total);
                if(fillnumber.size()>0){
                    bottom_bar.setVisibility(View.VISIBLE);
                }
                else {
                    bottom_bar.setVisibility(View.GONE);
                }
                bid_number.setText(""+fillnumber.size());
                // The label shows exactly the string stored in fillamount for this digit.
                switch(number){
                    case "1":
                        amount1.setText(amount.getText().toString());
                        break;
                    case "2":
                        amount2.setText(amount.getText().toString());
                        break;
                    case "3":
                        amount3.setText(amount.getText().toString());
                        break;
                    case "4":
                        amount4.setText(amount.getText().toString());
                        break;
                    case "5":
                        amount5.setText(amount.getText().toString());
                        break;
                    case "6":
                        amount6.setText(amount.getText().toString());
                        break;
                    case "7":
                        amount7.setText(amount.getText().toString());
                        break;
                    case "8":
                        amount8.setText(amount.getText().toString());
                        break;
                    case "9":
                        amount9.setText(amount.getText().toString());
                        break;
                    case "0":
                        amount0.setText(amount.getText().toString());
                        break;
                }
            }
            else {
                amount.setError("Enter amount between "+Integer.parseInt(getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("min_bet", constant.min_single +""))+" - "+constant.max_single);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with Application.activityStarted in onResume, so the Application's foreground
        // tracking sees each pause and resume.
        Application.activityStopped(); // Notify Application that activity has stopped.
    }
    private void checkLock(){
        // Acts only when Application reports the lock. The session dialog appears when the pin has
        // not been marked as asked, or when an mpin is stored.
        if(Application.getIsLocked()){
            SharedPreferences preferences=getSharedPreferences(constant.prefs, MODE_PRIVATE);
            if(!preferences.getString("is_pin_asked", "").equals("true")||!preferences.getString("mpin", "").equals("")){
                AlertDialog.Builder builder = new AlertDialog.Builder(main_bulk.this);
                LayoutInflater inflater = LayoutInflater.from(main_bulk.this);
                View dialogView = inflater.inflate(R.layout.session_msg, null);
                TextView close=dialogView.findViewById(R.id.close);
                builder.setView(dialogView);
                // Not cancelable, so the only way out is the close button, which opens the lock
                // screen.
                builder.setCancelable(false);

                final AlertDialog  alert = builder.create();
                close.setOnClickListener(v1 -> {
                    alert.dismiss();
                    Intent intent= new Intent(main_bulk.this, LockScreen.class);
                    // Launched through the registered launcher, so a RESULT_OK return runs
                    // checkLock again; if the lock still holds, the dialog comes back.
                    lockScreenLauncher.launch(intent);
                });
                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alert.show();
            }
        }
    }
    @Override
    protected void onResume() {
        // Refreshes the shown balance on every return to this screen, for example after the lock
        // screen or another activity.
        balance.setText(constant.getCurrentBalance(this));
        super.onResume();
        Application.activityStarted(); // Notify Application that activity has started.
        // Runs after activityStarted, so the lock state it reads already reflects this resume.
        checkLock();
    }
    private void apicall() {
        Functions functions=new Functions();
        // Sends the joined numbers, amounts and markets along with timing and market to
        // Functions.placeBet, with an empty string as the last argument. Any response handling
        // happens inside placeBet.
        functions.placeBet(main_bulk.this, numb, amou, types, timing, market, "");
    }

    private void initViews() {

        back= findViewById(R.id.back);
        type= findViewById(R.id.type);
        amount= findViewById(R.id.amount);
        recyclerview= findViewById(R.id.recyclerview);
        totalamount= findViewById(R.id.totalamount);
        submit= findViewById(R.id.submit);

        title= findViewById(R.id.title);
        balance= findViewById(R.id.balance);
        // title and screenTitle are both bound to R.id.title, so they refer to the same view.
        screenTitle= findViewById(R.id.title);
        open_game= findViewById(R.id.open_game);
        close_game= findViewById(R.id.close_game);
        bottom_bar= findViewById(R.id.bottom_bar);
        bid_number= findViewById(R.id.bid_number);
        title1= findViewById(R.id.title1);
        amount1= findViewById(R.id.amount1);
        title2= findViewById(R.id.title2);
        amount2= findViewById(R.id.amount2);
        title3= findViewById(R.id.title3);
        amount3= findViewById(R.id.amount3);
        title4= findViewById(R.id.title4);
        amount4= findViewById(R.id.amount4);
        title5= findViewById(R.id.title5);
        amount5= findViewById(R.id.amount5);
        title6= findViewById(R.id.title6);
        amount6= findViewById(R.id.amount6);
        title7= findViewById(R.id.title7);
        amount7= findViewById(R.id.amount7);
        title8= findViewById(R.id.title8);
        amount8= findViewById(R.id.amount8);
        title9= findViewById(R.id.title9);
        amount9= findViewById(R.id.amount9);
        title0= findViewById(R.id.title0);
        amount0= findViewById(R.id.amount0);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing discards the pending bids, which exist only in this activity's fields.
                finish();
            }
        });
    }
}
