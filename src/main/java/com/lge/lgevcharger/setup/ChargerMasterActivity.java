/*
 * Lets the user view and change a charger's load-management master settings over BLE: the master
 * switch, the maximum charging current from a fixed list and, for chargers whose read reply
 * contains multi_grouping, a grouping switch with a group id from 1 to 16. onCreate builds the
 * views and shows the last cached value from Config. onResume registers the receiver and enables
 * notification on the master characteristic; the descriptor-write broadcast then triggers a read,
 * and the read reply is cached as a '#'-joined string and redisplayed. Save builds a JSON object
 * and writes it. The charger's notification reply carries an error code, and only a success code
 * caches the pending value and closes the screen; the receiver reaches the UI through uiHandler
 * messages 0, 1 and 2.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lge.lgevcharger.ChargerApplication;
import com.lge.lgevcharger.ChargerMenuActivity;
import com.lge.lgevcharger.R;
import com.lge.lgevcharger.ble.ChargerBLE;
import com.lge.lgevcharger.data.MasterSetupData;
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargerMasterActivity extends AppCompatActivity {
    private static final String TAG = ChargerMasterActivity.class.getSimpleName();

    private TextView mTitle;
    private ImageView mOnOffBtn;
    private ConstraintLayout mSaveBtn;
    private ConstraintLayout mCancelBtn;
    private ImageView mHomeBtn;

    private RecyclerView mPowerLists;
    private ChargerPowerAdapter mPowerListAdapter = null;
    /**
     * Labels for the current dropdown; SendMode strips every "A" and parses the rest as an int, so
     * each entry must be digits followed by A, e.g. "32A" becomes 32.
     */
    private final String[] powers = {"16A", "24A", "32A", "40A", "48A"};
    private TextView mPowerValue;
    private ImageView mDropBtn;
    private RelativeLayout mPowerArea;

    private Activity mActivity;
    private Context mContext;
    private TextView mLabelMultiple;
    private ImageView mMultipleSet;
    private ConstraintLayout mSetMultiple;
    private ChargerPowerAdapter mGroupListAdapter = null;
    private RecyclerView mGroupList;
    private ConstraintLayout mSetGroup;
    private TextView mTvGroup;
    /**
     * Group ids offered in the group dropdown; when mNewModel is true the selected text is parsed
     * as an int and sent as group_id.
     */
    private final String[] groups = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16"};
    private ImageView mDropGroupBtn;
    private RelativeLayout mGroupArea;
    private TextView mLabelGroup;

    /**
     * Set once in onCreate from the stored connection status (true only when it equals 1); gates
     * enabling notification, the read and the write, so with it false Save does nothing.
     */
    private boolean mIsConnectedCharger = false;
    private BleBroadcastReceiver mBroadcastReceiver;
    private ChargerBLE mChargerBLE;

    /**
     * 1 when the master switch is on; the switch toggles it, updateDisplay sets it from the cache,
     * and SendMode turns it into "on" or "off".
     */
    private int isOn = 0;
    /**
     * 1 when multiple grouping is on; when it is 0, SendMode sends group_id 0 whatever the picker
     * shows.
     */
    private int isOnGroup = 0;
    private ConfirmDialog mCfDialog;
    private SelectDialog mSelDialog;

    /**
     * Cache string built by SendMode; it is stored in Config only after the charger's notification
     * reports no error.
     */
    private String mSaveValue = "";
    /**
     * Becomes true on the first read reply containing "multi_grouping" and is never set back to
     * false; it decides whether the cache string has four fields and whether the JSON carries the
     * user's grouping choices.
     */
    private boolean mNewModel = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setLocale(getApplication(), this);
        setContentView(R.layout.activity_setting_master);

        mActivity = this;
        mContext = this;
        if (Config.LOG_SAVE) {
            ValidateUtil.dataSaveLog("ChargerMasterActivity onCreate");
        }

        mChargerBLE = ((ChargerApplication) getApplication()).getTumakuBLEInstance(this);
        // The receiver is created once here but is registered only between onResume and onPause.
        mBroadcastReceiver = new BleBroadcastReceiver();

        if (Config.getInt(KeyString.KEY_CONNECT_CHARGER_STATUS, mContext) == 1) {
            mIsConnectedCharger = true;
        }

        // initLayout must run first because updateDisplay writes to views found there; at this
        // point mNewModel is still false, so only the master switch and the current are restored
        // from the cache.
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
        if (Config.LOG_SAVE) {
            ValidateUtil.dataSaveLog("ChargerMasterActivity onResume");
        }

        // onReceive compares these action strings verbatim, so each one here must match its branch
        // there character for character.
        IntentFilter intentFilter = new IntentFilter("com.lge.lgevcharger.READ_SUCCESS");
        intentFilter.addAction("com.lge.lgevcharger.DEVICE_DISCONNECTED");
        intentFilter.addAction("com.lge.lgevcharger.WRITE_SUCCESS");
        intentFilter.addAction("com.lge.lgevcharger.NOTIICATION");
        intentFilter.addAction("com.lge.lgevcharger.WRITE_DESCRIPTOR_SUCCESS");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBroadcastReceiver, intentFilter);

        // Outside debug builds, if Bluetooth cannot be enabled or the link is down, message 0
        // shows the disconnected dialog and the early return skips enabling notification, so no
        // read is ever requested.
        if (!Config.DEBUG) {
            if (!mChargerBLE.enableBluetooth() || !mChargerBLE.isConnected()) {
                Message msg = Message.obtain();
                msg.what = 0;
                uiHandler.sendMessage(msg);
                return;
            }
        }

        // Enabling notification starts the load chain: the WRITE_DESCRIPTOR_SUCCESS broadcast
        // calls requestData, and its READ_SUCCESS reply refreshes the screen.
        if(mIsConnectedCharger) {
            mChargerBLE.enableNotification(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_MASTER], true);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (Config.LOG_SAVE) {
            ValidateUtil.dataSaveLog("ChargerMasterActivity onPause");
        }
        // Pairs with registerReceiver in onResume; broadcasts sent while the screen is paused are
        // not received.
        unregisterReceiver(mBroadcastReceiver);
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored app locale after a configuration change so later getString calls
        // use it.
        Util.setLocale(getApplication(), this);
    }


    private void initLayout() {
        mTitle = findViewById(R.id.title);
        // The title text is shrunk to 16 only when the stored KEY_APP_SETTINGS_LOC value is 2.
        if(Config.getInt(KeyString.KEY_APP_SETTINGS_LOC, getApplication()) == 2) {
            mTitle.setTextSize(16.0f);
        }

        mHomeBtn = findViewById(R.id.home_btn);
        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ChargerMenuActivity.class);
                // NEW_TASK together with CLEAR_TASK drops the existing back stack, so the menu
                // becomes the only activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        mOnOffBtn = findViewById(R.id.master_set);
        mOnOffBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle changes only local state and the icon; nothing reaches the charger
                // until Save.
                if(isOn == 1) {
                    isOn = 0;
                    mOnOffBtn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.switch_off));
                } else {
                    isOn = 1;
                    mOnOffBtn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.switch_on));
                }
            }
        });

        mPowerArea = findViewById(R.id.powerArea);
        mPowerArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row and the arrow share the same toggle; mDropBtn is assigned below, but
                // before any click can arrive.
                if(mPowerLists.getVisibility() == View.VISIBLE) {
                    mPowerLists.setVisibility(View.GONE);
                    mDropBtn.setImageResource(R.drawable.button_down);
                } else {
                    mPowerLists.setVisibility(View.VISIBLE);
                    mDropBtn.setImageResource(R.drawable.button_up);
                }
            }
        });
        mDropBtn = findViewById(R.id.dropBtn);
        mDropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mPowerLists.getVisibility() == View.VISIBLE) {
                    mPowerLists.setVisibility(View.GONE);
                    mDropBtn.setImageResource(R.drawable.button_down);
                } else {
                    mPowerLists.setVisibility(View.VISIBLE);
                    mDropBtn.setImageResource(R.drawable.button_up);
                }
            }
        });
        mPowerValue = findViewById(R.id.tvPower);
        mPowerLists = findViewById(R.id.power_list);
        // initMastList matches adapters by reference, so mPowerListAdapter must be assigned before
        // the call.
        mPowerListAdapter = new ChargerPowerAdapter(mContext);
        initMastList(mPowerListAdapter);
        mPowerLists.setAdapter(mPowerListAdapter);

        mCancelBtn = findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.setLocale(getApplication(), mActivity);
                // Confirms discarding the edits; OK finishes without writing anything to the
                // charger or the cache.
                mSelDialog = new SelectDialog(mContext,
                        getString(R.string.btn_cancel),
                        getString(R.string.pop_cancel_not_save),
                        dialog -> dialog.dismiss(), // Cancel
                        dialog -> {
                            dialog.dismiss(); // OK
                            finish();
                        });
                mSelDialog.show();
            }
        });

        mSaveBtn = findViewById(R.id.btn_ok);
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning master on needs a confirmation first; turning it off writes directly.
                if(mIsConnectedCharger) {
                    if (isOn ==1) {
                        Util.setLocale(getApplication(), mActivity);
                        mSelDialog = new SelectDialog(mContext,
                                getString(R.string.btn_save),
                                getString(R.string.pop_assign_master),
                                dialog -> dialog.dismiss(), // Cancel
                                dialog -> {
                                    dialog.dismiss(); // OK
                                    SendMode();
                                });
                        mSelDialog.show();
                    } else {
                        SendMode();
                    }
                }
            }
        });

        // Multiple grouping set
        mSetMultiple = findViewById(R.id.set_multiple);
        mLabelMultiple = findViewById(R.id.labelMultiple);
        mMultipleSet = findViewById(R.id.multiple_set);

        mSetGroup = findViewById(R.id.set_group);
        mLabelGroup = findViewById(R.id.labelGroup);
        mGroupArea = findViewById(R.id.groupArea);
        mGroupArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mGroupList.getVisibility() == View.VISIBLE) {
                    mGroupList.setVisibility(View.GONE);
                    mDropGroupBtn.setImageResource(R.drawable.button_down);
                } else {
                    mGroupList.setVisibility(View.VISIBLE);
                    mDropGroupBtn.setImageResource(R.drawable.button_up);
                }
            }
        });
        mTvGroup = findViewById(R.id.tvGroup);
        mDropGroupBtn = findViewById(R.id.dropGroupBtn);
        mGroupList = findViewById(R.id.group_list);
        // The adapter is attached before its items are filled, which still works because
        // initMastList fills the same instance by reference.
        mGroupListAdapter = new ChargerPowerAdapter(mContext);
        mGroupList.setAdapter(mGroupListAdapter);
        initMastList(mGroupListAdapter);

        mMultipleSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The grouping switch also shows or hides the group picker row.
                if(isOnGroup == 0) {
                    isOnGroup = 1;
                    mMultipleSet.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.switch_on));
                    mSetGroup.setVisibility(View.VISIBLE);
                } else {
                    isOnGroup = 0;
                    mMultipleSet.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.switch_off));
                    mSetGroup.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Issues a read of the master characteristic; the value arrives later as a READ_SUCCESS
     * broadcast handled in BleBroadcastReceiver.
     */
    private void requestData() {
        if(mIsConnectedCharger) {
            mChargerBLE.read(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_MASTER]);
        }

        if (Config.LOG_SAVE) {
            ValidateUtil.dataSaveLog("[requestData]");
        }
    }


    private void initMastList(ChargerPowerAdapter adapter) {
        // The adapter is matched by reference against the adapter fields, so those fields must be
        // assigned before this is called.
        if(adapter == mPowerListAdapter){
            // Copies the fixed labels into a list so the adapter's positions follow the same order
            // as powers.
            ArrayList<String> powerValues = new ArrayList<>();
            for (int i=0; i<powers.length; ++i){
                powerValues.add(powers[i]);
            }
            adapter.setItem(powerValues);
            adapter.setOnSelectListener(new ChargerPowerAdapter.OnSelectListener() {
                @Override
                public void onSelected(int position) {
                    mDropBtn.setImageResource(R.drawable.button_down);
                    // position indexes powers directly, relying on the adapter keeping the order
                    // it was given in setItem.
                    mPowerValue.setText(powers[position]);
                    mPowerLists.setVisibility(View.GONE);
                }
            });
        } else if(adapter == mGroupListAdapter) {
            ArrayList<String> groupValues = new ArrayList<>();
            for(String group : groups){
                groupValues.add(group);
            }
            adapter.setItem(groupValues);
            adapter.setOnSelectListener(new ChargerPowerAdapter.OnSelectListener() {
                @Override
                public void onSelected(int position) {
                    mDropGroupBtn.setImageResource(R.drawable.button_down);
                    // Same position-to-array lookup as the power list, here into groups, so
                    // position 0 selects "1".
                    mTvGroup.setText(groups[position]);
                    mGroupList.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * Parses the cached string, whose form is "master#current" or "master#current#multi#group";
     * for example "on#32#on#3" turns the master switch on, shows "32A", turns grouping on and
     * shows group "3".
     */
    private void updateDisplay() {
        String masterInfo = Config.getString(KeyString.KEY_CHARGER_MASTER, mContext);
        String [] items = masterInfo.split("#");
        String master = items[0];
        // Empty until the first read reply is stored; the items.length check below then skips the
        // display.
        String max_charging_current = items.length >= 2 ? items[1] : "";

        String multi_grouping = "";
        String group_id = "";
        // Reads fields 2 and 3 without a length check, relying on the cache being in four-field
        // form whenever mNewModel is true, which both the read handler and SendMode produce.
        if(mNewModel) {
            multi_grouping = items[2];
            group_id = items[3];
        }

        if (Config.DEBUG) {
            Log.i(TAG, "(read)masterInfo :" + masterInfo);
        }

        if (items.length >= 2) {
            if (master.equals("on")) {
                isOn = 1;
                mOnOffBtn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.switch_on));
            } else {
                isOn = 0;
                mOnOffBtn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.switch_off));
            }
            // Appends "A" so the text matches the dropdown labels and the strip done in SendMode.
            mPowerValue.setText(max_charging_current + "A");

            if(mNewModel) {
                if (multi_grouping.equals("on")) {
                    isOnGroup = 1;
                    mMultipleSet.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.switch_on));
                    mSetGroup.setVisibility(View.VISIBLE);
                } else {
                    isOnGroup = 0;
                    mMultipleSet.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.switch_off));
                    mSetGroup.setVisibility(View.GONE);
                }

                // A stored 0 is what SendMode writes when grouping is off; showing "1" keeps the
                // picker on a listed entry.
                if (group_id.equals("0")) {
                    group_id = "1";
                }
                mTvGroup.setText(group_id);
            }
        }
    }


    /**
     * Builds the request from the displayed values; for example master on, "32A", grouping on and
     * group "3" on a new model give
     * {"master":"on","max_charging_current":32,"multi_grouping":"on","group_id":3} and a cache
     * value of "on#32#on#3".
     */
    private void SendMode(){
        String current = mPowerValue.getText().toString();
        String group_id = mTvGroup.getText().toString();
        // Removes the unit so only the digits remain, e.g. "40A" becomes "40".
        String curValue = current.replace("A", "");

        try {
            if(isOnGroup == 0) {
                group_id = "0";
            }

            JSONObject object = new JSONObject();
            object.put("master", isOn == 1 ? "on" : "off");
            object.put("max_charging_current", Integer.parseInt(curValue));

            if(mNewModel) {
                object.put("multi_grouping", isOnGroup == 1 ? "on" : "off");
                object.put("group_id", Integer.parseInt(group_id));
            } else {
                // Chargers without grouping support always receive grouping off with group 0,
                // whatever the hidden controls hold.
                object.put("multi_grouping", "off");
                object.put("group_id", 0);
            }

            String mode = object.toString();
            Log.d(TAG, "Load Master Mode : " + mode);

            // Mirrors the form the read handler stores, so updateDisplay can parse the value once
            // it is cached; an older model gives just "on#32".
            String master = isOn == 1 ? "on#" + curValue : "off#" + curValue;
            String group = isOnGroup == 1 ? "on#" + group_id : "off#" + group_id;
            mSaveValue = mNewModel ? master + "#" + group : master;

            if (Config.LOG_SAVE) {
                ValidateUtil.dataSaveLog("[SendMode]-" + mode);
            }

            // The result of this write is decided by the NOTIICATION broadcast with an error code,
            // not by WRITE_SUCCESS, which is only logged.
            if(mIsConnectedCharger) {
                mChargerBLE.write(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_MASTER], mode);
            }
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
     * Bound to the main looper so dialogs and finish run on the UI thread; the codes are 0 for
     * disconnected, 1 for saved and 2 for failed, with the error code in arg1.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Reapplies the locale before building dialog text from string resources.
            Util.setLocale(getApplication(), mActivity);

            if (msg.what == 0) {
                // Disconnected
                mCfDialog = new ConfirmDialog(mContext,
                        getString(R.string.pop_notification),
                        getString(R.string.pop_error_disconnected),
                        getString(R.string.btn_ok),
                        // OK
                        dialog -> {
                        dialog.dismiss();
                        // Leaves the screen for the menu after a disconnect, since no read or
                        // write can continue here.
                        goToHome();
                    });
                mCfDialog.show();
            } else if (msg.what == 1) {
                // Write succeeded
                finish();
            } else if (msg.what == 2) {
                // Write failed
                mCfDialog = new ConfirmDialog(mContext,
                        getString(R.string.pop_notification),
                        getString(ChargerErrorCode.getResIdErrCode(msg.arg1, 2)),
                        getString(R.string.btn_ok),
                        // OK
                        dialog -> {
                        dialog.dismiss();
                    });
                mCfDialog.show();
            }
        }
    };


    /**
     * Dispatches on the broadcast action, turning BLE events into cache updates, reads and
     * uiHandler messages.
     */
    private class BleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lge.lgevcharger.DEVICE_DISCONNECTED")) {
                if (Config.DEBUG) {
                    Log.i(TAG, "------- DEVICE_DISCONNECTED message received");
                }
                if (Config.LOG_SAVE) {
                    ValidateUtil.dataSaveLog("------- DEVICE_DISCONNECTED message received");
                }

                Message msg = Message.obtain();
                msg.what = 0;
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

                // The presence of the multi_grouping key in the reply marks a charger that
                // supports grouping and reveals the grouping rows.
                if(readValue.contains("multi_grouping")) {
                    mNewModel = true;
                    mSetMultiple.setVisibility(View.VISIBLE);
                    mSetGroup.setVisibility(View.VISIBLE);
                } else {
                    mSetMultiple.setVisibility(View.GONE);
                    mSetGroup.setVisibility(View.GONE);
                }

                JsonParser parser = JsonParser.getInstance(mContext);
                try {
                    // The parser picks the target type from the characteristic id, so the result
                    // is cast to MasterSetupData.
                    MasterSetupData data = (MasterSetupData) parser.JsonToObject(readValue, CharacteristicID.CH_ID_LOADMANAGEMENT_MASTER);
                    String isMaster = data.getMaster();
                    String MasterLoad = data.getMax_charging_current();

                    String multi_grouping = data.getMulti_grouping();
                    int group_id = data.getGroup_id();

                    String masterInfo;
                    if(mNewModel) {
                        // Builds the cache string in the same format SendMode writes; group_id is
                        // an int, concatenated in decimal.
                        masterInfo = isMaster + "#" + MasterLoad + "#" + multi_grouping + "#" + group_id;
                    } else {
                        masterInfo = isMaster + "#" + MasterLoad;
                    }

                    if (Config.DEBUG) {
                        Log.i(TAG, "masterInfo :" + masterInfo);
                    }
                    if (Config.LOG_SAVE) {
                        ValidateUtil.dataSaveLog("masterInfo :" + masterInfo);
                    }
                    // Caches the value before updateDisplay reads it back, so fresh and cached
                    // values go through the same display code.
                    Config.setString(KeyString.KEY_CHARGER_MASTER, masterInfo, mContext);
                    updateDisplay();
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.lge.lgevcharger.WRITE_SUCCESS")) {
                    // Only logged; the save outcome comes from the notification reply.
                    if (Config.DEBUG) {
                        Log.i(TAG, "------- WRITE_SUCCESS message received");
                    }
                    if (Config.LOG_SAVE) {
                        ValidateUtil.dataSaveLog("------- WRITE_SUCCESS message received");
                    }
            } else if (intent.getAction().equals("com.lge.lgevcharger.NOTIICATION")) {
                if (Config.DEBUG) {
                    Log.i(TAG, "------- NOTIFICATION message received");
                }
                if (Config.LOG_SAVE) {
                    ValidateUtil.dataSaveLog("------- NOTIFICATION message received");
                }

                String readValue = intent.getStringExtra("value");
                JsonParser parser = JsonParser.getInstance(mContext);

                try {
                    // The notification reply is parsed as a generic response whose error code
                    // decides success.
                    ResponseData data = (ResponseData) parser.JsonToObject(readValue, Constants.CHARGER_RESPONSE);

                    if (Config.DEBUG) {
                        Log.i(TAG, "Response : "+ data.getSetup() +", "+data.getError_code());
                    }
                    if (Config.LOG_SAVE) {
                        ValidateUtil.dataSaveLog("Response : "+ data.getSetup() +", "+data.getError_code());
                    }

                    Message msg = Message.obtain();
                    // Only a no-error code commits the pending mSaveValue to the cache; any other
                    // code must be a numeric string, since it is parsed into arg1.
                    if (data.getError_code().equals(ChargerErrorCode.CODE_NONE_ERROR)) {
                        Config.setString(KeyString.KEY_CHARGER_MASTER, mSaveValue, mContext);
                        msg.what = 1;
                    } else {
                        msg.what = 2;
                        msg.arg1 = Integer.parseInt(data.getError_code());
                    }
                    uiHandler.sendMessage(msg);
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

                // Reading only after notification is enabled means the screen's first load follows
                // the descriptor write that onResume starts.
                requestData();
            } else if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // -1 is the fallback when the extra is missing; only STATE_OFF is acted on.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        // Closes any open dialogs so that the Bluetooth-off notice is the only one
                        // left on screen.
                        if (mCfDialog != null) {
                            mCfDialog.dismiss();
                        }
                        if (mSelDialog != null) {
                            mSelDialog.dismiss();
                        }

                        Util.setLocale(getApplication(), mActivity);
                        new ConfirmDialog(mContext,
                                getString(R.string.pop_notification),
                                getString(R.string.pop_try_bt_again),
                                getString(R.string.btn_ok),
                                dialog -> {
                                    // OK calls ChargerBLE.resetUpdaterBLE and returns to the menu.
                                    ChargerBLE.resetUpdaterBLE();
                                    goToHome();
                                }).show();
                    break;
                }
            }
        }
    }
}
