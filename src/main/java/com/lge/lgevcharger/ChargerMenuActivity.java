/*
 * Shows the installer's main menu (connect, charger settings, load management and an app-settings
 * button) and enables each tile from the Bluetooth connection state and a stored master flag.
 * While resumed, a broadcast receiver handles BLE events: after a descriptor write succeeds it
 * reads the load-management master characteristic, parses the JSON, saves the result as a
 * '#'-joined string and redraws. Disconnect broadcasts go through a main-looper handler that shows
 * a dialog before redrawing. The enable flags only become visible through statsUpdate, so each
 * change to them is followed by a call to it.
 */
package com.lge.lgevcharger;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lge.lgevcharger.ble.ChargerBLE;
import com.lge.lgevcharger.connect.ChargerConnectActivity;
import com.lge.lgevcharger.data.MasterSetupData;
import com.lge.lgevcharger.dialog.ConfirmDialog;
import com.lge.lgevcharger.load.ChargerLoadActivity;
import com.lge.lgevcharger.setup.ChargerSetupMenuActivity;
import com.lge.lgevcharger.utils.CharacteristicID;
import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.JsonParser;
import com.lge.lgevcharger.utils.KeyString;
import com.lge.lgevcharger.utils.Util;
import com.lge.lgevcharger.utils.ValidateUtil;

public class ChargerMenuActivity extends AppCompatActivity {
    private static final String TAG = ChargerMenuActivity.class.getSimpleName();
    private TextView mTitle;
    private ConstraintLayout mMenu_Connect;
    private ImageView mIv_Connect;
    private TextView mTv_Connect;
    private ConstraintLayout mMenu_Settings;
    private ImageView mIv_Settings;
    private TextView mTv_Settings;
    private ConstraintLayout mMenu_Load;
    private ImageView mIv_Load;
    private TextView mTv_Load;
    private ImageView mAppSettings;

    /**
     * Tile enable flags. Only connect starts enabled; updateDisplay sets the other two from
     * connection and master state. statsUpdate reads them for appearance, and the click listeners
     * read them to decide whether to open a screen.
     */
    private boolean mEnableConnectMenu = true;
    private boolean mEnableSettingsMenu = false;
    private boolean mEnableLoadMenu = false;

    private ChargerBLE mChargerBLE;
    private Activity mActivity;
    private Context mContext;
    /**
     * Location setting, read once in onCreate. The value 1 hides the load tile and skips enabling
     * notification in onResume.
     */
    private int mLocation = 0;

    private boolean mIsConnectedCharger = false;
    /**
     * Holds the connection state captured in onPause, so onResume can tell that a connection
     * dropped while the activity was in the background.
     */
    private boolean mIsPreConnectedCharger = false;

    private boolean mIsMaster = false;
    private long backpressedTime = 0;

    /**
     * Set once a read payload contains "multi_grouping" and never cleared. Every later parse in
     * this activity instance therefore appends the grouping fields.
     */
    private boolean mNewModel = false;

    private ChargerMenuActivity.BleBroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setLocale runs before setContentView so the inflated layout's strings resolve in the
        // app's chosen locale.
        mLocation = Config.getInt(KeyString.KEY_APP_SETTINGS_LOC, getApplication());
        Util.setLocale(getApplication(), this);
        setContentView(R.layout.activity_system_menu);
        mActivity = this;
        mContext = this;
        mBroadcastReceiver = new BleBroadcastReceiver();

        // BLE
        mChargerBLE = ((ChargerApplication) this.getApplication()).getTumakuBLEInstance(this); // get global Application class Instance

