/*
 * Lets the user turn the charger's load-management mode on or off, writing the choice over BLE and
 * keeping a copy in Config. On resume it registers for the BLE broadcasts. If the link is up and
 * the charger is marked connected, it also enables notifications on the load-management
 * characteristic. The descriptor-write confirmation then triggers a read, and the read result
 * updates the stored mode and the switch. Save writes a JSON mode to the same characteristic, and
 * the charger's notification reply goes through uiHandler to either close the screen or show an
 * error dialog first. A lost link shows a dialog that returns to the menu.
 */
package com.lge.lgevcharger.load;

import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lge.lgevcharger.ChargerApplication;
import com.lge.lgevcharger.ChargerMenuActivity;
import com.lge.lgevcharger.R;
import com.lge.lgevcharger.ble.ChargerBLE;
import com.lge.lgevcharger.data.LoadModeData;
import com.lge.lgevcharger.data.ResponseData;
import com.lge.lgevcharger.dialog.ConfirmDialog;
import com.lge.lgevcharger.dialog.SelectDialog;
import com.lge.lgevcharger.utils.CharacteristicID;
import com.lge.lgevcharger.utils.ChargerErrorCode;
import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.Constants;
import com.lge.lgevcharger.utils.JsonParser;
import com.lge.lgevcharger.utils.KeyString;
import com.lge.lgevcharger.utils.Util;
import com.lge.lgevcharger.utils.ValidateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargerLoadSetupActivity extends AppCompatActivity {
    private final static String TAG = ChargerLoadSetupActivity.class.getSimpleName();

    private Context mContext;
    private Activity mActivity;

    private ConfirmDialog mCfDialog;
    private SelectDialog mSelDialog;
    private BleBroadcastReceiver mBroadcastReceiver;
    private ChargerBLE mChargerBLE;
    /**
     * Snapshot of the stored connection flag, taken once in onCreate. When it is false, every BLE
     * read, write and notification request on this screen is skipped.
     */
    private boolean mIsConnectedCharger = false;

    private TextView mTitle;
    private ImageView mHomeBtn;
    private ImageView mSetupBtn;
    private ConstraintLayout mSaveBtn;
    private ConstraintLayout mCancelBtn;
    /**
     * Switch state as 1 (on) or 0 (off). It stays a pending choice until SendMode writes it to the
     * charger and to Config.
     */
    private int isOn = 0;
    /**
     * Location setting, read once in onCreate. The value 2 changes the title size here and the
     * mode labels in the load list adapter.
     */
    private int mLocation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.setLocale(this.getApplication(), this); // Setting Language
        setContentView(R.layout.activity_load_setup);
        mLocation = Config.getInt(KeyString.KEY_APP_SETTINGS_LOC, this.getApplication());

        mActivity = this;
        mContext = this;

        if(Config.LOG_SAVE) {ValidateUtil.dataSaveLog("ChargerLoadSetupActivity onCreate");}

        mChargerBLE = ((ChargerApplication) getApplication()).getTumakuBLEInstance(this);
        mBroadcastReceiver = new BleBroadcastReceiver();
        // Only the exact stored value 1 counts as connected; any other value leaves the flag
        // false.
        if(Config.getInt(KeyString.KEY_CONNECT_CHARGER_STATUS,mContext)==1){
            mIsConnectedCharger = true;
        }

        // initLayout must run first because updateDisplay uses mSetupBtn.
        initLayout();
        updateDisplay();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(Config.LOG_SAVE) {ValidateUtil.dataSaveLog("ChargerLoadSetupActivity onResume");}

        // Registered here and unregistered in onPause, so broadcasts that arrive while paused are
        // not seen. These action strings must match, character for character, both the ones the
        // BLE layer sends and the ones compared in onReceive.
        IntentFilter intentFilter = new IntentFilter("com.lge.lgevcharger.READ_SUCCESS");
        intentFilter.addAction("com.lge.lgevcharger.DEVICE_DISCONNECTED");
        intentFilter.addAction("com.lge.lgevcharger.WRITE_SUCCESS");
        intentFilter.addAction("com.lge.lgevcharger.NOTIICATION");
        intentFilter.addAction("com.lge.lgevcharger.WRITE_DESCRIPTOR_SUCCESS");
        ContextCompat.registerReceiver(this, mBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Bluetooth Connection Check
        if (!mChargerBLE.enableBluetooth() || !mChargerBLE.isConnected()) {
            // Bluetooth is off or the link is down. The disconnect goes through uiHandler so the
            // same dialog appears as for a DEVICE_DISCONNECTED broadcast.
            Message msg = Message.obtain();
            msg.what = 0; // Disconnected Device Message
            uiHandler.sendMessage(msg);
        }else {
            if(mIsConnectedCharger){
                // Starts the refresh chain: WRITE_DESCRIPTOR_SUCCESS calls requestData, and its
                // READ_SUCCESS updates the switch.
                mChargerBLE.enableNotification(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_MODE], true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(Config.LOG_SAVE)  {ValidateUtil.dataSaveLog("ChargerLoadSetupActivity onPause"); }
        // Paired with the registration in onResume, so each resume registers the receiver exactly
        // once.
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app's chosen locale, since a configuration change can reset it.
        Util.setLocale(this.getApplication(), this); // Setting Language
    }

    private void initLayout() {
        mTitle = findViewById(R.id.title);
        if(mLocation==2) {mTitle.setTextSize(14); }

        // Home 버튼
        mHomeBtn = findViewById(R.id.home_btn);

        // Same action as goToHome. The task-clearing flags make the menu the only activity left in
        // the task.
        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChargerMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // Setup 버튼
        mSetupBtn = findViewById(R.id.load_set);
        mSetupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips only the local state and the icon. Nothing is sent until Save is pressed.
                if (isOn == 1){
                    isOn = 0;
                    mSetupBtn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.switch_off));
                }else{
                    isOn = 1;
                    mSetupBtn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.switch_on));
                }
            }
        });

        mCancelBtn = findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.setLocale(ChargerLoadSetupActivity.this.getApplication(), mActivity); // Setting Language

                // The first callback only closes the dialog. The second closes it and finishes,
                // discarding any unsaved toggle.
                mSelDialog = new SelectDialog(mContext,
                        getString(R.string.btn_cancel),
                        getString(R.string.pop_cancel_not_save),
                        dialog -> {
                            dialog.dismiss();
                        },
                        dialog -> {
                            dialog.dismiss();
                            finish();
                        });
                mSelDialog.show();
            }
        });


        mSaveBtn = findViewById(R.id.btn_ok);
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the charger isn't marked connected, Save does nothing, not even the local
                // Config update.
                if(mIsConnectedCharger){
                    SendMode();
                }
            }
        });
    }

    private void updateDisplay() {
        // Any stored value other than "off", including "on", shows the switch as on. isOn is reset
        // to match, so a later save sends what is displayed.
        if(Config.getString(KeyString.KEY_CHARGER_LOADMODE,mContext).equals("off")){
            isOn=0;
            mSetupBtn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.switch_off));
        }else{
            isOn=1;
            mSetupBtn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.switch_on));
        }
    }

    private void requestData() {
        if(mIsConnectedCharger){
            // The reply arrives asynchronously as a READ_SUCCESS broadcast handled in
            // BleBroadcastReceiver.
            mChargerBLE.read(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_MODE]);
        }

        if(Config.LOG_SAVE) {ValidateUtil.dataSaveLog("[requestData]");}
    }

    private void SendMode() {
        try {
            JSONObject Mode = new JSONObject();
            // Example: with the switch on, the payload is {"mode":"on"}.
            Mode.put("mode", (isOn==1)?"on":"off");

            String send = Mode.toString();
            if(mIsConnectedCharger) {
                mChargerBLE.write(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_MODE], send);
            }
            Log.d(TAG, "Load Mode : " + send);
            if(Config.LOG_SAVE) {ValidateUtil.dataSaveLog("[SendMode]"+send);}

            // The local setting is stored right after the write is issued, before the charger
            // replies. It therefore records the request, not a confirmed result.
            if(isOn==1){ Config.setString(KeyString.KEY_CHARGER_LOADMODE, "on", mContext);}
            else { Config.setString(KeyString.KEY_CHARGER_LOADMODE, "off", mContext);}
        } catch (JSONException e) {
            Log.e(TAG, "failed to create JSONObject : " + e);
        }
    }

    private void goToHome() {
        Intent intent = new Intent(mContext, ChargerMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Dispatches the BLE service broadcasts by action. Disconnects and charger responses are
     * forwarded to uiHandler, while read results update the screen directly.
     */
    private class BleBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lge.lgevcharger.DEVICE_DISCONNECTED")) {
                    if (Config.DEBUG)
                        Log.i(TAG, "DEVICE_DISCONNECTED message received");
                    if(Config.LOG_SAVE) {ValidateUtil.dataSaveLog("DEVICE_DISCONNECTED message received");}

                    Message msg = Message.obtain();
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
            } else if (intent.getAction().equals("com.lge.lgevcharger.READ_SUCCESS")) {
                if (Config.DEBUG)
                    Log.i(TAG, "READ_SUCCESS message received");
                    if(Config.LOG_SAVE) {ValidateUtil.dataSaveLog("READ_SUCCESS message received");}

                String receive = intent.getStringExtra("value");
                if (Config.DEBUG)
                    Log.i(TAG, "receive :" + receive);
                if(Config.LOG_SAVE) {ValidateUtil.dataSaveLog("receive :" + receive);}

                JsonParser jsonParser = JsonParser.getInstance(mContext);

                try {

                    // The parser is told which characteristic the JSON came from and returns the
                    // matching type, cast here to LoadModeData. On a parse exception, only the
                    // stack trace is printed and the stored mode and switch stay as they were.
                    LoadModeData data = (LoadModeData) jsonParser.JsonToObject(receive, CharacteristicID.CH_ID_LOADMANAGEMENT_MODE);

                    String strMode = data.getMode();
                    if (Config.DEBUG)
                        Log.i(TAG, "LoadMode :" + strMode);
                    if(Config.LOG_SAVE) {ValidateUtil.dataSaveLog("LoadMode :" + strMode);}
                    // The charger's mode string is stored as received, so updateDisplay shows off
                    // only for the exact string "off".
                    Config.setString(KeyString.KEY_CHARGER_LOADMODE, strMode, mContext);

                    updateDisplay();

                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.lge.lgevcharger.WRITE_SUCCESS")) {
                if (Config.DEBUG)
                    Log.i(TAG, "WRITE_SUCCESS message received");
                if(Config.LOG_SAVE) {ValidateUtil.dataSaveLog("WRITE_SUCCESS message received");}
            } else if (intent.getAction().equals("com.lge.lgevcharger.NOTIICATION")) {
                if (Config.DEBUG)
                    Log.i(TAG, "------- NOTIFICATION message received");
                if(Config.LOG_SAVE) {ValidateUtil.dataSaveLog("NOTIFICATION message received");}

                String receive = intent.getStringExtra("value");

                JsonParser jsonParser = JsonParser.getInstance(mContext);

                try {
                    // Parsed as the charger's generic response to the write. An error code equal
                    // to CODE_NONE_ERROR closes the screen; any other code is parsed as an int and
                    // passed in arg1 to the error dialog.
                    ResponseData data = (ResponseData) jsonParser.JsonToObject(receive, Constants.CHARGER_RESPONSE);

                    if (Config.DEBUG) {
                        Log.i(TAG, "Response : " + data.getSetup() + ", " + data.getError_code());
                    }
                    if(Config.LOG_SAVE) {ValidateUtil.dataSaveLog("Response : " + data.getSetup() + ", " + data.getError_code());}

                    Message msg = Message.obtain();
                    if (data.getError_code().equals(ChargerErrorCode.CODE_NONE_ERROR)) {
                        msg.what = 1; // Success
                    } else {
                        msg.what = 2; // Fail
                        msg.arg1 = Integer.parseInt(data.getError_code());
                    }
                    uiHandler.sendMessage(msg);

                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            }
            else if (intent.getAction().equals("com.lge.lgevcharger.WRITE_DESCRIPTOR_SUCCESS")) {
                if (Config.DEBUG)
                    Log.i(TAG, "------- WRITE_DESCRIPTOR_SUCCESS message received");
                if(Config.LOG_SAVE) {ValidateUtil.dataSaveLog("WRITE_DESCRIPTOR_SUCCESS message received");}
                // The notification descriptor has been written, so the current mode is read now.
                requestData();
            }
        }
    }

    /**
     * Runs on the main looper, so dialogs and finish() run on the UI thread whichever thread posts
     * the message. what 0 means disconnect, 1 means success and 2 means failure, with the error
     * code in arg1.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Util.setLocale(ChargerLoadSetupActivity.this.getApplication(), mActivity); // Setting Language
            if (msg.what == 0) {
                // The dialog cannot be dismissed by back or an outside tap; OK is the only way
                // out, and it returns to the menu.
                mCfDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification),
                        getString(R.string.pop_error_disconnected),
                        getString(R.string.btn_ok),
                        dialog -> {
                            dialog.dismiss();
                            goToHome();
                        });
                mCfDialog.setCancelable(false);
                mCfDialog.show();
            } else if (msg.what == 1) {
                finish();
            } else if (msg.what == 2) {
                // The error text's resource is looked up from the code in arg1. OK closes this
                // screen without retrying the write.
                mCfDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification),
                        getString(ChargerErrorCode.getResIdErrCode(msg.arg1, 2)),
                        getString(R.string.btn_ok),
                        dialog -> {
                            dialog.dismiss();
                            finish();
                        });
                mCfDialog.setCancelable(false);
                mCfDialog.show();
            }
        }
    };
}
