package com.lge.lgevcharger;

import android.app.Application;
import android.content.Context;

import com.lge.lgevcharger.ble.ChargerBLE;

/**
 * Application class: holds the one BLE client of the process for every screen.
 */
public class ChargerApplication extends Application {

    private ChargerBLE mChargerBLE;

    public ChargerBLE getTumakuBLEInstance(Context context) {
        if (mChargerBLE == null) {
            // The client is built on the application context, so it does not hold on to whichever
            // activity asked for it first.
            mChargerBLE = new ChargerBLE(getApplicationContext());
        }
        return mChargerBLE;
    }

    /**
     * Drops the charger connection and its state.
     */
    public void resetUpdaterBLE() {
        ChargerBLE.resetUpdaterBLE();
    }
}
