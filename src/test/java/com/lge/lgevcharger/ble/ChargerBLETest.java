/*
 * Checks that the ChargerBLE instance held by the application runs a notification switch, a write
 * and a read one after another once a charger is connected. It also checks that each operation
 * broadcasts one result in that same order. A receiver on the four result actions records each
 * broadcast as its action suffix, the upper-cased characteristic and the value. The list is
 * compared only after idle() has let the queued operations and broadcasts run.
 */
package com.lge.lgevcharger.ble;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lge.lgevcharger.AppTestBase;
import com.lge.lgevcharger.ChargerApplication;
import com.lge.lgevcharger.connect.ChargerConnectActivity;
import com.lge.lgevcharger.standin.StandInCharger;
import com.lge.lgevcharger.utils.CharacteristicID;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ChargerBLETest extends AppTestBase {

    @Test
    public void operationsRunInTurnAndBroadcastTheirResults() {
        StandInCharger charger = StandInCharger.switchOn().get(0);
        connect(launch(ChargerConnectActivity.class), charger, "4321abcd");
        List<String> seen = new ArrayList<>();
        IntentFilter filter = new IntentFilter(ChargerBLE.ACTION_READ_SUCCESS);
        filter.addAction(ChargerBLE.ACTION_WRITE_SUCCESS);
        filter.addAction(ChargerBLE.ACTION_WRITE_DESCRIPTOR_SUCCESS);
        filter.addAction(ChargerBLE.ACTION_NOTIFICATION);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // substring(20) cuts the 20-character "com.lge.lgevcharger." prefix, leaving names
                // such as READ_SUCCESS. Upper-casing the characteristic makes it match mode, which
                // is read upper-case here although notification is enabled with the lower-case
                // form.
                seen.add(intent.getAction().substring(20) + " " + intent.getStringExtra("characteristic").toUpperCase()
                        + " " + intent.getStringExtra("value"));
            }
        }, filter);

        String mode = CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_MODE];
        ChargerBLE ble = ((ChargerApplication) app).getTumakuBLEInstance(app);
        // The descriptor write is queued first, so its result is expected first; the write and
        // read then follow in the order they were called.
        ble.enableNotification(mode.toLowerCase(), true);
        ble.write(mode, "{\"mode\":\"on\"}");
        ble.read(mode);
        idle();

        // Write results carry no value, hence "null". The notification carries the charger's
        // answer to the write, and the read returns what was just written.
        assertEquals(List.of("WRITE_DESCRIPTOR_SUCCESS " + mode + " null", "WRITE_SUCCESS " + mode + " null",
                "NOTIICATION " + mode + " {\"setup\":\"complete\",\"error_code\":\"000\"}",
                "READ_SUCCESS " + mode + " {\"mode\":\"on\"}"), seen);
    }
}
