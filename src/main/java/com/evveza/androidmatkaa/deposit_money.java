/*
 * Runs the deposit screen: the user types or taps an amount, then picks a direct UPI app payment,
 * a web gateway page or the manual deposit screen. Flags in the preferences file decide which of
 * these route buttons are shown. A direct UPI payment makes two server calls around the external
 * app. startUpiPayment stores a client-made hashKey and the server's hash in fields; the UPI
 * helper then reports back through onActivityResult and onPaymentSuccess, and updateUpiPayment
 * sends both values with the app's reference numbers. Every route except the QR and UPI icons
 * first passes checkMinimumAmount, and onResume re-checks the app lock.
 */
package com.evveza.androidmatkaa;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.evveza.androidmatkaa.constant.prefix;
import static com.evveza.androidmatkaa.constant.prefs;
import static com.evveza.androidmatkaa.constant.project_root;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own UPIPayment helper, so payment outcomes arrive at
 * onPaymentSuccess and onPaymentError.
 */
public class deposit_money extends AppCompatActivity implements UPIPaymentListener {
    /**
     * A new dialog replaces this one at the start of each server request. That request's response,
     * error and parse-failure paths each hide it.
     */
    ViewDialog progressDialog;
    /**
     * Value returned by start_direct_upi. updateUpiPayment sends it back, so it must be set before
     * a payment result arrives.
     */
    String hash;
    /**
     * Ten-character key made fresh for each direct or web payment attempt. The direct flow sends
     * the same key to both the start and the verify call.
     */
    String hashKey;
    LinearLayout upi_gateway, imb_gateway;
    private LinearLayout pay_from_upi_gateway;

    TextView wallet, deposit_msg;
    EditText amount;
    private LinearLayout paytmIcon;
    private LinearLayout gpayIcon;
    private LinearLayout phonepeIcon;
    /**
     * Created in onCreate after the views. onActivityResult forwards to it, so it must exist
     * before any payment returns.
     */
    private UPIPayment upiPayment;
    LinearLayout upi_icon, bank_icon, qr_icon;
    /**
     * Registered in initViews during onCreate, since the activity result API requires registration
     * before the activity starts. checkLock uses it from onResume.
     */
    ActivityResultLauncher<Intent> lockScreenLauncher;

    TextView phonepe_text, gpay_text, paytm_text;

    /**
     * initViews binds the view fields and registers the lock launcher. enableDisableGateway and
     * the click listeners below rely on those fields, so it runs first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_money);


        // Initialize the views
        initViews();
        createQuickDepositGrid();
        enableDisableGateway();


        upiPayment = new UPIPayment(this);
        upiPayment.setUPIPaymentListener(this);


        // Each app button passes its own type string, which start_direct_upi receives as "type"
        // and UPIPayment.startPayment receives as the target app. The gateway buttons pass the
        // path segment appended to project_root + "/gateway/".
        paytmIcon.setOnClickListener(v -> startUpiPayment("paytm"));

        upi_gateway.setOnClickListener(v -> webbased("upigateway"));
        imb_gateway.setOnClickListener(v -> webbased("imbgateway"));
        gpayIcon.setOnClickListener(v -> startUpiPayment("gpay"));
        phonepeIcon.setOnClickListener(v -> startUpiPayment("phonepe"));
        pay_from_upi_gateway.setOnClickListener(v -> webbased("payfromupigateway"));
    }

    /**
     * Shows or hides each payment route from string flags in the preferences file. Only the exact
     * value "1" counts as on, and a missing key reads as "0". The three UPI app buttons are set
     * only when direct_upi is "1"; otherwise directUPI is skipped and they keep the visibility
     * given by the layout.
     */
    public void enableDisableGateway() {


        //online
        if (getSharedPreferences(prefs, MODE_PRIVATE).getString("direct_upi", "0").equals("1")) {
            directUPI();
        }

        //bank
        if (getSharedPreferences(prefs, MODE_PRIVATE).getString("manual_payment_system", "0").equals("1")) {
            bank_icon.setVisibility(VISIBLE);
        } else {
            bank_icon.setVisibility(GONE);
        }


        //webbased

        if (getSharedPreferences(prefs, MODE_PRIVATE).getString("upi_gateway", "0").equals("1")) {
            upi_gateway.setVisibility(VISIBLE);
        } else {
            upi_gateway.setVisibility(GONE);
        }
        if (getSharedPreferences(prefs, MODE_PRIVATE).getString("imb_gateway", "0").equals("1")) {
            imb_gateway.setVisibility(VISIBLE);
        } else {
            imb_gateway.setVisibility(GONE);
        }

        Log.e("edsa", "efsdc" + getSharedPreferences(prefs, MODE_PRIVATE).getString("pay_from_upi", "0"));

        if (getSharedPreferences(prefs, MODE_PRIVATE).getString("pay_from_upi", "0").equals("1")) {
            pay_from_upi_gateway.setVisibility(VISIBLE);
        } else {
            pay_from_upi_gateway.setVisibility(android.view.View.GONE);
        }


    }

