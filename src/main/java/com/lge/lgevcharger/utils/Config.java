/*
 * Static helpers that read and write strings and ints in the app's private SharedPreferences file,
 * which is named after the package, plus global debug flags.
 */
package com.lge.lgevcharger.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {

    public static boolean DEBUG = false;
    public static boolean LOG_SAVE = false;

    public static String ver_kic = "0.2.38";
    public static String ver_aic = "0.2.50";

    public static String getString(String key, Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        // A missing key gives an empty string rather than null.
        return sharedPref.getString(key, "");
    }

    public static void setString(String key, String value, Context context) {
        SharedPreferences sh = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putString(key, value);
        // apply writes to disk in the background, so the value is visible to later reads at once
        // but may not be saved yet.
        editor.apply();
    }

    public static int getInt(String key, Context context) {
        int value = 0;
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
            // An absent key gives -1, while an exception during the lookup leaves the 0 default,
            // so 0 and -1 mean different things.
            value = sharedPref.getInt(key, -1);
        } catch (Exception e) {
        }
        return value;
    }

    public static void setInt(String key, int value, Context context) {
        SharedPreferences sh = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putInt(key, value);
        editor.apply();
    }

}
