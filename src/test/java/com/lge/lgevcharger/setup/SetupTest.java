/*
 * Drives the setup menu of a connected charger through reset, the Wi-Fi network, the server
 * address, the master settings and voice guidance. Each test reaches the menu through setupMenu or
 * connectedMenu, changes values on a screen and confirms them. It then checks the charger's
 * fields, or reopens the screen to see that the values were read back from the charger. back() and
 * next() move between the activities that the clicks start.
 */
package com.lge.lgevcharger.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.lgevcharger.AppTestBase;
import com.lge.lgevcharger.ChargerMenuActivity;
import com.lge.lgevcharger.R;
import com.lge.lgevcharger.standin.StandInCharger;
import com.lge.lgevcharger.standin.StartApp;
import com.lge.lgevcharger.utils.Config;

import org.junit.Test;

/** Jobs 9 to 13: the setup menu of a connected charger and the screens it opens. */
public class SetupTest extends AppTestBase {

    private static final String PASSWORD = "4321abcd";
    private StandInCharger charger;

    /**
     * Connects to the first charger with PASSWORD, keeping it in the field for later checks.
     */
    private ChargerSetupMenuActivity setupMenu() {
        charger = StandInCharger.switchOn().get(0);
        click(connectedMenu(charger, PASSWORD), R.id.menu_setup);
        return next(ChargerSetupMenuActivity.class);
    }

    /** Taps a row of a drop-down list by the text it shows. */
    private static void choose(Activity screen, int list, String text) {
        row(screen.findViewById(list), R.id.powerValue, text).findViewById(R.id.valueArea).performClick();
        // Lets the work posted by the row's click run before the caller goes on.
        idle();
    }