    /**
     * Starts a direct UPI payment in two steps: it asks start_direct_upi to register the attempt,
     * then on success hands the amount to the UPI app through the helper. The payment result comes
     * back later via onActivityResult, not from this method.
     */
    private void startUpiPayment(String upiApp) {

        // Check minimum deposit amount
        if (!checkMinimumAmount()) return;

        progressDialog=new ViewDialog(this);
        progressDialog.showDialog();
        // A new key is made per attempt and kept in the field, where updateUpiPayment reads it
        // after the app returns.
        hashKey = randomString(10);
        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());
        final String url = prefix + "start_direct_upi";

// Request a string response from the provided URL.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    // response
                    progressDialog.hideDialog();
                    try {
                        //Creating a json object from the response String
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("success")) {
                            //If the response is success make a payment
                            hash = jsonObject.getString("hash");


                            // The app gets the amount with two decimals appended, so an entry of
                            // 500 is sent as "500.00". The server received the plain "500" in
                            // getParams.
                            upiPayment.startPayment(this, amount.getText().toString() + ".00", upiApp);
                        } else {
                            //If not success show an alert dialog with the response message.
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(jsonObject.getString("msg"));
                            builder.setCancelable(true);
                            // Okay also finishes the activity, so a rejected start takes the user
                            // out of the deposit screen.
                            builder.setNegativeButton("Okay", (dialog, id) -> {
                                dialog.cancel();
                                finish();
                            });

                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } catch (JSONException e) {
                        //Any exception occurs during the json conversion show some error message
                        e.printStackTrace();
                        progressDialog.hideDialog();
                        // Parse failures land here and show the shared error dialog with an empty
                        // object. A missing success or hash key counts, because getBoolean and
                        // getString throw.
                        new constant().showErrorDialog(this, new JSONObject());
                    }


                },
                error -> {
                    error.printStackTrace();
                    progressDialog.hideDialog();
                    // A network error only shows a toast. The screen stays open so the user can
                    // try again.
                    Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("session", getSharedPreferences(prefs, MODE_PRIVATE).getString("session", null));
                params.put("amount", amount.getText().toString());
                params.put("hash_key",hashKey);
                params.put("type",upiApp);
                return params;
            }
        };
        // Each request in this class uses the same retry setup: a timeout value of 0 with Volley's
        // default retry count and backoff multiplier.
        int socketTimeout = 0;
        com.android.volley.RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
// Add the request to the RequestQueue.
        requestQueue.add(postRequest);
    }

    /**
     * Second half of a direct payment, called from onPaymentSuccess with the app's approval and
     * transaction references. It relies on hash and hashKey left by startUpiPayment for the same
     * attempt, since both go to verify_direct_upi along with the references.
     */
    private void updateUpiPayment(String refNo, String refId) {
        progressDialog=new ViewDialog(this);
        progressDialog.showDialog();
        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());

        final String url = prefix + "verify_direct_upi";

