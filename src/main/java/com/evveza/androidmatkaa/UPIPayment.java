package com.evveza.androidmatkaa;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a UPI app with a upi://pay intent for the payee stored in the prefs (upi_id, upi_name)
 * and reports the app's answer to the listener.
 */
public class UPIPayment {
    static final int UPI_PAYMENT_REQUEST = 1101;
    Activity activity;
    UPIPaymentListener listener;
    // The tr value of the last started payment, used when the app does not echo it back.
    String transactionRef;

    public UPIPayment(Activity activity) {
        this.activity = activity;
    }

    public void setUPIPaymentListener(UPIPaymentListener listener) {
        this.listener = listener;
    }

    /**
     * app is "paytm", "gpay" or "phonepe"; amount is sent as given, e.g. "500.00".
     */
    public void startPayment(Activity activity, String amount, String app) {
        SharedPreferences prefs = activity.getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);
        transactionRef = "TXN" + System.currentTimeMillis();
        Uri uri = new Uri.Builder().scheme("upi").authority("pay")
                .appendQueryParameter("pa", prefs.getString("upi_id", ""))
                .appendQueryParameter("pn", prefs.getString("upi_name", ""))
                .appendQueryParameter("tr", transactionRef)
                .appendQueryParameter("tn", "Add points")
                .appendQueryParameter("am", amount)
                .appendQueryParameter("cu", "INR")
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (app.equals("paytm")) {
            intent.setPackage("net.one97.paytm");
        } else if (app.equals("gpay")) {
            intent.setPackage("com.google.android.apps.nbu.paisa.user");
        } else if (app.equals("phonepe")) {
            intent.setPackage("com.phonepe.app");
        }
        try {
            activity.startActivityForResult(intent, UPI_PAYMENT_REQUEST);
        } catch (ActivityNotFoundException e) {
            listener.onPaymentError("UPI app not installed");
        }
    }

    /**
     * The app answers with a "response" extra such as
     * "txnId=..&responseCode=00&Status=SUCCESS&txnRef=..&ApprovalRefNo=..". Keys are matched
     * without regard to case.
     */
    public void processPaymentResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != UPI_PAYMENT_REQUEST) return;
        String response = data == null ? null : data.getStringExtra("response");
        if (response == null || response.isEmpty()) {
            listener.onPaymentError("Payment cancelled");
            return;
        }
        Map<String, String> values = new HashMap<>();
        for (String pair : response.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) values.put(kv[0].toLowerCase(), Uri.decode(kv[1]));
        }
        String status = values.get("status");
        if (status != null && status.equalsIgnoreCase("success")) {
            String ref = values.containsKey("txnref") ? values.get("txnref") : transactionRef;
            String approval = values.containsKey("approvalrefno") ? values.get("approvalrefno") : "";
            listener.onPaymentSuccess(new UPIPaymentResponse(approval, ref));
        } else {
            String message = "Payment failed";
            if (status != null) message += ": " + status;
            if (values.containsKey("responsecode")) message += " (code " + values.get("responsecode") + ")";
            listener.onPaymentError(message);
        }
    }
}
