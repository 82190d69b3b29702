/*
 * Applies a language code to the JVM default locale and to the given context's resources.
 */
package com.evveza.androidmatkaa;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the app's language.
 */
public class LocaleManager {

    // Sets the default locale and the resources' configuration.
    public static void setNewLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Edits a copy of the current configuration, then pushes it with updateConfiguration.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
