package com.evveza.androidmatkaa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds app-wide settings and helpers that read the shared preferences file named by prefs.
 */
public class constant {
    static String prefs = "cuevasoft";
    static Boolean isDarkMode = false;

    static String starlineMarket = "Main Starline";
    static String jackpotMarket = "Main Jackpot";


    static String domain = "app-server.example";
    static String REVERB_KEY = "YOUR_REVERB_KEY";
    static String socket_url = "wss://"+domain;
    // A run may point the app at another server (the tests point it at the stand-in).
    static String project_root = System.getProperty("project_root", "https://"+domain);

    /**
     * These limits are copied from Application once, when this class is first loaded; later
     * changes there are not seen here.
     */
    static int min_total = Application.min_total;
    static int max_total = Application.max_total;

    static int min_single  = Application.min_single ;
    static int max_single = Application.max_single;

    static int min_deposit = 500;


    static String prefix = project_root+"/api/";

    public static String getWhatsapp(Context context) {
        String number = context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getString("whatsapp", "");
        if (number.contains("+91")) {
            return "http://wa.me/" + context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getString("whatsapp", "");
        } else {
            return "http://wa.me/" + "+91" + context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getString("whatsapp", "");
        }
    }

    public static String getCurrentBalance(Context context)
    {
        // Returns "0" when no wallet value is stored.
        return context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getString("wallet", "0");
    }

    public static boolean balanceAvailable(Context context,int requiredBalance)
    {
        // A missing wallet counts as 0, and a non-numeric stored value makes parseDouble throw. A
        // balance equal to requiredBalance is enough.
        double balance = Double.parseDouble(context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getString("wallet", "0"));
        if(balance < requiredBalance)
            return false;
        else
            return true;
    }

    public static String balanceCalc(Context context,int diff)
    {
        // Only computes the result and leaves the stored wallet unchanged. The result is formatted
        // as a double: wallet "100" with diff 30 gives "70.0".
        Double balance = Double.parseDouble(context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getString("wallet", "0"));
        return ""+(balance-diff);
    }

    /**
     * The Activity check must come first because an Activity is also a ContextWrapper and would
     * otherwise be unwrapped. Other wrappers are unwrapped by one level only.
     */
    private Context getDialogContext(Context originalContext) {
        // Check if the original context is already an Activity context
        if (originalContext instanceof Activity) {
            return originalContext;
        }

        // If it's a ContextWrapper, try to extract the base context
        if (originalContext instanceof ContextWrapper) {
            return ((ContextWrapper) originalContext).getBaseContext();
        }

        // Log a warning if we encounter an unexpected context type
        Log.w("DialogHelper", "Attempting to show dialog with inappropriate context. This may cause errors.");
        return originalContext;
    }

    /**
     * When both "error" and "errors" are present, only "error" is used.
     */
    public void showErrorDialog(Context context, JSONObject responseJson) {
        StringBuilder errorMessages = new StringBuilder();
        Context dialogContext = getDialogContext(context);

        try {
            // Handle single error case (when response contains an "error" string)
            if (responseJson.has("error")) {

                // These two messages get their own dialog, and the early return keeps the generic
                // dialog below from also showing.
                if(responseJson.getString("error").equals("Session expired") || responseJson.getString("error").equals("User blocked"))
                {

                    // Create and show the dialog

                    // Create the AlertDialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);

                    // Inflate the custom layout
                    LayoutInflater inflater = LayoutInflater.from(dialogContext);
                    View dialogView = inflater.inflate(R.layout.msg_dialog_error, null);

                    // Get references to views in the custom layout
                    TextView close = dialogView.findViewById(R.id.close);
                    TextView msgView = dialogView.findViewById(R.id.msg);

                    // Set the error message
                    msgView.setText(responseJson.getString("error"));

                    // Set up the dialog to use the custom layout
                    builder.setView(dialogView);
                    builder.setCancelable(false); // Prevent the dialog from being cancelled

                    // Create the AlertDialog object
                    AlertDialog alert = builder.create();

                    // Close clears the stored session and restarts from the splash screen
                    close.setOnClickListener(v -> {
                        alert.dismiss();
                        // Clears every stored key in this preferences file, including wallet and
                        // whatsapp, before the splash screen starts.
                        context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().apply();
                        context.startActivity(new Intent(context, splash.class));
                    });

                    // Make the dialog window background transparent
                    alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    // Show the dialog
                    alert.show();

                    return;

                }

                errorMessages.append("• ").append(responseJson.getString("error")).append("\n");
            }
            // Handle multiple errors case (when response contains "errors" object with arrays)
            else if (responseJson.has("errors")) {
                JSONObject errors = responseJson.getJSONObject("errors");
                Iterator<String> keys = errors.keys();

                // Iterate over each key in the 'errors' object
                while (keys.hasNext()) {
                    String field = keys.next();
                    // Field values that are neither an array nor a string are skipped without
                    // adding a message.
                    Object fieldError = errors.get(field);

                    // If the field contains an array of error messages
                    if (fieldError instanceof JSONArray) {
                        JSONArray fieldErrors = (JSONArray) fieldError;
                        for (int i = 0; i < fieldErrors.length(); i++) {
                            errorMessages.append("• ").append(fieldErrors.getString(i)).append("\n");
                        }
                    }
                    // If the field contains a single error message
                    else if (fieldError instanceof String) {
                        errorMessages.append("• ").append(fieldError).append("\n");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Messages gathered before the failure are kept, and this text is added after them.
            errorMessages.append("An error occurred while processing the response.");
        }

        // Ensure errorMessages is not empty
        if (errorMessages.length() == 0) {
            errorMessages.append("An unknown error occurred.");
        }

        // Create and show the dialog


                // Create the AlertDialog
                AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);

                // Inflate the custom layout
                LayoutInflater inflater = LayoutInflater.from(dialogContext);
                View dialogView = inflater.inflate(R.layout.msg_dialog_error, null);

                // Get references to views in the custom layout
                TextView ok = dialogView.findViewById(R.id.close);
                TextView msgView = dialogView.findViewById(R.id.msg);

                // Set the error message
                msgView.setText(errorMessages.toString());

                // Set up the dialog to use the custom layout
                builder.setView(dialogView);
                builder.setCancelable(false); // Prevent the dialog from being cancelled

                // Create the AlertDialog object
                AlertDialog alert = builder.create();

                // Set the click listener for the Close button
                ok.setOnClickListener(v -> {
                    // Unlike the session dialog, this one only dismisses and keeps the stored
                    // data.
                    alert.dismiss(); // Dismiss the dialog
                });

                // Make the dialog window background transparent
                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                // Show the dialog
                alert.show();

    }

}