        initLayout();

    }//end of onCreate

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter("com.lge.lgevcharger.READ_SUCCESS");
        filter.addAction("com.lge.lgevcharger.DEVICE_DISCONNECTED");
        filter.addAction("com.lge.lgevcharger.WRITE_DESCRIPTOR_SUCCESS");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered here and unregistered in onPause, so broadcasts are handled only while the
        // activity is in the foreground. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from
        // this app.
        ContextCompat.registerReceiver(this, mBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        mIsConnectedCharger  = mChargerBLE.isConnected();
        if (mLocation != 1 && mIsConnectedCharger) {
            // The receiver answers a WRITE_DESCRIPTOR_SUCCESS broadcast by reading this same
            // characteristic. That read is how the stored master info gets refreshed after this
            // step.
            mChargerBLE.enableNotification(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_MASTER], true);
        }

        updateDisplay();
        Util.setLocale(getApplication(), mActivity);
        // Example: connected at onPause (pre true) and disconnected now (connected false) shows
        // the dialog. Pressing OK clears the pre flag so the dialog does not reappear on the next
        // resume.
        if (mIsPreConnectedCharger && (mIsConnectedCharger == false)) {
            new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(R.string.pop_error_disconnected), getString(R.string.btn_ok), dialog -> {
                dialog.dismiss();
                mIsPreConnectedCharger = false;
            }).show();
        }

        // When enableBluetooth returns false, the shared BLE state is reset and all three tiles
        // are greyed out. This overrides the flags that updateDisplay just set.
        if (mChargerBLE.enableBluetooth() == false) {
            ChargerBLE.resetUpdaterBLE();
            mEnableConnectMenu = false;
            mEnableSettingsMenu = false;
            mEnableLoadMenu = false;
            mIsPreConnectedCharger = false;
            mIsConnectedCharger = false;
            statsUpdate();
        } else {
            // Only the connect tile is re-enabled; settings and load keep the values updateDisplay
            // computed from the connection.
            mEnableConnectMenu = true;
            statsUpdate();
        }

    }//end of onResume

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mBroadcastReceiver);
        // Saved for the disconnect comparison at the next onResume.
        mIsPreConnectedCharger = mIsConnectedCharger;
    }

    private void initLayout() {
        mTitle = findViewById(R.id.title);
        mTitle.setText(R.string.menu_installer_settings);

        mMenu_Connect = findViewById(R.id.menu_connect);
        mMenu_Connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // A disabled tile ignores taps; its listener stays attached.
                    if (mEnableConnectMenu) {
                        Intent intent = new Intent(mContext, ChargerConnectActivity.class);
                        startActivity(intent);
                    }
            }
        });

        mIv_Connect = findViewById(R.id.img_connect);
        mTv_Connect = findViewById(R.id.txt_connect);
        mTv_Connect.setText(R.string.menu_connect_to_charger);

        mMenu_Settings = findViewById(R.id.menu_setup);
        mMenu_Settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnableSettingsMenu) {
                    Intent intent = new Intent(mContext, ChargerSetupMenuActivity.class);
                    startActivity(intent);
                }else {
                    // With Config.DEBUG set, the settings screen opens even while the tile is
                    // disabled. statsUpdate keeps the tile clickable in that case so this branch
                    // can run.
                    if (Config.DEBUG) {
                        Intent intent = new Intent(mContext, ChargerSetupMenuActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        mIv_Settings = findViewById(R.id.img_setup);
        mTv_Settings = findViewById(R.id.txt_setup);
        mTv_Settings.setText(R.string.menu_settings);

        mMenu_Load = findViewById(R.id.menu_load);
        mMenu_Load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnableLoadMenu) {
                    Intent intent = new Intent(mContext, ChargerLoadActivity.class);
                    startActivity(intent);
                }else {
                    if (Config.DEBUG) {
                        Intent intent = new Intent(mContext, ChargerLoadActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        mIv_Load = findViewById(R.id.img_load);
        mTv_Load = findViewById(R.id.txt_load);
        mTv_Load.setText(R.string.menu_load_management);

        mAppSettings = findViewById(R.id.setting_btn);
        mAppSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChargerSettingActivity.class);
                startActivity(intent);
            }
        });

    }

    private void updateDisplay() {
        // Hide Loading Menu
        if(mLocation == 1) {
            mMenu_Load.setVisibility(View.GONE);
        } else {
            mMenu_Load.setVisibility(View.VISIBLE);
        }

        // check master
        String masterStr = Config.getString(KeyString.KEY_CHARGER_MASTER, mContext);
        // Stored form is "master#maxLoad", with "#grouping#group_id" added for the newer payload.
        // Example: "on#32" splits to ["on","32"] and sets master. "off#32", or a single field such
        // as "on" (length 1), clears it.
        String[] masterInfo = masterStr.split("#");
        if (masterInfo.length >= 2) {
            if(masterInfo[0].equals("on")) {
                mIsMaster = true;
            } else {
                mIsMaster = false;
            }
        } else {
            mIsMaster = false;
        }

        // Without a connection both settings and load are disabled whatever the master flag says.
        // With a connection, settings is enabled and load is enabled only for a master.
        if (!mChargerBLE.isConnected()) {
            mEnableSettingsMenu = false;
            mEnableLoadMenu = false;
        } else {
            mEnableSettingsMenu = true;
            if(mIsMaster) {
                mEnableLoadMenu = true;
            } else {
                mEnableLoadMenu = false;
            }
        }
        statsUpdate();
    }

    /**
     * Turns the enable flags into background, icon and text colour. A disabled tile also gets the
     * disabled phrase appended to its content description for screen readers. The load tile gets
     * no content description here.
     */
    private void statsUpdate() {
        if (mEnableConnectMenu) {
            mMenu_Connect.setBackgroundResource(R.drawable.menu_bg);
            mIv_Connect.setImageResource(R.drawable.ic_charger_nor);
            mTv_Connect.setTextColor(Color.parseColor("#111111"));
            mMenu_Connect.setContentDescription(getString(R.string.menu_connect_to_charger) + "," + getString(R.string.desc_button));
        } else {
            mMenu_Connect.setBackgroundResource(R.drawable.menu_bg_dis);
            mIv_Connect.setImageResource(R.drawable.ic_charger_dis);
            mTv_Connect.setTextColor(Color.parseColor("#c0c0c0"));
            mMenu_Connect.setContentDescription(getString(R.string.menu_connect_to_charger) + "," + getString(R.string.desc_button) + ","+ getString(R.string.desc_disable));
        }

        if (mEnableSettingsMenu) {
            mMenu_Settings.setBackgroundResource(R.drawable.menu_bg);
            mIv_Settings.setImageResource(R.drawable.ic_setting_nor);
            mTv_Settings.setTextColor(Color.parseColor("#111111"));
            mMenu_Settings.setContentDescription(getString(R.string.menu_settings) + "," + getString(R.string.desc_button));
            mMenu_Settings.setClickable(true);
        } else {
            mMenu_Settings.setBackgroundResource(R.drawable.menu_bg_dis);
            mIv_Settings.setImageResource(R.drawable.ic_setting_dis);
            mTv_Settings.setTextColor(Color.parseColor("#c0c0c0"));
            mMenu_Settings.setContentDescription(getString(R.string.menu_settings) + "," + getString(R.string.desc_button) + ","+ getString(R.string.desc_disable));
            // Clickability is removed only outside debug, matching the debug branch in the
            // settings click listener.
            if (Config.DEBUG == false) {
                mMenu_Settings.setClickable(false);
            }
        }

        if (mEnableLoadMenu) {
            mMenu_Load.setBackgroundResource(R.drawable.menu_bg);
            mIv_Load.setImageResource(R.drawable.ic_load_nor);
            mTv_Load.setTextColor(Color.parseColor("#111111"));
        } else {
            mMenu_Load.setBackgroundResource(R.drawable.menu_bg_dis);
            mIv_Load.setImageResource(R.drawable.ic_load_dis);
            mTv_Load.setTextColor(Color.parseColor("#c0c0c0"));
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at t=10000 stores the time and shows the toast. A press at 11500 is
        // within 12000, so the app exits. A press at 12500 starts over with a new toast.
        if (System.currentTimeMillis() > backpressedTime + 2000) {
            backpressedTime = System.currentTimeMillis();
            Util.setLocale(getApplication(), mActivity);
            Toast.makeText(this, getString(R.string.pop_toast_appfinish), Toast.LENGTH_SHORT).show();
        } else if (System.currentTimeMillis() <= backpressedTime + 2000) { // second press within 2 seconds exits the app
            // Moves the task back, finishes it and removes it from recents, then ends the process.
            moveTaskToBack(true);
            finishAndRemoveTask();
            System.exit(0);
        }
    }
    private class BleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are compared as plain strings and must match those added to the filter in
            // onResume.
            if (intent.getAction().equals("com.lge.lgevcharger.DEVICE_DISCONNECTED")) {
                if (Config.DEBUG) {
                    Log.i(TAG, "DEVICE_DISCONNECTED message received");
                }
                Message msg = Message.obtain();
                msg.what = 0;
                // Handed to uiHandler, whose handleMessage ignores the what value.
                uiHandler.sendMessage(msg);
            } else if (intent.getAction().equals("com.lge.lgevcharger.READ_SUCCESS")) {
                if (Config.DEBUG) {
                    Log.i(TAG, "------- READ_SUCCESS message received");
                }
                if (Config.LOG_SAVE) {
                    ValidateUtil.dataSaveLog("------- READ_SUCCESS message received");
                }

                String readValue = intent.getStringExtra("value");
                if (Config.DEBUG) {
                    Log.i(TAG, "receive :" + readValue);
                }
                if (Config.LOG_SAVE) {
                    ValidateUtil.dataSaveLog("receive :" + readValue);
                }
                // Detects the newer payload by a substring check on the raw JSON text before
                // parsing.
                if (readValue.contains("multi_grouping")) {
                    mNewModel = true;
                }

                JsonParser j = JsonParser.getInstance(mContext);
                try {
                    // The parser is told which characteristic the text came from, and the result
                    // is cast to the master record type.
                    MasterSetupData objectValue = (MasterSetupData) j.JsonToObject(readValue, CharacteristicID.CH_ID_LOADMANAGEMENT_MASTER);

                        String master = objectValue.getMaster();
                        String maxLoad = objectValue.getMax_charging_current();

                        if (mNewModel) {
                            String grouping = objectValue.getMulti_grouping();
                            String group_id = String.valueOf(objectValue.getGroup_id());
                            // Example: max current "32", grouping "A" and group id 2 give
                            // "32#A#2". With master "on", masterInfo becomes "on#32#A#2".
                            maxLoad = maxLoad + "#" + grouping + "#" + group_id;
                        }
                        String masterInfo = master + "#" + maxLoad;
                        if (Config.DEBUG) {
                            Log.i(TAG, "masterInfo :" + masterInfo);
                        }
                        if (Config.LOG_SAVE) {
                            ValidateUtil.dataSaveLog("masterInfo :" + masterInfo);
                        }

                        // Persisted first because updateDisplay reads the master flag back from
                        // this stored string, not from the parsed object.
                        Config.setString(KeyString.KEY_CHARGER_MASTER, masterInfo, mContext);
                        updateDisplay();

                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }

            } else if (intent.getAction().equals("com.lge.lgevcharger.WRITE_DESCRIPTOR_SUCCESS")) {
                if (Config.DEBUG) {
                    Log.i(TAG, "------- WRITE_DESCRIPTOR_SUCCESS message received");
                }
                if (Config.LOG_SAVE) {
                    ValidateUtil.dataSaveLog("------- WRITE_DESCRIPTOR_SUCCESS message received");
                }
                // Once the descriptor write is confirmed, the characteristic is read. Its result
                // arrives as a READ_SUCCESS broadcast handled above.
                requestData();
            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int st = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    // Only STATE_OFF is acted on; other states and the -1 default for a missing
                    // extra fall through. The BLE reset and greying happen only after the user
                    // confirms the dialog.
                    if (st == BluetoothAdapter.STATE_OFF) {
                        Util.setLocale(getApplication(), mActivity);
                        new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(R.string.pop_try_bt_again), getString(R.string.btn_ok), dialog -> {
                            dialog.dismiss();
                            ChargerBLE.resetUpdaterBLE();
                            mEnableConnectMenu = false;
                            mEnableSettingsMenu = false;
                            mEnableLoadMenu = false;
                            mIsPreConnectedCharger = false;
                            mIsConnectedCharger = false;
                            statsUpdate();
                        }).show();
                    }
            }
        }
    }

    /**
     * Bound to the main looper, so the dialog and view updates run on the UI thread. Every message
     * is treated as a disconnect.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cleared immediately so requestData no longer reads. The tiles are only redrawn after
            // the user presses OK.
            mIsConnectedCharger = false;
            Util.setLocale(getApplication(), mActivity);
            new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(R.string.pop_error_disconnected), getString(R.string.btn_ok), dialog -> {
                dialog.dismiss();
                updateDisplay();
            }).show();
        }
    };

    private void requestData() {
        // Reads only when the last known state is connected. That flag is set in onResume and
        // cleared on disconnect or Bluetooth off.
        if (mIsConnectedCharger) {
            mChargerBLE.read(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_MASTER]);
        }

        if (Config.LOG_SAVE) {
            ValidateUtil.dataSaveLog("[requestData]" );
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Log.d("devlog", "---(ChargerMenuActivity) onConfigurationChanged");
        // Reapplied because a configuration change can otherwise reset the app's chosen locale.
        Util.setLocale(getApplication(), this);
    }
}
