/*
 * Checks the codes of ValidateUtil.password, and that Util.setLocale keeps the current language
 * when no region is stored.
 */
package com.lge.lgevcharger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.Util;
import com.lge.lgevcharger.utils.ValidateUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules the login and settings screens rest on. */
public class AppRulesTest extends AppTestBase {

    @Test
    public void passwordRulesGiveTheirCodes() {
        // The checks run in order, so "abcdefghij0123456789x", with 21 characters, gives 6 before
        // its runs are seen, and "pass word1" gives 8 for the space.
        String[] passwords = {"Charge#2024", "pass111word", "pass123word", "abc12", "abcdefghij0123456789x",
                "password", "pass word1"};
        int[] codes = new int[passwords.length];
        for (int i = 0; i < passwords.length; i++) {
            codes[i] = ValidateUtil.password(passwords[i]);
        }
        assertArrayEquals(new int[] {0, 3, 4, 5, 6, 7, 8}, codes);
    }

    @Test
    public void noRegionChosenLeavesTheLanguageAsItIs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        LocaleHelper.setLocale(activity, "fr");
        // Region -1 means none chosen, so the French set just before must survive setLocale.
        Config.setInt("app_settings_loc", -1, app);
        Util.setLocale(app, activity);
        assertEquals("Connexion", activity.getString(R.string.menu_login));
    }
}
