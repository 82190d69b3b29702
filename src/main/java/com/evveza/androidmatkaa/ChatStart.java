/*
 * Lets the user search for other users and open a chat with one of them. Pressing Enter in the
 * search field runs apicall, which GETs the search endpoint with the URL-encoded query and refills
 * conversations with placeholder rows. The activity hands itself to AdapterStartConversation as
 * its findChatId callback. startingChat passes a mobile number to getChatId, which asks the server
 * for the chat id, opens ChatScreen with it as the "chat_id" extra and finishes this screen.
 */
package com.evveza.androidmatkaa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatStart extends AppCompatActivity implements findChatId {

    RecyclerView recyclerView;
    EditText search;
    /**
     * Holds this same activity. It is used only as the callback handed to the adapter.
     */
    findChatId findChatId;
    /**
     * Given to the adapter in onCreate and refilled in place by apicall, so the adapter and this
     * activity always see the same rows.
     */
    ArrayList<Conversation> conversations = new ArrayList<>();
    AdapterStartConversation adapterConversation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_start);

        search = findViewById(R.id.search);
        recyclerView = findViewById(R.id.recyclerView);
        findChatId = this;

        findViewById(R.id.back).setOnClickListener(view -> {
            onBackPressed();
        });


        // The adapter receives the callback along with the list, which is how a tapped row can
        // reach startingChat.
        adapterConversation = new AdapterStartConversation(this, conversations,findChatId);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapterConversation);


        // The search runs only on the Enter key, once per press (on its key up), and other keys
        // pass through to the field. The list is made visible once a search has been started.
        search.setOnKeyListener((v, keyCode, event) -> {
            // Returning true for both the down and up events of Enter consumes the key, so the
            // field does not act on Enter itself.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    apicall();
                    // Show results once a search is started
                    recyclerView.setVisibility(View.VISIBLE);
                }
                return true;
            }
            return false;
        });

    }

    /**
     * The query is read from the field when the request is built, and Uri.encode escapes
     * characters such as spaces and slashes so the query stays one path segment. An empty field
     * produces a URL ending in "/search/".
     */
    private void apicall() {

        final ViewDialog progressDialog = new ViewDialog(this);
        progressDialog.showDialog();

        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.GET, constant.project_root+"/conversations/search/"+Uri.encode(search.getText().toString()),
                response -> {
                    Log.e("response", response);
                    progressDialog.hideDialog();
                    try {
                        // Expects an array of objects with "name" and "mobile". A missing key ends
                        // parsing there and shows the connection toast.
                        JSONArray jsonArray = new JSONArray(response);
                        // Each search replaces the previous results instead of adding to them.
                        conversations.clear();
                        for (int i = 0; jsonArray.length() > i; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String name = jsonObject.getString("name");
                            String mobile = jsonObject.getString("mobile");

                            // Search results carry no chat, so each row gets the chat id "0" and
                            // the text "Start chat". The real id is fetched by getChatId when a
                            // chat is started.
                            Conversation conversation = new Conversation(name,false, mobile, "0","Start chat",false);

                            conversations.add(conversation);
                        }
                        adapterConversation.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.hideDialog();
                        Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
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
     * Looks up the chat for the given mobile number. The response must be a JSON object with "id",
     * and that value is passed to ChatScreen as "chat_id".
     */
    private void getChatId(String mobile) {

        final ViewDialog progressDialog = new ViewDialog(this);
        progressDialog.showDialog();

        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.GET, constant.project_root+"/conversations/findChat/"+mobile,
                response -> {
                    Log.e("response", response);
                    progressDialog.hideDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        startActivity(new Intent(this, ChatScreen.class).putExtra("chat_id",jsonObject.getString("id")));
                        // Finishing removes the search screen, so leaving ChatScreen does not
                        // return to the search results.
                        finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.hideDialog();
                        Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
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

    @Override
    public void startingChat(String mobile) {
        getChatId(mobile);
    }
}
