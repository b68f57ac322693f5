package com.lge.lgevcharger.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

/**
 * The phone's Bluetooth as the connect screen sees it.
 */
public class BluetoothService {
    // Handled by ChargerConnectActivity.onActivityResult
    private static final int REQUEST_ENABLE_BT = 2;

    private final Activity mActivity;
    private final BluetoothAdapter mBtAdapter;

    public BluetoothService(Activity activity) {
        mActivity = activity;
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Whether the phone has Bluetooth at all.
     */
    public boolean getDeviceState() {
        return mBtAdapter != null;
    }

    /**
     * Whether Bluetooth is on; if it is off, asks the user to switch it on.
     */
    public boolean enableBluetooth() {
        // Call this only when getDeviceState is true, since mBtAdapter is null on a phone without
        // Bluetooth.
        if (mBtAdapter.isEnabled()) {
            return true;
        }
        // The user's answer comes later through onActivityResult with REQUEST_ENABLE_BT, so false
        // here means "not yet", not "refused".
        mActivity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        return false;
    }
}
