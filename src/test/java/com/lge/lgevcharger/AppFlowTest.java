/*
 * Drives the app's screens through AppTestBase's back-stack helpers as an installer would: first
 * run and login, the factory-password change, region and language switching, app settings and the
 * main menu. start, login, appSettings and switchRegion chain the screens, each returning the next
 * one brought to the front, so a test reads as a path of taps. Stored Config values for region and
 * app password are the state the screens share. A test sets them before launching MainActivity or
 * checks them after a screen saves. Popups are read and confirmed in order, each before the next
 * tap.
 */
package com.lge.lgevcharger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lge.lgevcharger.connect.ChargerConnectActivity;
import com.lge.lgevcharger.utils.Config;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

/** Jobs 1 to 5: login, app password, region and language, app settings, main menu. */
public class AppFlowTest extends AppTestBase {

    /**
     * Passes every rule in ValidateUtil.password: 11 characters, with letters, digits and a
     * symbol, and no three repeated or stepwise characters in a row.
     */
    private static final String APP_PWD = "Charge#2024";

    /**
     * Gives a View visibility constant such as View.VISIBLE or View.GONE for comparison.
     */
    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** A returning installer: region and app password already chosen. */
    private MainActivity start(int region) {
        // With both values stored, MainActivity opens on the login form rather than the region
        // screen.
        Config.setInt("app_settings_loc", region, app);
        Config.setString("app_settings_pwd", APP_PWD, app);
        return launch(MainActivity.class);
    }

    private ChargerMenuActivity login(MainActivity main, String pwd) {
        type(main, R.id.input_pw, pwd);
        click(main, R.id.confirmArea);
        // The next screen must be ChargerMenuActivity, so only a password the login accepts fits
        // here.
        return next(ChargerMenuActivity.class);
    }

    private ChargerSettingActivity appSettings(MainActivity main) {
        ChargerMenuActivity menu = login(main, APP_PWD);
        click(menu, R.id.setting_btn);
        return next(ChargerSettingActivity.class);
    }

    @Test
    public void firstRunAsksTheRegionThenLoginChecksThePassword() {
        // Nothing is stored, so MainActivity starts SettingLocalActivity first, with the home
        // button and region selector hidden and the default region already named.
        MainActivity main = launch(MainActivity.class);
        SettingLocalActivity local = next(SettingLocalActivity.class);
        assertEquals(View.GONE, shown(local, R.id.home_btn));
        assertEquals(View.GONE, shown(local, R.id.selectArea));
        assertEquals("North America - English", text(local, R.id.localText));
        click(local, R.id.confirmArea);
        assertTrue(local.isFinishing());
        // Confirming the default stores region 0.
        assertEquals(0, Config.getInt("app_settings_loc", app));

        // back() pops the finishing region screen and resumes MainActivity, now showing the login
        // form.
        back();
        assertEquals("Log in", text(main, R.id.loginTitle));
        // Each row is the typed input and the popup it must raise: an empty field and a wrong
        // six-digit password are both refused.
        String[][] tries = {{"", main.getString(R.string.pop_input_login_pw)},
                {"123456", main.getString(R.string.pop_login_fail_incorrect_pw)}};
        for (String[] t : tries) {
            type(main, R.id.input_pw, t[0]);
            click(main, R.id.confirmArea);
            assertEquals(t[1], popup());
            confirmPopup();
        }
        // With no app password stored, "000000" logs in and leads straight to setting one, so no
        // old-password field shows.
        type(main, R.id.input_pw, "000000");
        click(main, R.id.confirmArea);
        SettingPwdActivity pwd = next(SettingPwdActivity.class);
        assertEquals(View.GONE, shown(pwd, R.id.oldPwInputArea));
    }

