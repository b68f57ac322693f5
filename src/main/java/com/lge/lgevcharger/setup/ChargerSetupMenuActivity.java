/*
 * Shows the charger setup menu, opens a sub-screen for each entry, and sends a reset command to
 * the charger after the user confirms it. Outside debug builds, onStart checks the stored
 * connection status and turns on notifications for the auth characteristic. resetCharger writes
 * its command to that same characteristic, and the receiver logs the setup field of the
 * notifications that come back. The receiver is registered in onResume and removed in onPause, so
 * broadcasts are handled only while the screen is in the foreground. Lost connections go through
 * uiHandler, which shows a dialog whose OK returns to the main menu.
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
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lge.lgevcharger.ChargerApplication;
import com.lge.lgevcharger.ChargerMenuActivity;
import com.lge.lgevcharger.R;
import com.lge.lgevcharger.ble.ChargerBLE;
import com.lge.lgevcharger.data.AuthNotiData;
import com.lge.lgevcharger.dialog.ConfirmDialog;
import com.lge.lgevcharger.dialog.SelectDialog;
import com.lge.lgevcharger.utils.CharacteristicID;
import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.JsonParser;
import com.lge.lgevcharger.utils.KeyString;
import com.lge.lgevcharger.utils.Util;
import com.lge.lgevcharger.utils.ValidateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargerSetupMenuActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = ChargerSetupMenuActivity.class.getSimpleName();

    /**
     * So the receiver, handler and dialog callbacks can reach this screen; set in onCreate.
     */
    private Activity        mActivity;
    /**
     * Same object as mActivity, kept as a Context for dialogs and intents built in inner classes
     * and lambdas.
     */
    private Context         mContext;
    private ChargerBLE             mChargerBLE;
    private BleBroadcastReceiver   mBroadcastReceiver;

    private ImageView              mHomeBtn;
    private ConstraintLayout       mNetworkMenu;
    private ConstraintLayout       mMasterMenu;
    private ConstraintLayout       mAuthMenu;
    private ConstraintLayout       mResetMenu;
    private ConstraintLayout       mDefaultMenu;
    private ConstraintLayout       mVoiceMenu;
    private LinearLayout           mLine;
    /**
     * Stored app-location setting, read in onCreate; when it is 1, initLayout hides the master
     * menu and its separator line. Any other value leaves both visible.
     */
    private int                    mLocation = 0;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initLayout, because initLayout uses it to decide which menu rows to hide.
        mLocation = Config.getInt(KeyString.KEY_APP_SETTINGS_LOC, this.getApplication());
        // The locale is applied before setContentView so that the inflated layout picks up strings
        // in the app's chosen language.
        Util.setLocale(getApplication(), this);
        setContentView(R.layout.activity_setting_menu);
        mActivity = this;
        mContext  = this;
        mBroadcastReceiver = new BleBroadcastReceiver();
        // The BLE connection object comes from the application, so this screen shares the
        // connection that other screens use.
        mChargerBLE = ((ChargerApplication) getApplication()).getTumakuBLEInstance(this);

        initLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Debug builds skip the connection check so the screen can run without a charger.
        if(!Config.DEBUG) {
            int isConnect = Config.getInt(KeyString.KEY_CONNECT_CHARGER_STATUS, mContext);

            // A stored status of 0 means no connection: the dialog's OK closes this screen. Status
            // 1 enables notifications below, and any other value does neither.
            if (isConnect == 0) {
                Util.setLocale(getApplication(), mActivity);
                new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(R.string.pop_error_disconnected), getString(R.string.btn_ok), dialog -> {
                    dialog.dismiss();
                    finish();
                }).show();
            }

            if (isConnect == 1) {
                // Subscribes to the auth characteristic so that replies to the reset command reach
                // the receiver as notification broadcasts.
                mChargerBLE.enableNotification(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_EVSE_AUTH], true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These action strings must match the ones the BLE layer broadcasts, or the receiver never
        // sees them; Bluetooth adapter state changes are added as well.
        IntentFilter filter = new IntentFilter("com.lge.lgevcharger.DEVICE_DISCONNECTED");
        filter.addAction("com.lge.lgevcharger.WRITE_SUCCESS");
        filter.addAction("com.lge.lgevcharger.NOTIICATION");
        filter.addAction("com.lge.lgevcharger.WRITE_DESCRIPTOR_SUCCESS");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered on every resume and paired with the unregister call in onPause.
        this.registerReceiver(mBroadcastReceiver, filter);

        // Because of short-circuit evaluation, isConnected is checked only when enableBluetooth
        // succeeds; either failure posts message 0, which shows the disconnected dialog.
        if(!Config.DEBUG && (!mChargerBLE.enableBluetooth() || !mChargerBLE.isConnected())) {
            Message msg = Message.obtain();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            return;
        }
    }

    private void initLayout(){

        mHomeBtn = findViewById(R.id.home_btn);
        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,  ChargerMenuActivity.class);
                // NEW_TASK together with CLEAR_TASK drops every activity in the task, so the main
                // menu becomes the only screen and Back cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        mNetworkMenu  = findViewById(R.id.menu_network);
        mNetworkMenu.setOnClickListener(this);
        mDefaultMenu  = findViewById(R.id.menu_etc);
        mDefaultMenu.setOnClickListener(this);
        mVoiceMenu    = findViewById(R.id.menu_voice);
        mVoiceMenu.setOnClickListener(this);
        mLine         = findViewById(R.id.line3);
        mMasterMenu   = findViewById(R.id.menu_master);
        mMasterMenu.setOnClickListener(this);
        mAuthMenu     = findViewById(R.id.menu_auth);
        mAuthMenu.setOnClickListener(this);
        mResetMenu    = findViewById(R.id.menu_reset);
        mResetMenu.setOnClickListener(this);

        // For example, with mLocation = 1 both line3 and menu_master are GONE, so the list closes
        // up without a gap.
        if (mLocation == 1) {
            mLine.setVisibility(View.GONE);
            mMasterMenu.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must mirror the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        this.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Stays null for the reset entry, which opens a confirmation dialog instead of another
        // screen, so the null check below skips startActivity.
        Intent intent = null;
        switch (view.getId()){
            case R.id.menu_network:
                intent = new Intent(mContext, ChargerNetworkActivity.class);
                break;
            case R.id.menu_master:
                intent = new Intent(mContext, ChargerMasterActivity.class);
                break;
            case R.id.menu_auth:
                intent = new Intent(mContext, ChargerAuthActivity.class);
                // Both extras are passed to the auth screen to tell it where it was opened from
                // and to request its change mode.
                intent.putExtra("path", "menu"); // charger menu
                intent.putExtra("changemode", "on");
                break;
            case R.id.menu_reset:
                showDialog("reset");
                break;
            case R.id.menu_etc:
                intent = new Intent(mContext, ChargerDefaultActivity.class);
                break;
            case R.id.menu_voice:
                intent = new Intent(mContext, ChargerVoiceActivity.class);
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * A "reset" argument shows a two-button dialog: the first callback only dismisses it, and the
     * second dismisses it and sends the reset command. Any other argument shows the Bluetooth
     * retry dialog, whose OK resets the BLE updater and closes this screen.
     */
    private void showDialog(String str) {
        // Reapplies the locale before getString so the dialog text follows the app's language.
        Util.setLocale(getApplication(), mActivity);
        if(str.equals("reset")) {
           new SelectDialog(mContext, getString(R.string.label_reset_title), getString(R.string.pop_reset_noti), dialog -> {
               dialog.dismiss();
           }, dialog -> {
               dialog.dismiss();
               resetCharger();
           }).show();

        } else {
            new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(R.string.pop_try_bt_again), getString(R.string.btn_ok), dialog -> {
                ChargerBLE.resetUpdaterBLE();
                finish();
            }).show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app locale after a configuration change so later getString calls keep the
        // chosen language.
        Util.setLocale(getApplication(), this);
    }

    /**
     * Routes broadcasts by action: a disconnect goes to uiHandler, the two write acknowledgements
     * are only logged, auth notifications are parsed, and Bluetooth turning off shows the retry
     * dialog.
     */
    private class BleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A device has disconnected from the BLE
            if (intent.getAction().equals("com.lge.lgevcharger.DEVICE_DISCONNECTED")) {
                if (Config.DEBUG) Log.i(TAG, "DEVICE_DISCONNECTED message received");
                Message msg = Message.obtain();
                msg.what = 0;
                uiHandler.sendMessage(msg);
                return;
            }
            else if (intent.getAction().equals("com.lge.lgevcharger.WRITE_DESCRIPTOR_SUCCESS")) {
                if (Config.DEBUG) Log.i(TAG, "------- WRITE_DESCRIPTOR_SUCCESS message received");
                return;
            }
            else if (intent.getAction().equals("com.lge.lgevcharger.WRITE_SUCCESS")) {
                if (Config.DEBUG) Log.i(TAG, "WRITE_SUCCESS message received");
                return;
            }
            else if (intent.getAction().equals("com.lge.lgevcharger.NOTIICATION")) {
                if (Config.DEBUG) Log.i(TAG, "------- NOTIFICATION message received");
                if(Config.LOG_SAVE) {
                    ValidateUtil.dataSaveLog("NOTIFICATION message received");
                }
                // The characteristic name is read from the extras and used here only for logging.
                String readCharacteristic = intent.getStringExtra("characteristic").toUpperCase();
                String receive = intent.getStringExtra("value");

                if (Config.DEBUG) Log.i(TAG, "readCharacteristic:" + readCharacteristic + " receive:" + receive);

                JsonParser jParser = JsonParser.getInstance(mContext);

                try {
                    // The auth characteristic ID tells JsonParser which data class to build from
                    // the JSON text. If parsing fails, the stack trace is printed and the
                    // notification is dropped.
                    AuthNotiData metaData = (AuthNotiData) jParser.JsonToObject(receive, CharacteristicID.CH_ID_EVSE_AUTH);
                    String setupStr = metaData.getSetup();

                    // Only "complete" and "error" are logged, with the error code in the second
                    // case; any other setup value is ignored.
                    if(setupStr.equals("complete")) {
                        Log.d(TAG, "Reset complete");
                    } else if(setupStr.equals("error")) {
                        Log.d(TAG, "Reset error : " + metaData.getError_code());
                    }

                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Defaults to -1 when the extra is missing, which matches no case, so nothing
                // happens.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch(state) {
                    case BluetoothAdapter.STATE_ON:
                        // Nothing to do here
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        // Any argument other than "reset" selects the Bluetooth retry dialog in
                        // showDialog.
                        showDialog("bluetoothState");
                        break;
                }
                return;
            }
        }
    }

    /**
     * Bound to the main looper, so the dialog is always built on the UI thread. Every message,
     * whatever its what value, shows the disconnected dialog and then goes home.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message inputMessage) {
            super.handleMessage(inputMessage);
            Util.setLocale(getApplication(), mActivity);
            new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(R.string.pop_error_disconnected), getString(R.string.btn_ok), dialog -> {
                dialog.dismiss();
                goToHome();
            }).show();
        }
    };

    /**
     * Sends {"type":"reset_data"} as a string over the auth characteristic. If the JSON cannot be
     * built, the error is logged and nothing is written.
     */
    private void resetCharger() {
        try {
            JSONObject object = new JSONObject();
            object.put("type", "reset_data");
            String message = object.toString();
            mChargerBLE.write(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_EVSE_AUTH], message);

            Log.d(TAG, "requestAuth : " + message);

        } catch (JSONException e) {
            Log.e(TAG, "failed to create JSONObject : " + e);
        }
    }

    /**
     * Uses the same flags as the home button, so the main menu replaces the whole task.
     */
    private void goToHome() {
        Intent intent = new Intent(mContext,  ChargerMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
