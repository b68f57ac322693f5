/*
 * Shows the Wi-Fi setup intro screen for the charger and checks the phone's Wi-Fi before the setup
 * step. The connect button first checks that Wi-Fi is enabled, then that it is connected, and only
 * then opens ChargerWifiSetupActivity; otherwise it shows a notice. While the screen is resumed, a
 * receiver watches for BLE disconnects and Bluetooth state changes. A disconnect, or a failed
 * connection check in onResume, shows a dialog that returns to the main menu. Bluetooth turning
 * off shows a retry dialog that resets the BLE updater before going home.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lge.lgevcharger.ChargerApplication;
import com.lge.lgevcharger.ChargerMenuActivity;
import com.lge.lgevcharger.R;
import com.lge.lgevcharger.ble.ChargerBLE;
import com.lge.lgevcharger.dialog.ConfirmDialog;
import com.lge.lgevcharger.utils.ChargerWifiManager;
import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.KeyString;
import com.lge.lgevcharger.utils.Util;

public class ChargerWifiActivity extends AppCompatActivity {

    private static final String    TAG = ChargerWifiActivity.class.getSimpleName();
    private Activity        mActivity;
    private Context         mContext;
    private ChargerBLE            mChargerBLE;
    private BleBroadcastReceiver  mBroadcastReceiver;
    
    private ImageView              mHomeBtn;
    private TextView              mDescText;
    private ConstraintLayout      mEngDescText;
    private ConstraintLayout       mDetailBtn;
    private ConstraintLayout       mCancelBtn;
    private ConstraintLayout       mSetupBtn;
    /**
     * Stored app-location setting; in initLayout a value of 1 shows the txt_search text, and any
     * other value shows txt_search_eng.
     */
    private int                    mLocation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before initLayout, which uses it to choose the visible description.
        mLocation = Config.getInt(KeyString.KEY_APP_SETTINGS_LOC, this.getApplication());
        Util.setLocale(getApplication(), this);
        setContentView(R.layout.activity_setting_wifi);
        mActivity = this;
        mContext  = this;
        mChargerBLE = ((ChargerApplication)getApplication()).getTumakuBLEInstance(this);
        mBroadcastReceiver = new BleBroadcastReceiver();

        initLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only these two actions are registered, and they are the only ones the receiver handles.
        IntentFilter filter = new IntentFilter("com.lge.lgevcharger.DEVICE_DISCONNECTED");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.registerReceiver(mBroadcastReceiver, filter);

        // enableBluetooth is tried first; isConnected is checked only if that succeeds, and either
        // failure posts message 0 for the disconnected dialog.
        if(!Config.DEBUG && (!mChargerBLE.enableBluetooth() || !mChargerBLE.isConnected())) {
            Message msg = Message.obtain();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the registerReceiver call in onResume.
        this.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Util.setLocale(getApplication(), this);
    }

    private void initLayout(){
        mHomeBtn = findViewById(R.id.home_btn);
        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,  ChargerMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        mDescText       = findViewById(R.id.txt_search);
        mEngDescText    = findViewById(R.id.txt_search_eng);

        // Exactly one of the two description views is visible at a time.
        if (mLocation == 1) {
            mEngDescText.setVisibility(View.GONE);
            mDescText.setVisibility(View.VISIBLE);
        } else {
            mEngDescText.setVisibility(View.VISIBLE);
            mDescText.setVisibility(View.GONE);
        }

        mDetailBtn = findViewById(R.id.wifiBtn);
        mDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, ChargerWifiDetailActivity.class);
                startActivity(intent);
            }
        });

        // The spoken label joins the item name and the word for "button" with a comma, so screen
        // readers read both.
        mDetailBtn.setContentDescription(getString(R.string.menu_detail_info) + "," + getString(R.string.desc_button));

        mCancelBtn = findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mCancelBtn.setContentDescription(getString(R.string.btn_cancel) + "," + getString(R.string.desc_button));

        mSetupBtn = findViewById(R.id.btn_connect);
        mSetupBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Gets the shared ChargerWifiManager instance for this context to query the
                // phone's Wi-Fi state.
                ChargerWifiManager wifiManager = ChargerWifiManager.getInstance(mContext);
                Util.setLocale(getApplication(), mActivity);

                // If Wi-Fi is off, the notice is shown and the method returns before the
                // connection check.
                if(!wifiManager.isWifiEnable()){
                    ConfirmDialog confirmDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(R.string.pop_wifi_none), getString(R.string.btn_ok), dialog -> {
                        dialog.dismiss();
                    });
                    confirmDialog.show();
                    return;
                }

                // Wi-Fi that is on but not connected shows the same pop_wifi_none notice, so the
                // user sees one message for both cases.
                if (wifiManager.isWifiConnected()) {
                    Intent intent = new Intent(mContext, ChargerWifiSetupActivity.class);
                    startActivity(intent);
                } else {
                    ConfirmDialog confirmDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(R.string.pop_wifi_none), getString(R.string.btn_ok), dialog -> {
                        dialog.dismiss();
                    });
                    confirmDialog.show();
                    return;
                }
            }
        });

        mSetupBtn.setContentDescription(getString(R.string.btn_wifi_connect) + "," + getString(R.string.desc_button));

    }

    private class BleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A device has disconnected from the BLE
            if (intent.getAction().equals("com.lge.lgevcharger.DEVICE_DISCONNECTED")) {
                if (Config.DEBUG) Log.i(TAG, "DEVICE_DISCONNECTED message received");
                // Unlike the onResume path, the disconnect dialog is built right here. A receiver
                // registered without a Handler runs onReceive on the main thread, so this is done
                // on the UI thread.
                Util.setLocale(getApplication(), mActivity);

                ConfirmDialog confirmDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(R.string.pop_error_disconnected), getString(R.string.btn_ok), dialog -> {
                    dialog.dismiss();
                    goToHome();
                });
                confirmDialog.show();
                return;
            }  else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Defaults to -1 when the extra is missing; that matches no case, so no dialog
                // appears.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch(state) {
                    case BluetoothAdapter.STATE_ON:
                        // Nothing to do here
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Util.setLocale(getApplication(), mActivity);

                        // The OK callback resets the BLE updater before going home, so the next
                        // screen starts from a fresh BLE state.
                        ConfirmDialog confirmDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(R.string.pop_try_bt_again), getString(R.string.btn_ok), dialog -> {
                            ChargerBLE.resetUpdaterBLE();
                            goToHome();

                        });
                        confirmDialog.show();
                        break;
                }
                return;
            }
        }
    }

    /**
     * Runs on the main looper; only what == 0 shows the disconnected dialog, and any other value
     * is ignored.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message inputMessage) {
            super.handleMessage(inputMessage);
            Util.setLocale(getApplication(), mActivity);
            if (inputMessage.what == 0) {
                ConfirmDialog confirmDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(R.string.pop_error_disconnected), getString(R.string.btn_ok), dialog -> {
                    dialog.dismiss();
                    goToHome();
                });
                confirmDialog.show();
            }
        }
    };

    /**
     * NEW_TASK together with CLEAR_TASK clears the task, so the main menu becomes the only
     * activity and Back cannot return here.
     */
    private void goToHome() {
        Intent intent = new Intent(mContext,  ChargerMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
