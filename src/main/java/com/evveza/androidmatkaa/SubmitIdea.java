/*
 * Lets a signed-in user send a free-text idea to the server. Tapping submit checks that the field
 * is not empty and then calls apicall. apicall shows a progress dialog and queues a POST that
 * carries the stored session and the text. The response or error handler closes the dialog and
 * reports the outcome with a toast or an error dialog.
 */
package com.evveza.androidmatkaa;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitIdea extends AppCompatActivity {
    EditText input;
    TextView submit;
    ViewDialog progressDialog;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_idea);
        input=findViewById(R.id.input);
        submit=findViewById(R.id.submit);
        findViewById(R.id.back).setOnClickListener(view -> onBackPressed());
        // An empty field only shows an inline error on the input, and no request is sent.
        submit.setOnClickListener(view -> {
            if (input.getText().toString().isEmpty()){
                input.setError("Enter idea");
            }
            else {
                apicall();
            }
        });
    }

    private void apicall () {
        // The handlers below read this field when they run, so they close whichever dialog was
        // created most recently.
        progressDialog = new ViewDialog(SubmitIdea.this);
        progressDialog.showDialog();
        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, constant.prefix+"submit-idea",
                response -> {
                    progressDialog.hideDialog();
                    try {
                        // Any reply that parses as a JSON object counts as success. Its fields are
                        // never read before the input is cleared and the toast is shown.
                        JSONObject jsonObject = new JSONObject(response);
                        input.setText("");
                        Toast.makeText(SubmitIdea.this, "Idea received by our team", Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.hideDialog();
                        constant util = new constant();
                        try {
                            // Only the parse in the try block can throw, so parsing the same text
                            // again fails as well and showErrorDialog ends up with an empty
                            // JSONObject.
                            util.showErrorDialog(SubmitIdea.this, new JSONObject(response));
                        } catch (JSONException s) {
                            util.showErrorDialog(SubmitIdea.this, new JSONObject());
                        }
                    }
                },
                error -> {
                    error.printStackTrace();
                    progressDialog.hideDialog();
                    Toast.makeText(SubmitIdea.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the request body, so the idea is read from
                // the field at send time. With no stored session, the value put in the map is
                // null.
                params.put("session", getSharedPreferences(com.evveza.androidmatkaa.constant.prefs, MODE_PRIVATE).getString("session", null));
                params.put("idea", input.getText().toString());
                return params;
            }
        };
        // Initial timeout of 0 ms, with Volley's default retry count and backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);

    }
}
