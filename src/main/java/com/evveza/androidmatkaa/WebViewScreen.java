/*
 * Hosts a web page in a WebView and turns some of its navigations into app actions. The page URL
 * comes from the "url" extra. Links with a non-http scheme go to an external app, two fixed URLs
 * end the screen by opening TransactionUpdate with type "success" or "fail", and everything else
 * loads in place. Downloads of data: URLs are hex-encoded and opened through img_download.php.
 * Back steps through web history before returning to deposit_money.
 */
package com.evveza.androidmatkaa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;

public class WebViewScreen extends AppCompatActivity {

    private WebView myWebView;
    public ProgressDialog waitingDialog;
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_screen);


        // Find the WebView in the layout
        myWebView = findViewById(R.id.main);

        // define setJavaScriptEnabled as true
        // then only the web page is displayed
        // in the webview
        WebSettings mywebsettings = myWebView.getSettings();
        mywebsettings.setJavaScriptEnabled(true);

        // load the URL passed in the intent extra "url"
        myWebView.loadUrl(getIntent().getStringExtra("url"));

        // WebViewClient() is a custom client that will be invoked when a user clicks on a link within the webpage
        myWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                Log.e("urlz",url);
                // Any scheme not starting with http, such as upi:, goes to an external app; the
                // prefix test also sends https to the branch below.
                if(!url.startsWith("http")) {
                    Log.e("1urlz",url);
                    try{

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        // Returning true on both paths stops the WebView from trying to load a
                        // scheme it cannot handle itself.
                        return true;
                    }catch(Exception e){
                        Toast.makeText(WebViewScreen.this, "No Application installed for UPI", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                } else {
                    if (url.equals("https://failed.com/")){
                        Log.e("4urlz",url);
                        startActivity(new Intent(WebViewScreen.this,TransactionUpdate.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("type","fail"));
                        finish();
                        return true;
                    }
                    else if (url.equals("https://success.com/")){
                        Log.e("6urlz",url);
                        startActivity(new Intent(WebViewScreen.this,TransactionUpdate.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("type","success"));
                        finish();
                        return true;
                    }else{
                        // false lets the WebView load the page itself.
                        return false;
                    }
                }
            }
        });

        myWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Log.e("url",url);
            if (url.startsWith("data:")) {
                byte[] data;
                try {
                    // UTF-8 is a charset every Java platform must support, so this catch is not
                    // expected to run.
                    data = url.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }

                // create a string containing the hexadecimal representation of the data
                StringBuilder hexString = new StringBuilder();
                // Each byte becomes exactly two uppercase hex digits, with negative bytes
                // formatted as their unsigned value; for example, "data:" becomes 646174613A.
                for (byte b : data) {
                    hexString.append(String.format("%02X", b));
                }

                // open the server download page with the hex-encoded data
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The whole URL, prefix included, goes under the base64 query parameter and opens
                // through ACTION_VIEW rather than inside this WebView.
                i.setData(Uri.parse(constant.prefix+"img_download.php?base64="+hexString));
                startActivity(i);
            }else{
                // A download of either fixed URL ends the screen the same way as the navigation
                // handler does.
                if (url.equals("https://failed.com/")){
                    startActivity(new Intent(WebViewScreen.this,TransactionUpdate.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("type","fail"));
                    finish();
                }
                else if (url.equals("https://success.com/")){
                    startActivity(new Intent(WebViewScreen.this,TransactionUpdate.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("type","success"));
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Walks back through the WebView's history first; only when none is left does it open
        // deposit_money and close this screen.
        if (myWebView.canGoBack()) {
            myWebView.goBack();
        } else {
            startActivity(new Intent(WebViewScreen.this, deposit_money.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
        }
    }
}
