package com.evveza.androidmatkaa;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The languages this device offers.
 */
public class language {

    // Display names (in the current locale) of the languages the system has resources for.
    public static List<String> getLanguages() {
        List<String> languages = new ArrayList<>();
        for (String tag : Resources.getSystem().getAssets().getLocales()) {
            String name = Locale.forLanguageTag(tag).getDisplayLanguage();
            if (!name.isEmpty() && !languages.contains(name)) {
                languages.add(name);
            }
        }
        return languages;
    }
}