    /**
     * Returns the resource id the view's drawable was created from, so switch states can be
     * compared.
     */
    private static int image(Activity screen, int view) {
        return shadowOf(((ImageView) screen.findViewById(view)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void resetAsksFirstAndThenRestoresTheFactorySettings() {
        ChargerSetupMenuActivity menu = setupMenu();
        click(menu, R.id.menu_reset);
        assertEquals(app.getString(R.string.pop_reset_noti), popup());
        // The popup only asks: nothing changes on the charger until it is confirmed.
        assertEquals(PASSWORD, charger.password);

        confirmPopup();
        assertEquals(StandInCharger.FACTORY_PASSWORD, charger.password);
    }

    @Test
    public void wifiSetupMovesTheChargerToThePhonesNetwork() throws Exception {
        // Puts the phone on a Wi-Fi network that the Wi-Fi screen then offers as
        // StartApp.WIFI_SSID.
        StartApp.phoneOnWifi(app);
        click(setupMenu(), R.id.menu_network);
        ChargerNetworkActivity network = next(ChargerNetworkActivity.class);
        assertEquals(app.getString(R.string.label_ethernet), text(network, R.id.txtNW));
        // Before the change, the charger reports a cabled network and its address.
        assertEquals("10.0.0.11", text(network, R.id.txtIP));
        // the cable is pulled: read again on return, the screen shows no network
        charger.ethernetConnected = false;
        click(network, R.id.wifiBtn);
        next(ChargerWifiActivity.class).finish();
        back();
        assertEquals(app.getString(R.string.label_none), text(network, R.id.txtNW));
        assertEquals("-", text(network, R.id.txtIP));

        click(network, R.id.wifiBtn);
        ChargerWifiActivity wifi = next(ChargerWifiActivity.class);
        // The detail screen is opened and closed, and the connect button of the returned Wi-Fi
        // screen leads to setup with the phone's network.
        click(wifi, R.id.wifiBtn);
        click(next(ChargerWifiDetailActivity.class), R.id.closeArea);
        click(back(), R.id.btn_connect);
        ChargerWifiSetupActivity setup = next(ChargerWifiSetupActivity.class);
        assertEquals(StartApp.WIFI_SSID, text(setup, R.id.txtWiFi));

        type(setup, R.id.pwInput, "home-2023!");
        click(setup, R.id.btn_ok);
        next(ChargerConnectingActivity.class);
        // A wrong network password comes back from the charger as error 001, shown through the
        // connecting screen.
        assertEquals(app.getString(R.string.pop_error_code001), popup());
        confirmPopup();

        setup = (ChargerWifiSetupActivity) back();
        type(setup, R.id.pwInput, StartApp.WIFI_PASSWORD);
        click(setup, R.id.btn_ok);
        next(ChargerConnectingActivity.class);
        assertEquals(app.getString(R.string.pop_connect_success), popup());
        confirmPopup();

        // Success returns to the network screen, which now reports Wi-Fi and the new address.
        network = next(ChargerNetworkActivity.class);
        assertEquals(app.getString(R.string.label_wifi), text(network, R.id.txtNW));
        assertEquals("192.168.1.101", text(network, R.id.txtIP));
    }

    @Test
    public void serverAddressAndChargerIdAreSavedOnTheCharger() {
        ChargerSetupMenuActivity menu = setupMenu();
        click(menu, R.id.menu_etc);
        ChargerDefaultActivity server = next(ChargerDefaultActivity.class);
        // An empty form is refused before anything is sent.
        click(server, R.id.btn_ok);
        assertEquals(app.getString(R.string.pop_input_address), popup());
        confirmPopup();

        type(server, R.id.serverInput, "wss://ocpp.example.net/cs");
        type(server, R.id.idInput, "KR-EVW-0017");
        click(server, R.id.btn_ok);
        next(ChargerConnectingActivity.class);
        assertEquals(app.getString(R.string.pop_server_success), popup());
        confirmPopup();

        // Cancel asks first. Confirming leaves the screen, and reopening it shows the values read
        // back from the charger.
        click(back(), R.id.btn_cancel);
        confirmPopup();
        click(back(), R.id.menu_etc);
        server = next(ChargerDefaultActivity.class);
        assertEquals("wss://ocpp.example.net/cs", text(server, R.id.serverInput));
        assertEquals("KR-EVW-0017", text(server, R.id.idInput));
    }

    @Test
    public void masterSettingsAreSavedAndReadBack() {
        ChargerSetupMenuActivity menu = setupMenu();
        // opened before the main menu's read of the master state has come back
        Config.setString("charger_info_master", "", app);
        click(menu, R.id.menu_master);
        ChargerMasterActivity master = next(ChargerMasterActivity.class);
        // With no stored master state the screen still shows 32A and the multiple-charger row.
        assertEquals("32A", text(master, R.id.tvPower));
        assertEquals(View.VISIBLE, master.findViewById(R.id.set_multiple).getVisibility());

        click(master, R.id.master_set);
        click(master, R.id.powerArea);
        choose(master, R.id.power_list, "40A");
        click(master, R.id.multiple_set);
        click(master, R.id.groupArea);
        choose(master, R.id.group_list, "3");
        click(master, R.id.btn_ok);
        assertEquals(app.getString(R.string.pop_assign_master), popup());
        confirmPopup();
        assertTrue(master.isFinishing());
        // the main menu's load tile follows the master setting
        click(back(), R.id.home_btn);
        ChargerMenuActivity main = next(ChargerMenuActivity.class);
        // The same colour the connect tests use for an enabled tile.
        assertEquals(0xFF111111, ((TextView) main.findViewById(R.id.txt_load)).getCurrentTextColor());

        click(main, R.id.menu_setup);
        click(next(ChargerSetupMenuActivity.class), R.id.menu_master);
        master = next(ChargerMasterActivity.class);
        assertEquals(R.drawable.switch_on, image(master, R.id.master_set));
        assertEquals("40A", text(master, R.id.tvPower));
        assertEquals(R.drawable.switch_on, image(master, R.id.multiple_set));
        assertEquals("3", text(master, R.id.tvGroup));

        // Switching master off and saving writes "off" to the charger.
        click(master, R.id.master_set);
        click(master, R.id.btn_ok);
        assertEquals("off", charger.master);
    }

    @Test
    public void voiceGuidanceIsSavedAndReadBack() {
        // the older charger, which reports no languages until some are written to it
        charger = StandInCharger.switchOn().get(1);
        click(connectedMenu(charger, PASSWORD), R.id.menu_setup);
        click(next(ChargerSetupMenuActivity.class), R.id.menu_voice);
        ChargerVoiceActivity voice = next(ChargerVoiceActivity.class);
        // Volume starts at 3, so two presses of plus give 5. The test button sends that value to
        // the charger.
        assertEquals("3", text(voice, R.id.volume_value));

        click(voice, R.id.plus);
        click(voice, R.id.plus);
        click(voice, R.id.testArea);
        assertEquals(5, charger.testedVolume);
        click(voice, R.id.langSelArea);
        choose(voice, R.id.lang_list, "Español");
        // Switching guidance off makes the reopened screen show switch_off.
        click(voice, R.id.vguide_set_layout);
        click(voice, R.id.btn_ok);
        assertTrue(voice.isFinishing());

        click(back(), R.id.menu_voice);
        voice = next(ChargerVoiceActivity.class);
        assertEquals("Español", text(voice, R.id.langtext));
        assertEquals("5", text(voice, R.id.volume_value));
        assertEquals(R.drawable.switch_off, image(voice, R.id.vguide_set));

        // region Korea reads the same settings without their languages
        voice.finish();
        Config.setInt("app_settings_loc", 1, app);
        click(back(), R.id.menu_voice);
        voice = next(ChargerVoiceActivity.class);
        // Volume and the guidance switch still read back with region 1.
        assertEquals("5", text(voice, R.id.volume_value));
        assertEquals(R.drawable.switch_off, image(voice, R.id.vguide_set));
    }
}
