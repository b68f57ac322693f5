/*
 * Checks rules that the setup screens depend on outside their normal flow. The first test compares
 * error texts chosen by getResIdErrCode for the same code under two menus. The second opens the
 * connecting screen for a Wi-Fi setting on a connected charger after switching off the
 * notification that would carry the answer. It then advances the main looper to one second before
 * and exactly at TIMER_INTERVAL_APSETUPRESP, checking for the failure popup each time.
 */
package com.lge.lgevcharger.setup;

import static com.lge.lgevcharger.utils.ChargerErrorCode.getResIdErrCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lge.lgevcharger.AppTestBase;
import com.lge.lgevcharger.ChargerApplication;
import com.lge.lgevcharger.R;
import com.lge.lgevcharger.connect.ChargerConnectActivity;
import com.lge.lgevcharger.standin.StandInCharger;
import com.lge.lgevcharger.utils.CharacteristicID;
import com.lge.lgevcharger.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The rules the setup screens rest on. */
public class SetupRulesTest extends AppTestBase {

    @Test
    public void errorTextsDependOnTheMenu() {
        // 0 Wi-Fi, 1 server (the connecting screen): the same code tells another fault
        assertNotEquals(app.getString(getResIdErrCode(4, 0)), app.getString(getResIdErrCode(4, 1)));
        assertNotEquals(app.getString(getResIdErrCode(13, 0)), app.getString(getResIdErrCode(13, 1)));
    }

    @Test
    public void connectingGivesUpWhenTheChargerDoesNotAnswer() {
        connect(launch(ChargerConnectActivity.class), StandInCharger.switchOn().get(0), "4321abcd");
        // The extras are what the connecting screen needs for the Wi-Fi menu: network name, access
        // point, password and address.
        Intent wifi = new Intent(app, ChargerConnectingActivity.class).putExtra("menu", "wifi").putExtra("ssid", "HomeNet")
                .putExtra("bssid", "a4:2b:b0:11:22:33").putExtra("pwd", "home-2024!").putExtra("ip", "192.168.1.23");
        ActivityController<ChargerConnectingActivity> connecting = Robolectric.buildActivity(ChargerConnectingActivity.class, wifi)
                .create().start().resume();
        // The answer is lost: the notification is switched off again before the setting is written
        ((ChargerApplication) app).getTumakuBLEInstance(app).enableNotification(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_AP_INFO_SETUP], false);
        // The screen becomes visible only after the notification is off, so the setting it writes
        // gets no answer.
        connecting.visible();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Constants.TIMER_INTERVAL_APSETUPRESP - 1));
        // One second before the answer timer runs out, no failure popup is showing yet.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.pop_connect_fail), popup());
    }
}
