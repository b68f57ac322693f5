/*
 * Sends one Wi-Fi or server setting to the connected charger over BLE and shows the charger's
 * answer in a dialog that closes the screen. onResume subscribes to notifications on the
 * characteristic chosen in onCreate. The receiver's descriptor-success broadcast then triggers
 * sendSetting, which writes JSON built from the intent extras and arms a timeout on uiHandler. A
 * matching notification goes to onResponse, which cancels the timeout and picks the success or
 * error message. A disconnect, Bluetooth turning off or the timeout end in an error dialog
 * instead. mSent is shared by these steps, so the write happens at most once per screen instance.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lge.lgevcharger.ChargerApplication;
import com.lge.lgevcharger.R;
import com.lge.lgevcharger.ble.ChargerBLE;
import com.lge.lgevcharger.data.ResponseData;
import com.lge.lgevcharger.dialog.ConfirmDialog;
import com.lge.lgevcharger.utils.CharacteristicID;
import com.lge.lgevcharger.utils.ChargerErrorCode;
import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.Constants;
import com.lge.lgevcharger.utils.JsonParser;
import com.lge.lgevcharger.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a Wi-Fi ("menu" = "wifi") or server ("menu" = "server") setting to the charger and waits
 * for its answer.
 */
public class ChargerConnectingActivity extends AppCompatActivity {
    private static final String TAG = ChargerConnectingActivity.class.getSimpleName();

    private Activity mActivity;
    private Context mContext;

    private ChargerBLE mChargerBLE;
    private BleBroadcastReceiver mBroadcastReceiver;

    /**
     * True only when the intent's "menu" extra is exactly "wifi"; any other value, or none,
     * selects the server setting.
     */
    private boolean mIsWifi;
    /**
     * Id of the characteristic used both for the subscription and for the write; the broadcasts'
     * "characteristic" extra is compared with it ignoring case.
     */
    private String mCharacteristic;
    /**
     * Until this is set, only descriptor-success broadcasts are acted on; afterwards only
     * notifications are, and onResume no longer subscribes.
     */
    private boolean mSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setLocale(getApplication(), this);
        setContentView(R.layout.activity_setting_connecting);

        mActivity = this;
        mContext = this;
        mChargerBLE = ((ChargerApplication) getApplication()).getTumakuBLEInstance(this);
        mBroadcastReceiver = new BleBroadcastReceiver();

        mIsWifi = "wifi".equals(getIntent().getStringExtra("menu"));
        mCharacteristic = CharacteristicID.CHARACTERISTIC_ID[mIsWifi ? CharacteristicID.CH_ID_AP_INFO_SETUP : CharacteristicID.CH_ID_CPO_SETUP];

        TextView title = findViewById(R.id.title);
        TextView path = findViewById(R.id.tvPath);
        TextView notice = findViewById(R.id.txt_noti);
        title.setText(mIsWifi ? R.string.menu_wifi_connecting : R.string.menu_server_connecting);
        path.setText(mIsWifi ? R.string.navi_home_settings_network_wifi_connecting : R.string.navi_home_settings_others_connecting);
        notice.setText(mIsWifi ? R.string.desp_connect_waite_5min : R.string.desp_connecting_server);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(ChargerBLE.ACTION_DEVICE_DISCONNECTED);
        filter.addAction(ChargerBLE.ACTION_WRITE_DESCRIPTOR_SUCCESS);
        filter.addAction(ChargerBLE.ACTION_NOTIFICATION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBroadcastReceiver, filter);

