package com.lge.lgevcharger;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Sets the language on the context's own resources, so that its later getString calls use it,
     * and returns that context.
     */
    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Resources resources = context.getResources();
        // This works on a copy of the current configuration, so only the locale changes;
        // updateConfiguration then applies it to these resources in place.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
