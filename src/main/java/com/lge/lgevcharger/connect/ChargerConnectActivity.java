/*
 * Shows the connected charger's details and lets the user either disconnect it or go to the search
 * screen. Each resume registers a receiver for disconnect, read, write and Bluetooth-state
 * broadcasts, re-reads the connection state from the BLE instance, and, if connected, requests the
 * EVSE info characteristic and starts a response timer. A READ_SUCCESS broadcast stops the timer
 * and fills the info fields from the parsed JSON. A timeout posts message 0 to uiHandler instead,
 * which shows a failure dialog and closes the screen. The receiver and the timer are active only
 * between onResume and onPause, and mCfDialog holds the last dialog so later notices can check or
 * dismiss it.
 */
package com.lge.lgevcharger.connect;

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

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lge.lgevcharger.ChargerApplication;
import com.lge.lgevcharger.ChargerMenuActivity;
import com.lge.lgevcharger.R;
import com.lge.lgevcharger.ble.BluetoothService;
import com.lge.lgevcharger.ble.ChargerBLE;
import com.lge.lgevcharger.data.EvseInfoData;
import com.lge.lgevcharger.dialog.ConfirmDialog;
import com.lge.lgevcharger.utils.CharacteristicID;
import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.Constants;
import com.lge.lgevcharger.utils.JsonParser;
import com.lge.lgevcharger.utils.KeyString;
import com.lge.lgevcharger.utils.Util;
import com.lge.lgevcharger.utils.ValidateUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargerConnectActivity extends AppCompatActivity {
    // Debugging
    private static final String TAG = ChargerConnectActivity.class.getSimpleName();

    // Bluetooth
    private BluetoothService btService = null;
    /**
     * Shared instance taken from the application; the connection check, the info read and the
     * disconnect write all go through it.
     */
    private ChargerBLE mChargerBLE;
    /**
     * Last dialog built by the button listener or uiHandler; the receiver checks whether it is
     * showing so it does not stack a second notice, and dismisses it when Bluetooth turns off.
     */
    private ConfirmDialog mCfDialog;

    /**
     * Set in onCreate; dialogs and intents are built from them.
     */
    private Activity mActivity;
    private Context mContext;

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * Created once in onCreate but registered only from onResume to onPause, so broadcasts sent
     * while the screen is in the background are not seen here.
     */
    private BleBroadcastReceiver mBroadcastReceiver;

    private ImageView mHomeBtn;
    private TextView mMainNoti;

    // Layout
    private ConstraintLayout mEmptyLayout;
    private ConstraintLayout mInfoLayout;
    private ImageView mSearchIcon;
    private ConstraintLayout mSearchBtn;
    private TextView mBtnLabel;

    // Charger information value
    private TextView mChargerModelName;
    private TextView mChargerSerial;
    private TextView mHmiVersion;
    private TextView mBoardVersion;
    private TextView mOcppVersion;
    private TextView mCocLabel;
    private TextView mCocVersion;

    /**
     * Connection state read from mChargerBLE in onResume and cleared by a disconnect broadcast or
     * the disconnect dialog; it picks the layout in updateDisplay and the action of the
     * search/disconnect button.
     */
    private boolean mIsConnectedCharger = false;
    /**
     * Copy of mIsConnectedCharger taken in onPause, so the next onResume can tell a charger that
     * dropped while away from one that was never connected.
     */
    private boolean mIsPreConnectedCharger = false;

    // Korea region
    private boolean mIsKorea = false;

    // Response check time out (6s)
    private Timer mResponseTimer;
    /**
     * Paired with mResponseTimer; stopTimer cancels and nulls both, so at most one timeout is
     * pending.
     */
    private TimerTask mRespTimerTask;

    @Override
    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate(savedInstanceState);

        // Set Locale
        Util.setLocale(this.getApplication(), this);

        // Check if region is Korea
        if(Config.getInt(KeyString.KEY_APP_SETTINGS_LOC,getApplication()) == 1){
            mIsKorea = true;
        }else{
            mIsKorea = false;
        }

        // Must come before initLayout, whose findViewById calls need this layout.
        setContentView(R.layout.activity_charger_connect);

        mActivity = this;
        mContext = this;

        // Initialize Services
        if (btService == null) btService = new BluetoothService(this);

        // Get ChargerBleInstance
        mChargerBLE = ((ChargerApplication)getApplication()).getTumakuBLEInstance(this);

        // initLayout runs after mIsKorea is set, since it shows or hides the COC label and value
        // from that flag.
        mBroadcastReceiver = new BleBroadcastReceiver();

        initLayout();
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onResume(){
        super.onResume();

        // BroadcastReceiver
        IntentFilter mfilter = new IntentFilter("com.lge.lgevcharger.DEVICE_DISCONNECTED");
        // These three app actions come from the BLE layer; the system ACTION_STATE_CHANGED added
        // below reports Bluetooth turning on or off.
        mfilter.addAction("com.lge.lgevcharger.READ_SUCCESS");
        mfilter.addAction("com.lge.lgevcharger.WRITE_SUCCESS");

        // add broadcast receiver filters
        mfilter.addAction( BluetoothAdapter.ACTION_STATE_CHANGED );

        this.registerReceiver( mBroadcastReceiver, mfilter );

        // Re-read on every return to the screen, because disconnects that happen while paused are
        // missed by the unregistered receiver.
        mIsConnectedCharger = mChargerBLE.isConnected();

        Util.setLocale(getApplication(), mActivity);

        // Example: connected at pause (flag true), link lost meanwhile (isConnected false), so
        // this dialog shows and updateDisplay is skipped; OK clears the flag and returns to the
        // menu through onBackPressed.
        if(mIsPreConnectedCharger) {
            if (!mIsConnectedCharger) {
                ConfirmDialog popup = new ConfirmDialog(mContext, getString(R.string.pop_notification) ,getString(R.string.pop_error_disconnected), getString(R.string.btn_ok), (dialog) -> {
                    dialog.dismiss();
                    mIsPreConnectedCharger = false;
                    onBackPressed();
                });
                popup.show();
                return;
            }
        }

        // For a connected charger this also sends a fresh info read and starts the timeout.
        updateDisplay();
    }

    @Override
    protected void onPause(){
        super.onPause();

        // Pairs with registerReceiver in onResume.
        this.unregisterReceiver( mBroadcastReceiver );

        // Saved for the lost-while-paused check in the next onResume.
        mIsPreConnectedCharger = mIsConnectedCharger;

        // Cancels any pending timeout so a read started here cannot raise the failure dialog after
        // the screen is left.
        stopTimer();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    /*
    Init layout
     */
    private void initLayout(){
        mHomeBtn = findViewById(R.id.home_btn);
        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChargerMenuActivity.class);
                // Clears the task and restarts at the menu, the same route as onBackPressed.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        mMainNoti = findViewById(R.id.mainNoti);

        mEmptyLayout = findViewById(R.id.chargerEmpty);
        mInfoLayout = findViewById(R.id.chargerExist);

        mChargerModelName = findViewById(R.id.value_model);
        mChargerSerial = findViewById(R.id.value_serial);
        mHmiVersion = findViewById(R.id.value_sw);
        mBoardVersion = findViewById(R.id.value_board);
        mOcppVersion = findViewById(R.id.value_ocpp);
        mCocLabel = findViewById(R.id.info_coc);
        mCocVersion = findViewById(R.id.value_coc);

        mSearchIcon = findViewById(R.id.img_search);
        // The icon and the surrounding area share one listener, whose action depends on
        // mIsConnectedCharger at click time.
        mSearchIcon.setOnClickListener(mOnBtnClickListener);

        mSearchBtn = findViewById(R.id.searchArea);
        mSearchBtn.setOnClickListener(mOnBtnClickListener);

        mBtnLabel = findViewById(R.id.btn_label);

        // The COC rows appear only for the Korea region setting.
        if(mIsKorea){
            mCocLabel.setVisibility(View.VISIBLE);
            mCocVersion.setVisibility(View.VISIBLE);
        }else{
            mCocLabel.setVisibility(View.GONE);
            mCocVersion.setVisibility(View.GONE);
        }
    }

    /*
    Update Display
     */
    private void updateDisplay(){
        if(mIsConnectedCharger){
            // The read is sent before the fields are cleared below; its reply comes later as a
            // READ_SUCCESS broadcast on the main thread, so the clearing cannot wipe it.
            mChargerBLE.read(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_EVSE_INFO]);
            // If neither READ_SUCCESS nor DEVICE_DISCONNECTED stops this in time, the task posts
            // message 0.
            startTimer();
        }

        if(mIsConnectedCharger) {
            // show info
            mEmptyLayout.setVisibility(View.GONE);
            mInfoLayout.setVisibility(View.VISIBLE);

            mMainNoti.setText(R.string.desp_reconnect_info);

            // Clear data
            mChargerModelName.setText("");
            mChargerSerial.setText("");
            mHmiVersion.setText("");
            mBoardVersion.setText("");
            mOcppVersion.setText("");
            mCocVersion.setText("");

            // Connected state turns the button into a disconnect button.
            mSearchBtn.setBackgroundResource(R.drawable.btn_round_gray);
            mBtnLabel.setText(R.string.btn_disconnect); // Disconnect
            mSearchBtn.setContentDescription(getString(R.string.btn_disconnect) + "," + getString(R.string.desc_button));
        }else{
            // empty
            mEmptyLayout.setVisibility(View.VISIBLE);
            mInfoLayout.setVisibility(View.GONE);

            mMainNoti.setText(R.string.desp_connect_charger_empty);

            // Not connected: the button opens the search flow instead.
            mSearchBtn.setBackgroundResource(R.drawable.btn_round_bg);
            mBtnLabel.setText(R.string.btn_search); // Search
            mSearchBtn.setContentDescription(getString(R.string.btn_search) + "," + getString(R.string.desc_button));
        }
    }

    /*
    BLE Broadcast receiver
     */
    private class BleBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            JsonParser jParser = null;

            // Each action is tested separately; a given intent matches only one branch.
            if (intent.getAction().equals("com.lge.lgevcharger.DEVICE_DISCONNECTED")) {
                if( Config.DEBUG ){
                    Log.i(TAG,"DEVICE_DISCONNECTED message received");
                }

                // StopTimer for response
                stopTimer();

                // The charger was lost while shown: empty the screen and tell the user, unless a
                // notice is already up (the user's own disconnect).
                if (mIsConnectedCharger) {
                    // Clearing the flag first makes updateDisplay show the empty layout and keeps
                    // a repeated broadcast from raising another notice.
                    mIsConnectedCharger = false;
                    updateDisplay();
                    // After a user-initiated disconnect, the message 1 dialog is already showing,
                    // so the isShowing check suppresses this duplicate message 2 notice.
                    if (mCfDialog == null || !mCfDialog.isShowing()) uiHandler.sendEmptyMessage(2);
                }
            }

            if (intent.getAction().equals("com.lge.lgevcharger.READ_SUCCESS")) {
                if( Config.DEBUG ){
                    Log.i(TAG,"READ_SUCCESS message received");
                }

                // StopTimer for response
                stopTimer();

                // Get receive value
                String readValue = intent.getStringExtra("value");

                if( Config.DEBUG ){
                    Log.i(TAG,"receive :" + readValue);
                }

                EvseInfoData eData = null;
                jParser = JsonParser.getInstance(mContext);
                try {
                    // JsonToObject is given the EVSE info id, and its result is cast to
                    // EvseInfoData; the model name is stored in Config as well as shown.
                    eData = (EvseInfoData) jParser.JsonToObject(readValue,CharacteristicID.CH_ID_EVSE_INFO);
                    mChargerModelName.setText(eData.getmodel_name());
                    Config.setString(KeyString.KEY_MODEL_NAME, eData.getmodel_name(), mContext);

                    mChargerSerial.setText(eData.getserial_number());

                    mHmiVersion.setText(eData.getversion());

                    mBoardVersion.setText(eData.getcb_version());

                    mOcppVersion.setText(eData.getocpp_version());

                    mCocVersion.setText(eData.getCoc_version());
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            }

            // Write value callback
            if (intent.getAction().equals("com.lge.lgevcharger.WRITE_SUCCESS")) {
                if( Config.DEBUG ){
                    Log.i(TAG,"WRITE_SUCCESS message received");
                }

            }

            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields -1, which falls to the default branch.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch(state) {
                    case BluetoothAdapter.STATE_ON:
                        // BLE turn on
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        // BLE turn off
                        if (mCfDialog != null) mCfDialog.dismiss();
                        ConfirmDialog popup = new ConfirmDialog(mContext, getString(R.string.pop_notification) ,getString(R.string.pop_try_bt_again), getString(R.string.btn_ok), (dialog) -> {
                            // Reset BLE and close this screen
                            ChargerBLE.resetUpdaterBLE();
                            finish();
                        });
                        popup.show();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult " + resultCode);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Log.d(TAG, "Bluetooth is not enabled");
                }
        }
    }

    /**
     * Connected: send the disconnect request, store status "0" and post message 1, whose dialog
     * resets BLE and goes back. Not connected: open ChargerSearchActivity only when getDeviceState
     * and enableBluetooth both return true, otherwise show the matching dialog.
     */
    private final View.OnClickListener mOnBtnClickListener = v -> {
        if (mIsConnectedCharger) {
            // Called while mIsConnectedCharger is still true, because reqDisconnected writes only
            // when it is set.
            reqDisconnected();
            Config.setString(KeyString.KEY_CONNECT_CHARGER_STATUS,"0", mContext);
            Message msg = Message.obtain();
            msg.what = 1;
            this.uiHandler.sendMessage(msg);
        }else{
            // Check BT status
            if (btService.getDeviceState()) {
                if (btService.enableBluetooth()) {
                    Intent serverIntent = new Intent(mContext, ChargerSearchActivity.class);
                    startActivity(serverIntent);
                } else {
                    mCfDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification) ,getString(R.string.pop_try_bt_again), getString(R.string.btn_ok), (dialog) -> dialog.dismiss());
                    mCfDialog.show();
                }
            } else {
                mCfDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification) ,getString(R.string.pop_bt_not_available), getString(R.string.btn_ok), (dialog) -> dialog.dismiss());
                mCfDialog.show();
            }
        }
    };

    /**
     * Bound to the main looper so the Timer thread's message 0 can build dialogs on the UI thread.
     * Message 0 is a read timeout, 1 a user disconnect, and 2 a disconnect reported by the
     * receiver.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Set Locale
            Util.setLocale(getApplication(), mActivity);

            if(msg.what == 0){
                // timer time out
                mCfDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification) ,getString(R.string.pop_connect_fail), getString(R.string.btn_ok), (dialog) -> {
                    dialog.dismiss();
                    finish();
                });
                mCfDialog.show();
            }else if(msg.what == 1){
                // Charger BLE disconnected
                mCfDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification) ,getString(R.string.pop_error_disconnected), getString(R.string.btn_ok), (dialog) -> {
                    // The flag is cleared only when the user presses OK, just before BLE is reset
                    // and the menu is opened.
                    mIsConnectedCharger = false;
                    // Reset BLE
                    ChargerBLE.resetUpdaterBLE();
                    dialog.dismiss();
                    onBackPressed();
                });
                mCfDialog.show();
            }else if(msg.what == 2){
                // Charger disconnected
                mCfDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification) ,getString(R.string.pop_error_disconnected), getString(R.string.btn_ok), (dialog) -> {
                    dialog.dismiss();
                });
                mCfDialog.show();
            }
        }
    };

    /*
    Request disconnect charger.
     */
    private void reqDisconnected() {
        try {
            JSONObject jObj = new JSONObject();

            // The payload is {"req_disconnect":true}, written to the same EVSE info characteristic
            // that is read for the details.
            jObj.put("req_disconnect", true);
            String sendMsg = jObj.toString();
            if(Config.LOG_SAVE){
                ValidateUtil.dataSaveLog("[SendMode]-" + sendMsg);
            }

            // No write is attempted once the charger is already marked disconnected.
            if (mIsConnectedCharger) {
                mChargerBLE.write(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_EVSE_INFO], sendMsg);
            }
        } catch (JSONException e) {
            Log.e(TAG, "failed to create JSONObject : " + e);
        }
    }

    // =============================================================================================
    // Start the timer
    // =============================================================================================
    private void startTimer(){
        // Stopping first makes a repeat call replace the earlier timeout instead of leaving two
        // running.
        stopTimer();

        // response time out check
        mRespTimerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread, so the dialog work is handed to uiHandler.
                Message msg = Message.obtain();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        };

        mResponseTimer = new Timer();
        // Timer.schedule takes milliseconds, so the seconds constant is multiplied by 1000.
        mResponseTimer.schedule(mRespTimerTask, 1000 * Constants.TIMER_INTERVAL_DEFAULTRESP); // 6 s
    }

    // =============================================================================================
    // Stop the timer
    // =============================================================================================
    private void stopTimer(){
        if( mResponseTimer != null){
            // Nulling after cancel lets the null checks make repeated stopTimer calls harmless.
            mResponseTimer.cancel();
            mResponseTimer = null;
         }

        if( mRespTimerTask != null) {
            mRespTimerTask.cancel();
            mRespTimerTask = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the menu with the task cleared instead of simply popping this screen.
        Intent intent = new Intent(mContext, ChargerMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Set Locale
        Util.setLocale(this.getApplication(), this);
    }
}