    @Test
    public void belowAndroid12LoginAsksForTheLocationThatScanningNeeds() {
        // SDK_INT is a static field shared by every test in the JVM, so its old value is kept here
        // and restored in finally.
        int sdk = Build.VERSION.SDK_INT;
        shadowOf(app).denyPermissions("android.permission.ACCESS_FINE_LOCATION");
        // API level 30 is below Android 12, where login must ask for ACCESS_FINE_LOCATION; the
        // permission was denied above, so the request has to be made.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            MainActivity main = start(0);
            assertNotNull(shadowOf(main).getLastRequestedPermission());
            assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                    .contains("android.permission.ACCESS_FINE_LOCATION"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void factoryPasswordForcesANewAppPasswordThatTheNextLoginTakes() {
        // Only the region is stored, so the factory password still works and forces a new app
        // password.
        Config.setInt("app_settings_loc", 0, app);
        MainActivity main = launch(MainActivity.class);
        type(main, R.id.input_pw, "000000");
        click(main, R.id.confirmArea);
        SettingPwdActivity pwd = next(SettingPwdActivity.class);
        assertEquals(pwd.getString(R.string.navi_login_pw), text(pwd, R.id.tvMenuPath));
        // This path has no bottom area; it saves through the confirm area, unlike the settings
        // path, which uses btn_ok.
        assertEquals(View.GONE, shown(pwd, R.id.bottomArea));

        String format = pwd.getString(R.string.pop_pwd_not_format);
        String inRow = pwd.getString(R.string.pop_pwd_not_use_two_consecutive);
        // Rows: an empty new password asks for one; "abc12" is too short; "pass111word" has '1'
        // three times in a row; a valid password with an empty confirmation asks for it; a
        // different confirmation does not match.
        String[][] tries = {{"", "", pwd.getString(R.string.pop_enter_new_pwd)},
                {"abc12", "", format}, {"pass111word", "", inRow},
                {APP_PWD, "", pwd.getString(R.string.pop_enter_new_pwd_confirm)},
                {APP_PWD, "Charge#2025", pwd.getString(R.string.pop_pwd_not_match)}};
        for (String[] t : tries) {
            type(pwd, R.id.newPw, t[0]);
            type(pwd, R.id.newCkPw, t[1]);
            click(pwd, R.id.confirmArea);
            // The typed password doubles as the assertion message, so a failure names its row.
            assertEquals(t[0], t[2], popup());
            confirmPopup();
        }
        // The new-password field still holds APP_PWD from the last row, so only the confirmation
        // is typed.
        type(pwd, R.id.newCkPw, APP_PWD);
        click(pwd, R.id.confirmArea);
        assertTrue(pwd.isFinishing());
        next(ChargerMenuActivity.class);

        // A fresh launch shows that once an app password is stored, the factory password is no
        // longer accepted.
        main = launch(MainActivity.class);
        type(main, R.id.input_pw, "000000");
        click(main, R.id.confirmArea);
        assertEquals(main.getString(R.string.pop_login_fail_incorrect_pw), popup());
        confirmPopup();
        login(main, APP_PWD);
    }

    /** From app settings: picks the list item, saves, confirms the restart; gives the new login screen. */
    private MainActivity switchRegion(ChargerSettingActivity settings, int item) {
        click(settings, R.id.menu_loc);
        SettingLocalActivity local = next(SettingLocalActivity.class);
        assertEquals(View.VISIBLE, shown(local, R.id.selectArea));
        // The selector opens the drop-down list, and tapping an item closes it again.
        click(local, R.id.localSelArea);
        assertEquals(View.VISIBLE, shown(local, R.id.dropMenus));
        click(local, item);
        assertEquals(View.GONE, shown(local, R.id.dropMenus));
        // OK raises a restart confirmation, and confirming it starts MainActivity.
        click(local, R.id.btn_ok);
        // the popup is built on the screen, so a phone can show it
        assertSame(local, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        confirmPopup();
        return next(MainActivity.class);
    }

    @Test
    public void regionAndLanguageChangeTheTexts() {
        // The Korean item stores region 1 and relaunches the login in Korean.
        MainActivity main = switchRegion(appSettings(start(0)), R.id.menu_kor);
        assertEquals(1, Config.getInt("app_settings_loc", app));
        assertEquals("로그인", text(main, R.id.loginTitle));
        ChargerMenuActivity menu = login(main, APP_PWD);
        assertEquals("설치자 설정", text(menu, R.id.title));
        // In region 1 the load tile is hidden from the main menu.
        assertEquals(View.GONE, shown(menu, R.id.menu_load));
        click(menu, R.id.setting_btn);
        ChargerSettingActivity settings = next(ChargerSettingActivity.class);
        // Each region shows its own version string: ver_kic here, ver_aic for region 0 in the next
        // test.
        assertEquals(Config.ver_kic, text(settings, R.id.tv_version));
        click(settings, R.id.menu_opensource);
        ChargerOpenSourceActivity oss = next(ChargerOpenSourceActivity.class);
        // The open-source notice is loaded from the app's assets, one file per region.
        assertEquals("file:///android_asset/OSSNotice_kr.html",
                shadowOf((WebView) oss.findViewById(R.id.webViewPolicy)).getLastLoadedUrl());
        // Finishing the notice and going back leaves app settings at the front for the next
        // switch.
        oss.finish();
        back();

        // French and then English follow; English returns the stored region to 0.
        main = switchRegion(settings, R.id.menu_fr);
        assertEquals("Connexion", text(main, R.id.loginTitle));
        main = switchRegion(appSettings(main), R.id.menu_eng);
        assertEquals("Log in", text(main, R.id.loginTitle));
        assertEquals(0, Config.getInt("app_settings_loc", app));
    }

    @Test
    public void appSettingsChangeThePasswordShowNoticeAndVersionAndLogOut() throws Exception {
        ChargerSettingActivity settings = appSettings(start(0));
        assertEquals(Config.ver_aic, text(settings, R.id.tv_version));
        click(settings, R.id.menu_opensource);
        ChargerOpenSourceActivity oss = next(ChargerOpenSourceActivity.class);
        assertEquals("file:///android_asset/OSSNotice_us.html",
                shadowOf((WebView) oss.findViewById(R.id.webViewPolicy)).getLastLoadedUrl());
        // Both notice files must exist in assets, not only the one this region loads.
        for (String notice : new String[] {"OSSNotice_us.html", "OSSNotice_kr.html"}) {
            assertNotNull(app.getAssets().open(notice));
        }
        oss.finish();
        back();

        click(settings, R.id.menu_pwd);
        SettingPwdActivity pwd = next(SettingPwdActivity.class);
        assertEquals(View.VISIBLE, shown(pwd, R.id.oldPwInputArea));
        // When a password is already set, the confirm area is hidden and btn_ok saves instead.
        assertEquals(View.GONE, shown(pwd, R.id.confirmArea));
        // Rows: an empty old password is refused, a wrong one is incorrect, and the right one with
        // the same password as new is rejected as already in use.
        String[][] tries = {{"", "", pwd.getString(R.string.pop_enter_pwd)},
                {"Wrong#2024", "", pwd.getString(R.string.pop_pwd_incorrect)},
                {APP_PWD, APP_PWD, pwd.getString(R.string.pop_new_pwd_now_use)}};
        for (String[] t : tries) {
            type(pwd, R.id.oldPw, t[0]);
            type(pwd, R.id.newPw, t[1]);
            click(pwd, R.id.btn_ok);
            assertEquals(t[0], t[2], popup());
            confirmPopup();
        }
        // The old-password field keeps APP_PWD from the last row.
        type(pwd, R.id.newPw, "Volt!2030");
        type(pwd, R.id.newCkPw, "Volt!2030");
        click(pwd, R.id.btn_ok);
        assertTrue(pwd.isFinishing());
        // The new password replaces the stored one.
        assertEquals("Volt!2030", Config.getString("app_settings_pwd", app));
        back();

        // Log out asks first; confirming returns to MainActivity.
        click(settings, R.id.menu_logout);
        assertEquals(settings.getString(R.string.pop_logout_noti), popup());
        confirmPopup();
        next(MainActivity.class);
    }

    @Test
    public void mainMenuEnablesTilesByConnectionAndLeavesOnTheSecondBack() {
        ChargerMenuActivity menu = login(start(0), APP_PWD);
        assertEquals("Installer settings", text(menu, R.id.title));
        int[] tiles = {R.id.txt_connect, R.id.txt_setup, R.id.txt_load};
        // ARGB colours: dark for connect, the one usable tile, and grey for the tiles that need a
        // charger.
        int[] colours = {0xFF111111, 0xFFC0C0C0, 0xFFC0C0C0};
        for (int i = 0; i < tiles.length; i++) {
            assertEquals(View.VISIBLE, shown(menu, tiles[i]));
            assertEquals(colours[i], ((TextView) menu.findViewById(tiles[i])).getCurrentTextColor());
        }
        // Setup is not clickable, and tapping setup or load starts no screen; only connect opens
        // ChargerConnectActivity.
        assertFalse(menu.findViewById(R.id.menu_setup).isClickable());
        click(menu, R.id.menu_setup);
        click(menu, R.id.menu_load);
        assertNull(shadowOf(menu).getNextStartedActivity());
        click(menu, R.id.menu_connect);
        assertEquals(ChargerConnectActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // The shadow adapter is switched off and STATE_OFF is broadcast to the menu's receiver;
        // idle() runs the delivery.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();
        assertEquals(menu.getString(R.string.pop_try_bt_again), popup());
        confirmPopup();
        // After the Bluetooth error the connect tile turns grey as well.
        assertEquals(0xFFC0C0C0, ((TextView) menu.findViewById(R.id.txt_connect)).getCurrentTextColor());

        // Main-looper time moves on three seconds before the first back press, which then only
        // shows the exit toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        menu.onBackPressed();
        assertEquals(menu.getString(R.string.pop_toast_appfinish), ShadowToast.getTextOfLatestToast());
        // the second press ends the process: System.exit is refused here so that the test JVM lives on
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The thrown SecurityException shows that the second press called System.exit after
            // the screen had begun finishing.
            menu.onBackPressed();
            fail("no exit on the second back press");
        } catch (SecurityException exit) {
            assertTrue(menu.isFinishing());
        } finally {
            // Restores the state with no security manager for the tests that follow.
            System.setSecurityManager(null);
        }
    }
}
