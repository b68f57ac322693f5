/*
 * Model-name constants and a helper that sets an Activity's language from the stored location
 * setting.
 */
package com.lge.lgevcharger.utils;

import android.app.Activity;
import android.app.Application;

import com.lge.lgevcharger.LocaleHelper;

public class Util {
    public static final String EVW011SK_SN = "EVW011SK-SN";
    public static final String EVW011SK_SR = "EVW011SK-SR";

    public static void setLocale(Application application, Activity activity){
        // Reads the setting separately in each branch; any value other than 0, 1 or 2, including
        // -1 when unset, leaves the locale unchanged.
        if (Config.getInt(KeyString.KEY_APP_SETTINGS_LOC, application) == 0) {
            LocaleHelper.setLocale(activity,"en");
        }else if(Config.getInt(KeyString.KEY_APP_SETTINGS_LOC, application) == 1){
            LocaleHelper.setLocale(activity,"ko");
        }else if(Config.getInt(KeyString.KEY_APP_SETTINGS_LOC, application) == 2){
            LocaleHelper.setLocale(activity,"fr");
        }
    }
}
