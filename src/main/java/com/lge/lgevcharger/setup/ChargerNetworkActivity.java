/*
 * Shows which network link the charger reports, Ethernet or Wi-Fi, with its IP, and lets the user
 * open ChargerWifiActivity, close the screen or go to the menu. While the screen is in front,
 * onResume registers BleBroadcastReceiver and, if the charger was marked connected, enables
 * notification on the AP info characteristic. A WRITE_DESCRIPTOR_SUCCESS broadcast then calls
 * requestData. The READ_SUCCESS reply is parsed, saved under KEY_AP_INFO as a '#'-joined string
 * and drawn by updateDisplay. A lost link or Bluetooth turning off shows a ConfirmDialog whose OK
 * leads back to ChargerMenuActivity in a cleared task.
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lge.lgevcharger.ChargerApplication;
import com.lge.lgevcharger.ChargerMenuActivity;
import com.lge.lgevcharger.R;
import com.lge.lgevcharger.ble.ChargerBLE;
import com.lge.lgevcharger.data.ApInfoSetupData;
import com.lge.lgevcharger.dialog.ConfirmDialog;
import com.lge.lgevcharger.dialog.SelectDialog;
import com.lge.lgevcharger.utils.CharacteristicID;
import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.JsonParser;
import com.lge.lgevcharger.utils.KeyString;
import com.lge.lgevcharger.utils.Util;

/**
 * Network Connection 관리를 위한 class
 */
public class ChargerNetworkActivity extends AppCompatActivity {

    /** Debugging */
    private static final String TAG = ChargerNetworkActivity.class.getSimpleName();

    private Activity mActivity;
    private Context mContext;
    private ChargerBLE mChargerBLE;
    private BleBroadcastReceiver mBroadcastReceiver;
    /**
     * Set once in onCreate when KEY_CONNECT_CHARGER_STATUS equals 1. While it is false, onResume
     * enables no notification and requestData reads nothing, so the network labels keep their
     * layout values.
     */
    private boolean mIsConnectedCharger = false;

    /** select dialog */
    private SelectDialog mSelDialog;

    /** layout component */
    private ImageView mHomeBtn;
    private ConstraintLayout mWifiSetupBtn;
    private ConstraintLayout mCloseBtn;
    private TextView mNetworkName;
    private TextView mNetworkIP;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.setLocale(ChargerNetworkActivity.this.getApplication(), this);

        setContentView(R.layout.activity_setting_network);

        mActivity = this;
        mContext = this;
        // Every BLE call on this screen goes through this object obtained from ChargerApplication
        // rather than one created here.
        mChargerBLE = ((ChargerApplication)getApplication()).getTumakuBLEInstance(this);
        // Created once, but only registered between onResume and onPause.
        mBroadcastReceiver = new BleBroadcastReceiver();

        // 이미 충전기와 연결된 상태인지 확인한다.
        if(Config.getInt(KeyString.KEY_CONNECT_CHARGER_STATUS, mContext) == 1) {
            mIsConnectedCharger = true;
        }

        initLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     *  Application's resume state
    */
    @Override
    protected void onResume() {

        super.onResume();

        // The receiver only gets the five actions added here, so a broadcast must use exactly
        // these action strings, including the NOTIICATION spelling, to reach onReceive.
        IntentFilter intentFilter = new IntentFilter("com.lge.lgevcharger.READ_SUCCESS");
        intentFilter.addAction("com.lge.lgevcharger.DEVICE_DISCONNECTED");
        intentFilter.addAction("com.lge.lgevcharger.NOTIICATION");
        intentFilter.addAction("com.lge.lgevcharger.WRITE_DESCRIPTOR_SUCCESS");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Paired with unregisterReceiver in onPause. Dropping either side would leave the receiver
        // registered or make unregisterReceiver throw IllegalArgumentException.
        registerReceiver(mBroadcastReceiver, intentFilter);

        // 블루투스가 꺼져 있거나 충전기와 연결되지 않은 경우 알림 팝업을 띄운다.
        if(!Config.DEBUG) {
            // Skipped when Config.DEBUG is set. When enableBluetooth() returns false or
            // isConnected() is false, a what=0 message goes to uiHandler, so the disconnect dialog
            // is shown from the main looper after onResume returns. The early return leaves
            // notifications off.
            if(!mChargerBLE.enableBluetooth() || !mChargerBLE.isConnected()) {
                android.os.Message msg = android.os.Message.obtain();
                msg.what = 0; //UI
                uiHandler.sendMessage(msg);
                return;
            }
        }

        // Enabling notification on the AP info characteristic starts the data chain, because a
        // WRITE_DESCRIPTOR_SUCCESS broadcast is what calls requestData.
        if(mIsConnectedCharger) {
            mChargerBLE.enableNotification(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_AP_INFO_SETUP], true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Util.setLocale(getApplication(), this);

    }
    /**
     *  Application's initial Screen Layout
    */
    private void initLayout() {
        /** home button */
        mHomeBtn = findViewById(R.id.home_btn);
        // FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TASK removes every activity in the task,
        // so the menu becomes the only screen and Back does not return here. goToHome builds the
        // same intent.
        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ChargerMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        mNetworkName = findViewById(R.id.txtNW);
        mNetworkIP = findViewById(R.id.txtIP);

        /** wifi setup button */
        mWifiSetupBtn = findViewById(R.id.wifiBtn);
        mWifiSetupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChargerNetworkActivity.this.mContext, ChargerWifiActivity.class);
                startActivity(intent);
            }
        });
        // The accessibility text is the label, a comma, then the button-role text, so a screen
        // reader reads both.
        mWifiSetupBtn.setContentDescription(getString(R.string.btn_wifi_setting) + "," + getString(R.string.desc_button));

        /** close button */
        mCloseBtn = findViewById(R.id.closeArea);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChargerNetworkActivity.this.finish();
            }
        });
        mCloseBtn.setContentDescription(getString(R.string.btn_ok) + "," + getString(R.string.desc_button));
    }

    /**
     *  Request Data
     *  충전기와 연결된 경우 characteristic 값을 직접 읽어 최신값을 가져온다.
    */
    private void requestData() {
        // Does nothing unless the charger was marked connected in onCreate. Otherwise the value is
        // handled when a READ_SUCCESS broadcast reaches BleBroadcastReceiver.
        if(mIsConnectedCharger) {
            mChargerBLE.read(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_AP_INFO_SETUP]);
        }
    }

    /**
     *  UI Update
    */
    private void updateDisplay() {

        // Reads back the string saved in the READ_SUCCESS branch, in the order
        // configured#wifiStatus#ethStatus#ip.
        String charger_ap_info = Config.getString(KeyString.KEY_AP_INFO,mContext);

        // charger_ap_info를 통해 와이파이 정보를 가져옵니다.
        String[] ap_info = charger_ap_info.split("#");

        // Anything other than exactly four fields with a link that is "connect" shows "none".
        if (ap_info.length == 4 && (ap_info[2].equals("connect") || ap_info[1].equals("connect"))) {
            // Ethernet is tested first, so "x#connect#connect#ip" shows the Ethernet label.
            // "x#connect#disconnect#ip" matches only field 1 and shows Wi-Fi. Both cases show
            // field 3 as the IP.
            if (ap_info[2].equals("connect")) { // isEth 연결되있음
                mNetworkName.setText(getResources().getString(R.string.label_ethernet));
                mNetworkIP.setText(ap_info[3]);
            } else if(ap_info[1].equals("connect")){
                mNetworkName.setText(getResources().getString(R.string.label_wifi));
                mNetworkIP.setText(ap_info[3]);
            }
        } else {
            // Also reached for any field count other than four. String.split drops trailing empty
            // strings, so "x#connect#disconnect#" with an empty IP gives three fields and shows
            // "none" and "-". Only this branch sets a content description on mNetworkName.
            mNetworkName.setText(getResources().getString(R.string.label_none));
            mNetworkName.setContentDescription(getResources().getString(R.string.label_none));
            mNetworkIP.setText("-");
        }

    }
    /**
     *  Back to the menu
    */
    private void goToHome() {
        Intent intent = new Intent(mContext, ChargerMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    /**
     *  UI Thread for the popup notfication
    */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        // Only what=0, posted from onResume, opens a dialog. Other values only trigger the locale
        // call.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // Util.setLocale is called before the getString calls that build the dialog, the same
            // order the receiver uses before each of its dialogs.
            Util.setLocale(ChargerNetworkActivity.this.getApplication(), mActivity);

            if(msg.what == 0) {
                new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(R.string.pop_error_disconnected), getString(R.string.btn_ok), dialog -> {
                    dialog.dismiss();
                    goToHome();
                }).show();
            }
        }
    };

    /**
     * Broadcast Receiver
     */
    private class BleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            // getAction() is used without a null check. Intents delivered through a registered
            // IntentFilter carry one of the actions it matched.
            if (intent.getAction().equals("com.lge.lgevcharger.DEVICE_DISCONNECTED")) {
                if (Config.DEBUG)
                    Log.i(TAG, "DEVICE_DISCONNECTED message received");

                Util.setLocale(ChargerNetworkActivity.this.getApplication(), mActivity);

                // OK dismisses the dialog and returns to the menu. Unlike the Bluetooth-off
                // branch, nothing here resets the BLE object.
                new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(R.string.pop_error_disconnected), getString(R.string.btn_ok), dialog -> {
                    dialog.dismiss();
                    goToHome();
                }).show();


            } else if (intent.getAction().equals("com.lge.lgevcharger.READ_SUCCESS")) {
                if (Config.DEBUG)
                    Log.i(TAG, "READ_SUCCESS message received");

                // The JSON text read from the characteristic arrives in the broadcast's "value"
                // extra.
                String readValue = intent.getStringExtra("value");
                if (Config.DEBUG) Log.i(TAG, "receive :" + readValue);

                JsonParser parser = JsonParser.getInstance(mContext);

                try {
                    // JsonToObject picks the target type from the characteristic id, and its
                    // result is cast to ApInfoSetupData.
                    ApInfoSetupData data = (ApInfoSetupData) parser.JsonToObject(readValue, CharacteristicID.CH_ID_AP_INFO_SETUP);

                    String isWifiConfigured = data.getIsWifiConfigured();
                    String isWifiConnected = data.getConnectionStatusWifi();
                    String isEthConnected = data.getConnectionStatusEth();
                    String ipAddress = data.getIp_addr();

                    // charger_ap_info에 와이파이 정보를 저장합니다.
                    String wifiInfo = isWifiConfigured + "#" + isWifiConnected + "#" + isEthConnected + "#" + ipAddress;
                    // Because the parts are joined with '#', a part that itself contains '#' adds
                    // fields and makes updateDisplay show "none". A null getter result is stored
                    // as the text "null".
                    if (Config.DEBUG) Log.i(TAG, "wifiInfo :" + wifiInfo);

                    // Must be saved before updateDisplay, which reads KEY_AP_INFO from Config
                    // rather than using data directly.
                    Config.setString(KeyString.KEY_AP_INFO, wifiInfo, mContext);

                    updateDisplay();

                } catch (JsonProcessingException e) {
                    // A parse failure is only printed, so KEY_AP_INFO and the labels keep their
                    // previous values.
                    e.printStackTrace();
                }

            } else if (intent.getAction().equals("com.lge.lgevcharger.WRITE_SUCCESS")) {

                if (Config.DEBUG) Log.i(TAG, "WRITE_SUCCESS message received");

            } else if (intent.getAction().equals("com.lge.lgevcharger.NOTIICATION")) {

                if (Config.DEBUG) Log.i(TAG, "------- NOTIFICATION message received");

            } else if (intent.getAction().equals("com.lge.lgevcharger.WRITE_DESCRIPTOR_SUCCESS")) {

                if (Config.DEBUG) Log.i(TAG, "------- WRITE_DESCRIPTOR_SUCCESS message received");
                // A successful descriptor write is what triggers the read of the AP info
                // characteristic.
                requestData();

            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Defaults to -1 when the extra is missing. Only STATE_OFF is acted on, and every
                // other state is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                if (state == BluetoothAdapter.STATE_OFF) {

                    // dismiss the current select dialog if there is one
                    if (mSelDialog != null) {
                        // Any open selection dialog is closed first, so it does not stay on screen
                        // behind the Bluetooth notice.
                        mSelDialog.dismiss();
                    }

                    Util.setLocale(ChargerNetworkActivity.this.getApplication(), mActivity);

                    new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(R.string.pop_try_bt_again), getString(R.string.btn_ok), dialog -> {
                        dialog.dismiss();
                        // Here OK also calls ChargerBLE.resetUpdaterBLE before going to the menu,
                        // which the disconnect dialog does not do.
                        ChargerBLE.resetUpdaterBLE();
                        goToHome();
                    }).show();

                }
            }
        }
    }
}
