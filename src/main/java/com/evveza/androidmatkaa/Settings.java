/*
 * Runs the settings screen: the wallet balance, a choice between English and Hindi, four switches
 * that join or leave push topics, and links to other screens. Each switch mirrors its topic in a
 * shared preference holding "1" or "0", written only after the subscribe or unsubscribe task
 * completes. Choosing a language saves "lang", updates the locale and recreates the activity. If
 * Hindi isn't in the language list, a dialog sends the user to the system locale settings instead.
 * onResume marks the activity started and runs checkLock, which can open LockScreen; an OK result
 * from LockScreen runs checkLock again.
 */
package com.evveza.androidmatkaa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;
import java.util.Locale;

public class Settings extends AppCompatActivity {
    TextView balance;
    LinearLayout my_bids,home,funds,support;
    private android.widget.ImageView back;
    SharedPreferences preferences;
    SwitchCompat main_notification,game_notification,king_starline,king_jackpot;
    RadioGroup language_group;
    RadioButton english;
    RadioButton hindi;
    /**
     * Registered in onCreate, before the activity starts, as the Activity Result API requires.
     * checkLock uses it to launch LockScreen.
     */
    ActivityResultLauncher<Intent> lockScreenLauncher;
    LinearLayout passbook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();

        lockScreenLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        checkLock();
                    }
                }
        );

        // Any saved value other than "en", including "hi", checks Hindi. This runs before the
        // listener is attached, so restoring the choice does not save the language again or
        // recreate the screen.
        if(getSharedPreferences(constant.prefs, Context.MODE_PRIVATE).getString("lang", "en").equals("en")){
            english.setChecked(true);
        }else{
            hindi.setChecked(true);
        }

        language_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // English is applied without a check; Hindi first looks itself up in the language
                // list.
                if (i == R.id.english) {
                    LocaleManager.setNewLocale(Settings.this,"en");
                    String languageToLoad = "en";
                    Locale locale = new Locale(languageToLoad);
                    Locale.setDefault(locale);
                    // The locale goes on a new Configuration, which is pushed into the base
                    // context's resources, so lookups made before recreate already use it.
                    Configuration config = new Configuration();
                    config.locale = locale;
                    Settings.this.getBaseContext().getResources().updateConfiguration(config,
                            Settings.this.getBaseContext().getResources().getDisplayMetrics());
                    try {
                        // Reads the activity's label resource again, so the title appears in the
                        // new language. A labelRes of 0 means no label is set, and the title is
                        // left as it is.
                        ActivityInfo activityInfo = Settings.this.getPackageManager().getActivityInfo(Settings.this.getComponentName(),
                                PackageManager.GET_META_DATA);
                        if(activityInfo.labelRes != 0)
                            Settings.this.setTitle(activityInfo.labelRes);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    Settings.this.getSharedPreferences(constant.prefs, Context.MODE_PRIVATE).edit().putString("lang", languageToLoad).apply();
                    // recreate runs onCreate again, which reads the saved "lang" and checks the
                    // matching radio button.
                    Settings.this.recreate();
                } else if (i == R.id.hindi){
                    LocaleManager.setNewLocale(Settings.this,"hi");
                    String languageToLoad = "hi";
                    Locale locale = new Locale(languageToLoad);
                    // Compares the list against the display name of "hi" in the current default
                    // locale, for example "Hindi" when the default is English. The check runs
                    // before Locale.setDefault changes that default.
                    if (isLanguageInList(language.getLanguages(),locale)) {
                        Locale.setDefault(locale);
                        Configuration config = new Configuration();
                        config.locale = locale;
                        Settings.this.getBaseContext().getResources().updateConfiguration(config,
                                Settings.this.getBaseContext().getResources().getDisplayMetrics());
                        try {
                            ActivityInfo activityInfo = Settings.this.getPackageManager().getActivityInfo(Settings.this.getComponentName(),
                                    PackageManager.GET_META_DATA);
                            if(activityInfo.labelRes != 0)
                                Settings.this.setTitle(activityInfo.labelRes);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        Settings.this.getSharedPreferences(constant.prefs, Context.MODE_PRIVATE).edit().putString("lang", languageToLoad).apply();
                        Settings.this.recreate();
                    } else {
                        // Nothing is saved in this branch, so "lang" keeps its old value. The
                        // dialog can't be cancelled, and its submit button is the only way out; it
                        // leads to the system locale settings.
                        Dialog dialog = new Dialog(Settings.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.lang);
                        RelativeLayout submit = dialog.findViewById(R.id.submit);
                        submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                Intent intent = new Intent(android.provider.Settings.ACTION_LOCALE_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });
    }

    /**
     * Does a case-insensitive match of each entry against the locale's display language name. A
     * null or empty list returns false.
     */
    private static boolean isLanguageInList(List<String> list, Locale locale) {
        if (list == null) {
            return false;
        } else {
            for (String item : list) {
                if (item.equalsIgnoreCase(locale.getDisplayLanguage())) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Called on every pause, paired with Application.activityStarted on every resume.
        Application.activityStopped();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.activityStarted();
        // Runs on every resume, including after recreate and when LockScreen returns.
        checkLock();
    }

    private void checkLock() {
        // Acts only while the app-wide lock flag is set.
        if (Application.getIsLocked()) {
            SharedPreferences preferences = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);
            // Shows the prompt when the pin was never asked, or when an MPIN is stored. The only
            // case skipped is a pin that was asked with no MPIN stored, for example is_pin_asked
            // "true" and mpin "".
            if (!preferences.getString("is_pin_asked", "").equals("true")
                    || !preferences.getString("mpin", "").equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.session_msg,null);
                TextView close = dialogView.findViewById(R.id.close);

                builder.setView(dialogView);
                // Not cancellable, so the close button is the only way out, and it always leads to
                // LockScreen.
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                close.setOnClickListener(v1 -> {
                    alert.dismiss();
                    Intent intent = new Intent(Settings.this,LockScreen.class);
                    // When LockScreen returns RESULT_OK, the launcher callback runs checkLock. Any
                    // other result does nothing there, but onResume still runs checkLock when this
                    // activity comes back.
                    lockScreenLauncher.launch(intent);
                });
                // Makes the dialog window background transparent, so only the inflated layout
                // draws.
                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alert.show();
            }
        }
    }

    public void initView(){
        back = findViewById(R.id.back);
        balance = findViewById(R.id.balance);
        // The balance is read once here and is not refreshed in onResume.
        balance.setText(constant.getCurrentBalance(this));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        preferences = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);

        /*Initialize bottom navigation*/
        my_bids = findViewById(R.id.my_bids);
        funds = findViewById(R.id.funds);

        support = findViewById(R.id.support);

        passbook = findViewById(R.id.passbook);


        home = findViewById(R.id.home);
        main_notification = findViewById(R.id.main_notification);
        game_notification = findViewById(R.id.game_notification);
        king_starline = findViewById(R.id.king_starline);
        king_jackpot = findViewById(R.id.king_jackpot);

        language_group = findViewById(R.id.language_group);
        english = findViewById(R.id.english);
        hindi = findViewById(R.id.hindi);

        // A switch starts on only when its key holds "1"; a missing key or "0" starts it off. The
        // initial setChecked runs before the listener is attached, so it does not subscribe or
        // unsubscribe.
        if (preferences.getString("result", null) != null) {
            main_notification.setChecked(preferences.getString("result", "null").equals("1"));
        } else {
            main_notification.setChecked(false);
        }

        // The preference is written in the completion listener without checking whether the task
        // succeeded, so it records the last request made.
        main_notification.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                FirebaseMessaging.getInstance().subscribeToTopic("result").addOnCompleteListener(task -> {
                    preferences.edit().putString("result", "1").apply();
                });
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("result").addOnCompleteListener(task -> {
                    preferences.edit().putString("result", "0").apply();
                });
            }
        });

        // Same pattern for the "all" topic. For every switch here, the preference key equals the
        // topic name.
        if (preferences.getString("all", null) != null) {
            game_notification.setChecked(preferences.getString("all", null).equals("1"));
        } else {
            game_notification.setChecked(false);
        }

        game_notification.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                FirebaseMessaging.getInstance().subscribeToTopic("all").addOnCompleteListener(task -> {
                    preferences.edit().putString("all", "1").apply();
                });
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("all").addOnCompleteListener(task -> {
                    preferences.edit().putString("all", "0").apply();
                });
            }
        });
        if (preferences.getString("starline", null) != null) {
            king_starline.setChecked(preferences.getString("starline", null).equals("1"));
        } else {
            king_starline.setChecked(false);
        }

        king_starline.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                FirebaseMessaging.getInstance().subscribeToTopic("starline").addOnCompleteListener(task -> {
                    preferences.edit().putString("starline", "1").apply();
                });
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("starline").addOnCompleteListener(task -> {
                    preferences.edit().putString("starline", "0").apply();
                });
            }
        });

        // king_jackpot is stored under, and subscribes to, the "delhi" topic.
        if (preferences.getString("delhi", null) != null) {
            king_jackpot.setChecked(preferences.getString("delhi", null).equals("1"));
        } else {
            king_jackpot.setChecked(false);
        }

        king_jackpot.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                FirebaseMessaging.getInstance().subscribeToTopic("delhi").addOnCompleteListener(task -> {
                    preferences.edit().putString("delhi", "1").apply();
                });
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("delhi").addOnCompleteListener(task -> {
                    preferences.edit().putString("delhi", "0").apply();
                });
            }
        });
        /*handle clicks*/
        home.setOnClickListener(view -> {
            // Home, passbook, bids and funds each finish this screen after starting their target,
            // so back from there does not return to settings.
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        });

        passbook.setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), com.evveza.androidmatkaa.passbook.class));
            finish();
        });

        my_bids.setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), com.evveza.androidmatkaa.my_bids.class));
            finish();
        });

        funds.setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), com.evveza.androidmatkaa.funds.class));
            finish();
        });

        support.setOnClickListener(view -> {
            // Support is the only link that keeps this activity open. Its URL is opened by
            // whatever app handles ACTION_VIEW for it.
            String url = constant.getWhatsapp(getApplicationContext());
            Uri uri = Uri.parse(url); // missing 'http://' will cause crashed
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(sendIntent);
        });
    }
}