// Request a string response from the provided URL.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    // response
                    Log.e("edsa", "efsdc" + response);
                    progressDialog.hideDialog();
                    try {
                        //Creating a json object from the response String
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("success")) {
                            //If the payment is verified go back to the main screen
                            Toast.makeText(deposit_money.this, "Coins added to wallet", Toast.LENGTH_SHORT).show();
                            // MainActivity is started with FLAG_ACTIVITY_NEW_TASK and this screen
                            // finishes, so it is off the back stack.
                            startActivity(new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            finish();

                        } else {

                            // A failed verification with msg shows the server's title and msg.
                            // getString throws when title is absent, so such a reply ends in the
                            // catch block and its generic error dialog. Closing the dialog returns
                            // to the main screen, as a success does.
                            if(jsonObject.has("msg")){
                                new androidx.appcompat.app.AlertDialog.Builder(this)
                                        .setTitle(jsonObject.getString("title"))
                                        .setMessage(jsonObject.getString("msg"))
                                        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                startActivity(new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                                finish();
                                            }
                                        }).show();

                            }else{
                                //If not success show an alert dialog with the response message.
                                constant helper = new constant();
                                // Without msg, the whole reply object is passed to the shared
                                // error dialog.
                                helper.showErrorDialog(this,jsonObject);
                            }

                        }
                    } catch (JSONException e) {
                        //Any exception occurs during the json conversion show some error message
                        e.printStackTrace();
                        progressDialog.hideDialog();
                        new constant().showErrorDialog(this, new JSONObject());
                    }


                },
                error -> {
                    error.printStackTrace();
                    progressDialog.hideDialog();
                    Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("hash_key", hashKey);
                params.put("hash", hash);
                params.put("session", getSharedPreferences(prefs, MODE_PRIVATE).getString("session", null));
                params.put("ref_no", refNo);
                params.put("ref_id", refId);

                return params;
            }
        };
        int socketTimeout = 0;
        com.android.volley.RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
// Add the request to the RequestQueue.
        requestQueue.add(postRequest);
    }


    /**
     * Opens a hosted payment page for a gateway. After the amount check it POSTs session and
     * amount to project_root + "/gateway/" + type and opens the payment_url from the reply. For
     * example, type "upigateway" posts to project_root + "/gateway/upigateway".
     */
    private void webbased(String type) {

        // Check minimum deposit amount
        if (!checkMinimumAmount()) return;

        Log.e("weburl", project_root + "/gateway/" + type);
        progressDialog=new ViewDialog(this);
        progressDialog.showDialog();
        hashKey = randomString(10);
        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());

        final String gatewayUrl = project_root + "/gateway/" + type;

// Request a string response from the provided URL.
        StringRequest postRequest = new StringRequest(Request.Method.POST, gatewayUrl,
                response -> {
                    // response
                    Log.e("edsa", "efsdc" + response);
                    progressDialog.hideDialog();
                    try {
                        //Creating a json object from the response String
                        JSONObject jsonObject = new JSONObject(response);
                        // Only the presence of payment_url matters here. A reply without it goes
                        // to the shared error dialog, whatever its other fields.
                        if (jsonObject.has("payment_url")) {
                            //If the response has a payment page open it

                            String url = jsonObject.getString("payment_url");

                            Uri uri = Uri.parse(url);
                            // Only the exact value "within" opens the page in the in-app
                            // WebViewScreen, which also closes this screen. Any other value,
                            // including the default "0", opens a custom tab and leaves this screen
                            // open underneath.
                            if (getSharedPreferences(prefs, MODE_PRIVATE).getString("gateway_window", "0").equals("within")) {
                                startActivity(new Intent(this, WebViewScreen.class).putExtra("url", url));
                                finish();
                            } else {
                                CustomTabsIntent.Builder customIntent = new CustomTabsIntent.Builder();

                                customIntent.setToolbarColor(ContextCompat.getColor(this, R.color.accent));
                                customIntent.build().intent.setPackage("com.android.chrome");
                                customIntent.build().launchUrl(this, uri);
                            }


                        } else {
                            //If not success show an alert dialog with the response message.
                            constant helper = new constant();
                            helper.showErrorDialog(this,jsonObject);

                        }
                    } catch (JSONException e) {
                        //Any exception occurs during the json conversion show some error message
                        e.printStackTrace();
                        progressDialog.hideDialog();
                        new constant().showErrorDialog(this, new JSONObject());
                    }


                },
                error -> {
                    error.printStackTrace();
                    progressDialog.hideDialog();
                    Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("session", getSharedPreferences(prefs, MODE_PRIVATE).getString("session", null));
                params.put("amount", amount.getText().toString());
                return params;
            }
        };
        int socketTimeout = 0;
        com.android.volley.RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
