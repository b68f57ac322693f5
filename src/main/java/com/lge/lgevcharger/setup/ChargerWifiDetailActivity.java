/*
 * Shows the charger's Wi-Fi detail screen, which has a home button and a close button, and watches
 * the BLE link while the screen is in front. onCreate applies the locale, inflates the layout,
 * gets the shared ChargerBLE from the application and wires the buttons in initLayout. onResume
 * registers BleBroadcastReceiver and, if Bluetooth cannot be enabled or no charger is connected,
 * posts message 0 to uiHandler. Both the handler and the receiver show a ConfirmDialog whose
 * button leads to ChargerMenuActivity in a cleared task. onPause unregisters the receiver, so the
 * dialogs can only come up while the screen is resumed.
 */
package com.lge.lgevcharger.setup;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lge.lgevcharger.ChargerApplication;
import com.lge.lgevcharger.ChargerMenuActivity;
import com.lge.lgevcharger.R;
import com.lge.lgevcharger.ble.ChargerBLE;
import com.lge.lgevcharger.dialog.ConfirmDialog;
import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.Util;

public class ChargerWifiDetailActivity extends AppCompatActivity {
    private final static String TAG = ChargerWifiDetailActivity.class.getSimpleName();
    /**
     * Shared BLE helper from the application; onResume asks it whether Bluetooth could be enabled
     * and whether a charger is connected.
     */
    private ChargerBLE mChargerBLE;
    private BleBroadcastReceiver mBroadcastReceiver;
    /**
     * Set in every onCreate and used by the handler, receiver and click listeners.
     */
    private Context mContext;
    /**
     * Same object as mContext; passed to Util.setLocale before each dialog is built.
     */
    private Activity mActivity;

    //layout
    private ConstraintLayout mCloseBtn;
    private ImageView mHomeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is set before the layout is inflated, again in onConfigurationChanged, and
        // again before each dialog.
        Util.setLocale(getApplication(), this);
        setContentView(R.layout.activity_setting_wifi_detail);

        mActivity = this;
        mContext = this;
        mChargerBLE = ((ChargerApplication) getApplication()).getTumakuBLEInstance(this);
        mBroadcastReceiver = new BleBroadcastReceiver();

        initLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so the two calls stay paired; unregistering
        // a receiver that was never registered throws IllegalArgumentException.
        IntentFilter theFilter = new IntentFilter("com.lge.lgevcharger.DEVICE_DISCONNECTED");
        theFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBroadcastReceiver, theFilter);

        // If enableBluetooth returns false, isConnected is not called. Either failure posts
        // message 0 rather than building the dialog here.
        if (mChargerBLE.enableBluetooth() == false || !mChargerBLE.isConnected()) {
            Message msg = Message.obtain();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Util.setLocale(getApplication(), this);
    }

    private void initLayout() {
        mHomeBtn = findViewById(R.id.home_btn);
        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChargerMenuActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity in the task, so the menu becomes
                // the only screen and Back does not return here. goToHome does the same.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        //닫기 버튼
        mCloseBtn = findViewById(R.id.closeArea);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The description is the OK label and the generic button word, joined by a comma.
        mCloseBtn.setContentDescription(getString(R.string.btn_ok) + "," + getString(R.string.desc_button));
    }

    private void goToHome() {
        Intent intent = new Intent(mContext, ChargerMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Bound to the main looper, so dialogs are built on the UI thread. Only what == 0 is handled;
     * other codes do nothing.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Util.setLocale(getApplication(), mActivity);

            if (msg.what == 0) {
                ConfirmDialog dialog = new ConfirmDialog(
                        mContext,
                        getString(R.string.pop_notification),
                        getString(R.string.pop_error_disconnected),
                        getString(R.string.btn_ok),
                        confirmDialog -> {
                            confirmDialog.dismiss();
                            goToHome();
                        });
                dialog.show();
            }
        }
    };

    /**
     * Handles the two actions of the filter set in onResume. The app's disconnect broadcast always
     * shows the disconnected dialog. A Bluetooth state change shows a dialog only when the new
     * state is STATE_OFF.
     */
    private class BleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lge.lgevcharger.DEVICE_DISCONNECTED")) {
                if (Config.DEBUG) Log.i(TAG, "DEVICE_DISCONNECTED message received");
                Util.setLocale(getApplication(), mActivity);

                ConfirmDialog dialog = new ConfirmDialog(
                        mContext,
                        getString(R.string.pop_notification),
                        getString(R.string.pop_error_disconnected),
                        getString(R.string.btn_ok),
                        confirmDialog -> {
                            confirmDialog.dismiss();
                            goToHome();

                        });
                dialog.show();

            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // The default of -1 matches no adapter state, so an intent without the extra shows
                // nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF) {

                    Util.setLocale(getApplication(), mActivity);

                    ConfirmDialog dialog = new ConfirmDialog(
                            mContext,
                            getString(R.string.pop_notification),
                            getString(R.string.pop_try_bt_again),
                            getString(R.string.btn_ok),
                            confirmDialog -> {
                                // Resets the BLE updater before leaving, so the next screen starts
                                // from a fresh BLE state object.
                                ChargerBLE.resetUpdaterBLE();
                                goToHome();
                            });
                    dialog.show();
                }
            }
        }
    }
}
