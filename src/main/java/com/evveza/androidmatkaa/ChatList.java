/*
 * Shows the signed-in account's conversation list and keeps it current. apicall reloads the whole
 * list from the server, using the stored session token, on every resume and on each
 * pull-to-refresh. A local broadcast receiver, registered only between onResume and onPause, moves
 * a conversation to the top when a push notification carries its chat id, or inserts a new one
 * there. The conversations list is shared by the adapter, the receiver and the request callbacks,
 * and each change is followed by notifyDataSetChanged. A floating button opens two actions: a
 * dialog that posts one message to every user through sendToAll, and a jump to ChatStart to pick a
 * single user.
 */
package com.evveza.androidmatkaa;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatList extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * Endpoint for the conversation-list GET, built once when the activity object is created.
     */
    String recentChats = constant.project_root+"/conversations";
    /**
     * The adapter is handed this same list object in onCreate, so the code changes it in place
     * with clear, add and remove and then notifies the adapter, rather than assigning a new list.
     */
    ArrayList<Conversation> conversations;
    AdapterConversation adapterConversation;
    /**
     * Handles local broadcasts with the action "FCM_NOTIFICATION". It is created in onCreate,
     * registered in onResume and unregistered in onPause, so it only runs while this screen is in
     * the foreground.
     */
    BroadcastReceiver fcmReceiver; // Declare BroadcastReceiver
    private FloatingActionButton fabMain, fabSendToAll, fabSendToSingle;
    private LinearLayout layoutSendToAll, layoutSendToSingle;
    /**
     * True while the two sub-menu rows are shown. toggleFabMenu flips it, and onResume resets it
     * to false.
     */
    private boolean isFabOpen = false;
    private SwipeRefreshLayout swiperefresh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);

        // Must run before the adapter is attached, because initViews is what assigns recyclerView
        // from the inflated layout.
        initViews();
        // Initialize ArrayList and Adapter
        conversations = new ArrayList<>();
        adapterConversation = new AdapterConversation(this, conversations);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapterConversation);

        // Subscribe to FCM topic
        FirebaseMessaging.getInstance().subscribeToTopic("chat_admin").addOnCompleteListener(task -> {

        });

        // Initialize BroadcastReceiver
        fcmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only chat_id decides whether anything happens. name, mobile and body are passed
                // on as read, even when the broadcast leaves them out.
                String title = intent.getStringExtra("title");
                String body = intent.getStringExtra("body");
                String chat_id = intent.getStringExtra("chat_id");
                String mobile = intent.getStringExtra("mobile");
                String name = intent.getStringExtra("name");
                // A broadcast without a chat_id extra only logs and leaves the list unchanged.
                if (chat_id != null) {
                    Log.e("chat_id", chat_id);
                    moveConversationToTop(chat_id,name,mobile,body);
                } else {
                    Log.e("chat_id", "Chat ID is null");
                }
            }
        };
    }

    /**
     * Searches the list linearly for the chat id. On a match it removes that item, marks it new,
     * gives it the notification body as its last message and reinserts it at index 0. Example:
     * with [A, B, C] and a notification for C, the list becomes [C, A, B] and keeps its size of 3.
     * The break stops at the first match, so only one entry moves.
     */
    private void moveConversationToTop(String chatId, String name, String mobile, String body) {
        Log.e("moveConversationToTop",chatId);
        boolean checkIfExist = false;

        for(int i = 0; i<conversations.size(); i++)
        {
            if(conversations.get(i).getChatId().equals(chatId)){
                // remove(i) followed by add(0, …) keeps the list size unchanged. The loop exits
                // right after, so the shifted indexes are never read again.
                Conversation conversation = conversations.remove(i);
                conversation.setIsNewMessage(true);
                conversation.setLastMessage(body);
                conversations.add(0,conversation);
                adapterConversation.notifyDataSetChanged();
                checkIfExist = true;
                Log.e("moveConversationToTop","true");
                break;
            }
        }

        // A chat id that is not in the list yet, such as a new conversation since the last load,
        // gets a fresh entry at the top instead.
        if(!checkIfExist){
            Log.e("moveConversationToTop","false");
            // Built from the notification fields in the same argument order apicall uses (name,
            // flag, mobile, id, last message, unseen flag). Both flags are true here, so the entry
            // shows as unseen.
            Conversation conversation = new Conversation(name, true, mobile, chatId, body, true);
            conversations.add(0,conversation);
            adapterConversation.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        // The list is reloaded on every return to this screen, and not only on the first show.
        super.onResume();

        // Returning to the screen fades out and hides the sub-menu rows if they were left open,
        // so the next tap on the main button opens the menu again.
        if (isFabOpen) {
            layoutSendToAll.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
            layoutSendToSingle.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
            layoutSendToAll.setVisibility(View.GONE);
            layoutSendToSingle.setVisibility(View.GONE);
            isFabOpen = false;
        }
        // Register receiver to listen for FCM notifications
        apicall();
        // Registered after the reload has been queued. Broadcasts sent while the screen was paused
        // never reach this receiver, so the apicall reload is what brings those changes in.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                fcmReceiver, new IntentFilter("FCM_NOTIFICATION"));
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so each resume registers the receiver once and
        // each pause removes it.
        super.onPause();
        // Unregister receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fcmReceiver);
    }

    /**
     * Fetches the conversation list with the stored session token and replaces the whole list with
     * the result.
     */
    private void apicall() {

        // A new progress dialog is created on each call. Every path through the response and error
        // handlers hides it.
        final ViewDialog progressDialog = new ViewDialog(this);
        progressDialog.showDialog();

        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.GET, recentChats,
                response -> {
                    Log.e("response", response);
                    progressDialog.hideDialog();
                    try {
                        // Expects an array of objects, each with "id", "user" {mobile, name} and
                        // "last_message" {message, is_seen}. A missing key throws JSONException
                        // and ends the loop at that element.
                        JSONArray jsonArray = new JSONArray(response);
                        // Cleared before refilling, so the server's result replaces the list. This
                        // includes entries that the receiver inserted or moved since the last
                        // load.
                        conversations.clear();
                        for (int i = 0; jsonArray.length() > i; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            JSONObject userObject = jsonObject.getJSONObject("user");
                            String mobile = userObject.getString("mobile");
                            String name = userObject.getString("name");
                            JSONObject lastMessageObject = jsonObject.getJSONObject("last_message");
                            String last_message = lastMessageObject.getString("message");

                            boolean unseen = false;
                            // Only an is_seen of exactly 0 marks the conversation unseen. Any
                            // other number counts as seen.
                            if(lastMessageObject.getInt("is_seen") == 0){
                                unseen = true;
                            }

                            // The id is read with getString, so a numeric id from the server
                            // becomes its string form. moveConversationToTop later compares it
                            // against the chat_id extra.
                            Conversation conversation = new Conversation(name,false, mobile, jsonObject.getString("id"),last_message,unseen);

                            conversations.add(conversation);
                        }
                        adapterConversation.notifyDataSetChanged();
                        // Stops the pull-to-refresh spinner started by the swipe listener; a load
                        // from onResume has no spinner to stop. A failed load stops it too.
                        if(swiperefresh.isRefreshing())
                            swiperefresh.setRefreshing(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.hideDialog();
                        swiperefresh.setRefreshing(false);
                    }
                },
                error -> {
                    // For an HTTP error with a body, the body is parsed as JSON and its "error"
                    // text is shown in a toast. If that text is exactly "Session expired", all
                    // stored preferences are cleared and splash is started. A body that is not
                    // JSON, or has no "error" key, is only printed.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            JSONObject jsonError = new JSONObject(new String(error.networkResponse.data));
                            Toast.makeText(ChatList.this, jsonError.getString("error"), Toast.LENGTH_SHORT).show();
                            if(jsonError.getString("error").equals("Session expired")) {
                                SharedPreferences preferences = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.clear().apply();
                                startActivity(new Intent(ChatList.this, splash.class));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs for every error, with or without a body, so the dialog and the refresh
                    // spinner always stop.
                    error.printStackTrace();
                    progressDialog.hideDialog();
                    swiperefresh.setRefreshing(false);
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                SharedPreferences preferences = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);
                String sessionToken = preferences.getString("session", null);
                params.put("X-Session-Token", sessionToken);
                return params;
            }

        };

        // Set retry policy
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Add request to Volley RequestQueue
        requestQueue.add(postRequest);
    }

    /**
     * Each branch starts a fade and sets visibility right away. The flag is flipped only at the
     * end, so the branch chosen reflects the state before this tap.
     */
    private void toggleFabMenu() {
        if (isFabOpen) {
            // Close the menu
            layoutSendToAll.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
            layoutSendToSingle.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
            layoutSendToAll.setVisibility(View.GONE);
            layoutSendToSingle.setVisibility(View.GONE);
        } else {
            // Open the menu
            layoutSendToAll.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
            layoutSendToSingle.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
            layoutSendToAll.setVisibility(View.VISIBLE);
            layoutSendToSingle.setVisibility(View.VISIBLE);
        }
        isFabOpen = !isFabOpen;
    }

    /**
     * Must be called after setContentView, since every findViewById here looks in that layout.
     */
    public void initViews()
    {
        recyclerView = findViewById(R.id.recyclerView);
        // Initialize views
        fabMain = findViewById(R.id.fab_main);
        fabSendToAll = findViewById(R.id.fab_send_to_all);
        fabSendToSingle = findViewById(R.id.fab_send_to_single);
        layoutSendToAll = findViewById(R.id.layout_send_to_all);
        layoutSendToSingle = findViewById(R.id.layout_send_to_single);
        swiperefresh = findViewById(R.id.swiperefresh);

        swiperefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                            // A pull-to-refresh runs the same full reload as onResume. apicall
                            // stops the spinner on success, on parse failure and on network error.
                            apicall();
                    }
                }
        );

        // Set click listeners
        fabMain.setOnClickListener(view -> toggleFabMenu());

        // This row and fabSendToAll build the same dialog from send_to_all, so a change to one
        // should also be made to the other.
        layoutSendToAll.setOnClickListener(view -> {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.send_to_all,null);
            alert.setView(dialogView);
            alert.setCancelable(true);
            AlertDialog alertDialog = alert.create();

            EditText message = dialogView.findViewById(R.id.message);

            TextView cancel = dialogView.findViewById(R.id.cancel);
            TextView submit = dialogView.findViewById(R.id.submit);

            // The dialog is dismissed before the check. An empty message therefore shows a toast,
            // and the user has to reopen the dialog to try again. Only the exact empty string is
            // rejected, so whitespace is sent.
            submit.setOnClickListener(view1 -> {
                alertDialog.dismiss();
                if (message.getText().toString().equals("")) {
                    Toast.makeText(this, "Please enter message", Toast.LENGTH_SHORT).show();
                } else {
                    sendToAll(message.getText().toString());
                }
            });

            cancel.setOnClickListener(view1 -> {
                alertDialog.dismiss();
            });

            // Replaces the dialog window's default background with a transparent one before
            // showing it.
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.show();
        });

        // Opens ChatStart, where the user searches for one user and starts a chat with them.
        layoutSendToSingle.setOnClickListener(view -> {
            startActivity(new Intent(ChatList.this,ChatStart.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });


        fabSendToAll.setOnClickListener(view -> {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.send_to_all,null);
            alert.setView(dialogView);
            alert.setCancelable(true);
            AlertDialog alertDialog = alert.create();

            EditText message = dialogView.findViewById(R.id.message);

            TextView cancel = dialogView.findViewById(R.id.cancel);
            TextView submit = dialogView.findViewById(R.id.submit);

            // Same flow as the row's dialog above: dismiss, reject an empty string, otherwise post
            // the text through sendToAll.
            submit.setOnClickListener(view1 -> {
                alertDialog.dismiss();
                if (message.getText().toString().equals("")) {
                    Toast.makeText(this, "Please enter message", Toast.LENGTH_SHORT).show();
                } else {
                    sendToAll(message.getText().toString());
                }
            });

            cancel.setOnClickListener(view1 -> {
                alertDialog.dismiss();
            });

            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.show();

        });


        // Same destination as the layoutSendToSingle row.
        fabSendToSingle.setOnClickListener(view -> {
            startActivity(new Intent(ChatList.this,ChatStart.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });

    }

    /**
     * POSTs the text as the form field "content". The response is read as a JSON array of objects
     * with a "message" field. Each element whose message equals "Message sent to all users" starts
     * an apicall reload. conversations is cleared before the loop, so the list stays empty unless
     * a reload refills it.
     */
    private void sendToAll(String msg) {

        final ViewDialog progressDialog = new ViewDialog(this);
        progressDialog.showDialog();

        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.project_root+"/conversations/sendMessageToAll",
                response -> {
                    Log.e("response", response);
                    progressDialog.hideDialog();
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        conversations.clear();
                        for (int i = 0; jsonArray.length() > i; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String message = jsonObject.getString("message");

                            if(message.equals("Message sent to all users"))
                                apicall();
                        }
                        adapterConversation.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.hideDialog();
                    }
                },
                error -> {
                    // Any request failure, including an HTTP error status, shows the same
                    // connection toast, and the server's error body is not read.
                    error.printStackTrace();
                    progressDialog.hideDialog();
                    Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                SharedPreferences preferences = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);
                String sessionToken = preferences.getString("session", null);
                params.put("X-Session-Token", sessionToken);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> map = new HashMap<>();
                map.put("content", msg);
                return map;
            }
        };

        // Set retry policy
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Add request to Volley RequestQueue
        requestQueue.add(postRequest);
    }
}