        // Both checks must pass before subscribing; on failure the dialog's OK finishes the screen
        // and nothing is sent.
        if (!mChargerBLE.enableBluetooth() || !mChargerBLE.isConnected()) {
            showPopup(getString(R.string.pop_error_disconnected));
            return;
        }
        // Once the setting is written, a later resume does not subscribe again, so returning to
        // the screen keeps waiting for the same answer.
        if (!mSent) {
            mChargerBLE.enableNotification(mCharacteristic, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is registered only between onResume and onPause, so broadcasts are handled
        // only while the screen is in front.
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout so its dialog is not raised for a destroyed screen.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Util.setLocale(getApplication(), this);
    }

    @Override
    public void onBackPressed() {
        // The charger is applying the setting: wait for its answer
    }

    private void sendSetting() {
        Intent intent = getIntent();
        try {
            JSONObject object = new JSONObject();
            if (mIsWifi) {
                object.put("ssid", intent.getStringExtra("ssid"));
                object.put("bssid", intent.getStringExtra("bssid"));
                object.put("pwd", intent.getStringExtra("pwd"));
                object.put("ip", intent.getStringExtra("ip"));
                object.put("secType", intent.getIntExtra("secType", 0));
            } else {
                object.put("cpo_url", intent.getStringExtra("cpo_url"));
                object.put("evse_ID", intent.getStringExtra("evse_id"));
                object.put("auto_mode", intent.getStringExtra("auto_mode"));
            }
            // Set before the write, so a notification arriving right after it passes the mSent
            // check and a second descriptor-success cannot write again.
            mSent = true;
            mChargerBLE.write(mCharacteristic, object.toString());
            // The wait is in seconds: a value of N gives a delay of 1000 * N ms, computed as a
            // long because of 1000L.
            int wait = mIsWifi ? Constants.TIMER_INTERVAL_APSETUPRESP : Constants.TIMER_INTERVAL_SERVERSETUPRESP;
            uiHandler.sendEmptyMessageDelayed(0, 1000L * wait);
        } catch (JSONException e) {
            Log.e(TAG, "failed to create JSONObject : " + e);
        }
    }

    private void onResponse(String value) throws JsonProcessingException {
        // The timeout is cancelled first so it cannot raise a second dialog after the answer.
        uiHandler.removeMessages(0);
        // Parses the notification's JSON text into ResponseData using the CHARGER_RESPONSE type.
        ResponseData data = (ResponseData) JsonParser.getInstance(mContext).JsonToObject(value, Constants.CHARGER_RESPONSE);
        if (ChargerErrorCode.CODE_NONE_ERROR.equals(data.getError_code())) {
            // Only a Wi-Fi success passes toNetwork as true; a server success just closes the
            // screen.
            showPopup(getString(mIsWifi ? R.string.pop_connect_success : R.string.pop_server_success), mIsWifi);
        } else {
            // Any other code is parsed as a decimal integer and mapped to a message, with a second
            // argument of 0 for Wi-Fi and 1 for server.
            int code = Integer.parseInt(data.getError_code());
            showPopup(getString(ChargerErrorCode.getResIdErrCode(code, mIsWifi ? 0 : 1)));
        }
    }

    private void showPopup(String message) {
        showPopup(message, false);
    }

    /*
    Every answer closes this screen, and the screen below reads the charger again; a joined Wi-Fi
    network goes back to the network status.
     */
    private void showPopup(String message, boolean toNetwork) {
        // Reapplies the stored language to the activity before the dialog's strings are read.
        Util.setLocale(getApplication(), mActivity);
        new ConfirmDialog(mContext, getString(R.string.pop_notification), message, getString(R.string.btn_ok), dialog -> {
            dialog.dismiss();
            if (toNetwork) {
                // If a ChargerNetworkActivity is already in the task, CLEAR_TOP finishes the
                // screens above it instead of stacking a second copy.
                startActivity(new Intent(mContext, ChargerNetworkActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
            finish();
        }).show();
    }

    /*
    what 0: the charger did not answer in time.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message reaching the handler is treated as the timeout; the dialog's OK then
            // finishes the screen.
            showPopup(getString(R.string.pop_connect_fail));
        }
    };

    private class BleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Config.DEBUG) Log.i(TAG, action + " message received");

            // A disconnect cancels the timeout so only one dialog appears.
            if (action.equals(ChargerBLE.ACTION_DEVICE_DISCONNECTED)) {
                uiHandler.removeMessages(0);
                showPopup(getString(R.string.pop_error_disconnected));
            } else if (action.equals(ChargerBLE.ACTION_WRITE_DESCRIPTOR_SUCCESS) && !mSent
                    && intent.getStringExtra("characteristic").equalsIgnoreCase(mCharacteristic)) {
                // Reached only once the subscription to this characteristic is confirmed and
                // nothing was sent yet, so the write always follows the subscription.
                sendSetting();
            } else if (action.equals(ChargerBLE.ACTION_NOTIFICATION) && mSent
                    && intent.getStringExtra("characteristic").equalsIgnoreCase(mCharacteristic)) {
                try {
                    // The "value" extra carries the notification's JSON text.
                    onResponse(intent.getStringExtra("value"));
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                // Only a change to STATE_OFF counts; other Bluetooth states are ignored.
                uiHandler.removeMessages(0);
                showPopup(getString(R.string.pop_try_bt_again));
            }
        }
    }
}