// Add the request to the RequestQueue.
        requestQueue.add(postRequest);
    }


    /**
     * Binds every view field, fills the balance and limits text, and wires the help, video, back,
     * lock and manual deposit controls. It must run before enableDisableGateway and checkLock,
     * which use these fields.
     */
    private void initViews() {
        amount = findViewById(R.id.amount);
        paytmIcon = findViewById(R.id.paytm_icon);
        gpayIcon = findViewById(R.id.gpay_icon);
        phonepeIcon = findViewById(R.id.phonepe_icon);
        bank_icon = findViewById(R.id.bank_icon);
        qr_icon = findViewById(R.id.qr_icon);
        upi_icon = findViewById(R.id.upi_icon);

        phonepe_text = findViewById(R.id.phonepe_text);
        gpay_text = findViewById(R.id.gpay_text);
        paytm_text = findViewById(R.id.paytm_text);

        upi_gateway = findViewById(R.id.upi_gateway);
        imb_gateway = findViewById(R.id.imb_gateway);
        pay_from_upi_gateway = findViewById(R.id.pay_from_upi_gateway);
        wallet = findViewById(R.id.wallet);
        deposit_msg = findViewById(R.id.deposit_msg);

        // Balance text is set once here, from constant.
        wallet.setText(constant.getCurrentBalance(this));
        // The help button opens the URL constant supplies with ACTION_VIEW, leaving it to the
        // system to pick the app that handles it.
        findViewById(R.id.help).setOnClickListener(view -> {
            String url = constant.getWhatsapp(getApplicationContext());
            Uri uri = Uri.parse(url);
            Intent sendIntent = new Intent(Intent.ACTION_VIEW,
                    uri);
            startActivity(sendIntent);
        });

        // The shown minimum uses the same min_deposit key and "10" default as checkMinimumAmount,
        // so the message and the check agree.
        deposit_msg.setText("Minimum Deposit :- ₹" + getSharedPreferences(prefs, MODE_PRIVATE).getString("min_deposit", "10") + "\nMaximum Deposit :- No Limit Automatic Point Add Karne m Problem ho to Whatsapp Message Kare");

        findViewById(R.id.how_it_works).setOnClickListener(v -> {
            // The link is read with an empty default and showYouTubeVideoPopup parses it into a
            // video id.
            String youtubeLink = getSharedPreferences(prefs, MODE_PRIVATE).getString("deposit_video_link", "");

            showYouTubeVideoPopup(youtubeLink);
        });

        findViewById(R.id.back).
                setOnClickListener(v -> onBackPressed());

        // Register the launcher
        lockScreenLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only RESULT_OK re-runs checkLock. Any other result leaves the lock state
                    // unchecked until the next onResume.
                    if (result.getResultCode() == RESULT_OK) {
                        // User successfully entered MPIN, check the lock state again

                        checkLock();


                    }
                });

        // The bank route checks the amount and passes it on as the "amount" extra. The QR and UPI
        // icons below open the same manual_deposit screen with no amount and no check.
        bank_icon.setOnClickListener(v -> {
            if (checkMinimumAmount()) {
                startActivity(new Intent(this, manual_deposit.class).putExtra("amount", amount.getText().toString()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });

        qr_icon.setOnClickListener(v -> {

            startActivity(new Intent(this, manual_deposit.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
        upi_icon.setOnClickListener(v -> {

            startActivity(new Intent(this, manual_deposit.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });


    }


    /**
     * Method called after receiving the payment response from the payment application.
     * The result is handed to the UPI payment helper, which reports back to this listener.
     *
     * @param requestCode Request code.
     * @param resultCode  Result code.
     * @param data        Data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        upiPayment.processPaymentResult(requestCode, resultCode, data);
    }

    /**
     * The approval reference goes out as ref_no and the transaction reference as ref_id in
     * updateUpiPayment.
     */
    @Override
    public void onPaymentSuccess(UPIPaymentResponse paymentResponse) {
        //If payment is success send the approval reference number and transaction reference id to the server for verification.
        updateUpiPayment(paymentResponse.getApprovalRefNo(), paymentResponse.getTransactionRefId());

    }

    @Override
    public void onPaymentError(String message) {
        // A failure from the UPI app sends nothing to verify_direct_upi, and the helper's message
        // is not displayed.
        Toast.makeText(this, "Payment Failed", Toast.LENGTH_SHORT).show();
    }

    /**
     * Pairs with onResume to tell Application that this screen stopped or started. onResume
     * reports the start before running checkLock.
     */
    @Override
    public void onPause() {
        super.onPause();
        Application.activityStopped();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.activityStarted();
        checkLock();

    }

    /**
     * Opens LockScreen through the launcher when Application reports a lock and either
     * is_pin_asked is not "true" or a non-empty mpin is stored. With is_pin_asked "true" and an
     * empty mpin, the lock screen is skipped.
     */
    private void checkLock() {
        if (Application.getIsLocked()) {

            SharedPreferences prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);
            if (!prefs.getString("is_pin_asked", "").equals("true") || !prefs.getString("mpin", "").equals("")) {

                Intent intent = new Intent(this, LockScreen.class);
                lockScreenLauncher.launch(intent);
                // Use the launcher to start the activity instead of startActivityForResult
            }

        }
    }

    /**
     * Sixty-two symbols: ten digits, then upper and lower case letters.
     */
    static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /**
     * Shared by all instances. SecureRandom gives unpredictable draws for the payment keys.
     */
    static SecureRandom rnd = new SecureRandom();

    /**
     * Each character is drawn independently from ALPHABET through nextInt(62), which returns 0 to
     * 61, so every index is valid. A length of 10 gives one of 62^10 possible keys.
     */
    String randomString(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(ALPHABET.charAt(rnd.nextInt(ALPHABET.length())));
        return sb.toString();
    }

    /**
     * Shows a cancelable full-screen dialog holding a JavaScript-enabled WebView. The WebView
     * loads the embed page for the parsed id with autoplay=1 and rel=0 appended.
     */
    public void showYouTubeVideoPopup(String youtubeLink) {
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);

        String videoId = parseYouTubeVideoId(youtubeLink);
        String videoUrl = "https://www.youtube.com/embed/" + videoId + "?autoplay=1&rel=0";

        webView.loadUrl(videoUrl);

        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(true);
        dialog.setContentView(webView);
        dialog.show();
    }

    /**
     * Returns the text after "watch?v=", "/videos/" or "embed/", stopping at the first "#", "&" or
     * "?". It returns null when none of the three markers occurs. For example "watch?v=abc123&t=5"
     * gives "abc123"; the lookbehind keeps the marker itself out of the match.
     */
    private String parseYouTubeVideoId(String youtubeLink) {
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#&?]*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(youtubeLink);

        if (matcher.find()) {
            return matcher.group();
        }

        return null;
    }

    /**
     * Returns true only for an amount at or above min_deposit (default "10") and sets an error on
     * the field otherwise. Empty text and the exact string "0" are caught first, and other values
     * are compared as integers. With min_deposit "100", an entry of "50" fails with "Enter points
     * above 100" and "100" passes.
     */
    public boolean checkMinimumAmount() {
        // "00" does not equal "0", so it passes this line and the integer comparison below rejects
        // it instead.
        if (amount.getText().toString().isEmpty() || amount.getText().toString().equals("0")) {
            amount.setError("Enter points");
            return false;
        }

        if (Integer.parseInt(amount.getText().toString()) < Integer.parseInt(getSharedPreferences(prefs, MODE_PRIVATE).getString("min_deposit", "10"))) {
            amount.setError("Enter points above " + getSharedPreferences(prefs, MODE_PRIVATE).getString("min_deposit", "10"));
            return false;
        }

        return true;
    }

    /**
     * Fills quick_deposit_container with tappable amount cards from the comma-separated
     * quick_deposit_amounts preference, four per row. Each row has weight sum 4 and each card has
     * weight 1 with zero width, so a card takes a quarter of its row. "100,200,500,1000,2000"
     * gives a full first row and a second row holding a single quarter-width card.
     */
    private void createQuickDepositGrid() {
        LinearLayout container = findViewById(R.id.quick_deposit_container);
        // Splitting the empty default still yields one element, the empty string, so an unset
        // preference produces one blank card.
        String[] amounts = getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("quick_deposit_amounts", "").split(",");

        LinearLayout currentRow = null;
        for (int i = 0; i < amounts.length; i++) {
            // A new row is created and added at indexes 0, 4, 8 and so on, so currentRow is always
            // set before a card is added to it.
            if (i % 4 == 0) {
                currentRow = new LinearLayout(this);
                currentRow.setWeightSum(4);
                currentRow.setGravity(Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                currentRow.setLayoutParams(params);
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                container.addView(currentRow);
            }

            latobold card = new latobold(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f
            );
            params.setMargins(0, 0, 10, 10);
            card.setLayoutParams(params);
            card.setGravity(Gravity.CENTER);
            card.setTextColor(getResources().getColor(R.color.md_black_1000));
            card.setText(amounts[i].trim());
            card.setPadding(10, 5, 10, 5);
            card.setBackgroundResource(R.drawable.button_border_accent_low_thin);

            // The amount is captured per card and trimmed like the label, so a tap fills the
            // amount field with exactly the text shown.
            final String amount = amounts[i].trim(); // Capture the amount string
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Access the amount field and set the value
                    EditText amountField = findViewById(R.id.amount);

                    amountField.setText(amount);
                }
            });
            currentRow.addView(card);
        }
    }

    /**
     * Treats each of the three app buttons the same way: its enable flag decides visibility, and
     * its verify flag picks the label, "Auto Approval" when "1" and "Manual Approval" otherwise.
     * Only "1" enables a button or gives it the auto label, and missing keys read as "0".
     */
    public void directUPI(){
        //===========================================================================phonepe
        if (getSharedPreferences(prefs, MODE_PRIVATE).getString("direct_phonepe", "0").equals("1")) {

            if (getSharedPreferences(prefs, MODE_PRIVATE).getString("direct_phonepe_verify", "0").equals("1")) {
                phonepe_text.setText("Auto Approval");
            } else {
                phonepe_text.setText("Manual Approval");
            }
            phonepeIcon.setVisibility(VISIBLE);
        } else {
            phonepeIcon.setVisibility(GONE);
        }

        //===========================================================================paytm
        if (getSharedPreferences(prefs, MODE_PRIVATE).getString("direct_paytm", "0").equals("1")) {

            if (getSharedPreferences(prefs, MODE_PRIVATE).getString("direct_paytm_verify", "0").equals("1")) {
                paytm_text.setText("Auto Approval");
            } else {
                paytm_text.setText("Manual Approval");
            }
            paytmIcon.setVisibility(VISIBLE);
        } else {
            paytmIcon.setVisibility(GONE);
        }

        //===========================================================================gpay
        if (getSharedPreferences(prefs, MODE_PRIVATE).getString("direct_gpay", "0").equals("1")) {

            if (getSharedPreferences(prefs, MODE_PRIVATE).getString("direct_gpay_verify", "0").equals("1")) {
                gpay_text.setText("Auto Approval");
            } else {
                gpay_text.setText("Manual Approval");
            }
            gpayIcon.setVisibility(VISIBLE);
        } else {
            gpayIcon.setVisibility(GONE);
        }
    }
}
