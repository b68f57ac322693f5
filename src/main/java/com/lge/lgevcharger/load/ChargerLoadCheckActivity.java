/*
 * Shows the loads picked on an earlier screen and, when the user continues, sends them to the
 * charger over BLE and reports the charger's answer in a dialog. The load list, maximum load and
 * total count arrive as intent extras in onCreate. updateList renders only the selected loads,
 * while sendLoadList reads entries by index from the whole list. Sending is a chain: the continue
 * button writes packet 0 to the first load-management characteristic, and each WRITE_SUCCESS
 * broadcast for one characteristic sends the next packet to the following one, up to three packets
 * of at most 13 loads. A NOTIFICATION carrying the charger's JSON response, a disconnect broadcast
 * or a five-minute timeout each end the flow through uiHandler, which shows a non-cancelable
 * dialog and then navigates.
 */
package com.lge.lgevcharger.load;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lge.lgevcharger.ChargerApplication;
import com.lge.lgevcharger.ChargerMenuActivity;
import com.lge.lgevcharger.R;
import com.lge.lgevcharger.ble.ChargerBLE;
import com.lge.lgevcharger.data.LoadData;
import com.lge.lgevcharger.data.ResponseData;
import com.lge.lgevcharger.dialog.ChargerProgressBar;
import com.lge.lgevcharger.dialog.ConfirmDialog;
import com.lge.lgevcharger.utils.CharacteristicID;
import com.lge.lgevcharger.utils.ChargerErrorCode;
import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.Constants;
import com.lge.lgevcharger.utils.JsonParser;
import com.lge.lgevcharger.utils.KeyString;
import com.lge.lgevcharger.utils.Util;
import com.lge.lgevcharger.utils.ValidateUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargerLoadCheckActivity extends AppCompatActivity {
    /**
     * Log tag, taken from the simple class name.
     */
    private static final String TAG = ChargerLoadCheckActivity.class.getSimpleName();

    /**
     * References to this activity, set in onCreate.
     */
    private Context mContext;
    private Activity mActivity;

    // Broadcast receiver
    private BleBroadcastReceiver mBroadcastReceiver;

   // Load List Menu
    private TextView mTitle;
    private TextView mPath;

    // Load List UI Layout
    private ImageView mHomeBtn;

    // Load Setting UI Layout
    private RecyclerView mLoadInfoList;
    /**
     * Created in initLayout and filled by updateList with one "id,m|s,y,value" string per selected
     * load.
     */
    private ChargerLoadInfoAdapter mLoadListAdapter = null;
    private TextView mChargerId_label;
    private TextView mMaxLoad;

    // Bottom Button UI Layout
    private TextView mCancel_label;
    private ConstraintLayout mCancelBtn;
    private TextView mContinue_label;
    private ConstraintLayout mContinueBtn;

    // Dialog
    private ConfirmDialog mCfDialog;

    /**
     * Value of the "total" extra, 0 when absent. It sets how many mLoadData entries sendLoadList
     * sends and how they split over packets, and it is sent as "total" in packet 0.
     */
    private int mTotalCount = 0;
    /**
     * Value of the "max_load" extra, 0 when absent. It is shown in mMaxLoad and sent as "max_load"
     * in packet 0.
     */
    private int mMax = 0;
    /**
     * Built lazily on the first showPrograssbar call and reused after that.
     */
    private ChargerProgressBar mProgressDlg;

    /**
     * Holds only the response timeout. Both the NOTIFICATION branch and onDestroy clear it, so
     * mStopProgRunnable cannot fire after a response or after destruction.
     */
    private final Handler mHandler = new Handler();
    private ChargerBLE mChargerBLE;
    private ArrayList<LoadData> mLoadData;
    /**
     * True only when the stored connect status equals 1. It is read once, in onCreate. When false,
     * onResume skips enabling notifications, and sendLoadList builds and logs its JSON but writes
     * nothing.
     */
    private boolean mIsConnectedCharger = false;
    /**
     * mCheckView is the first step. The continue button hides it and shows mSettingView.
     */
    private ConstraintLayout mCheckView;
    private ConstraintLayout mSettingView;
    private TextView mInfoTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setLocale(getApplication(), this);
        setContentView(R.layout.activity_load_check);

        mActivity = this;
        mContext = this;

        if (Config.LOG_SAVE) {
            ValidateUtil.dataSaveLog("ChargerLoadCheckActivity onCreate");
        }

        // The BLE helper comes from the application object rather than being created here.
        mChargerBLE = ((ChargerApplication)getApplication()).getTumakuBLEInstance(this);
        mBroadcastReceiver = new BleBroadcastReceiver();

        if (Config.getInt(KeyString.KEY_CONNECT_CHARGER_STATUS, mContext) == 1) {
            mIsConnectedCharger = true;
        }

        Intent loadInfo = getIntent();
        // Unchecked cast. It is null when the extra is missing, and updateList then shows a total
        // of 0.
        mLoadData = (ArrayList<LoadData>) loadInfo.getSerializableExtra("load_lists");
        mMax = loadInfo.getIntExtra("max_load", 0);
        mTotalCount = loadInfo.getIntExtra("total", 0);

        initLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Config.LOG_SAVE) {
            ValidateUtil.dataSaveLog("ChargerLoadMgrActivity onResume");
        }

        // The receiver is registered here, before the early return below, so the unregister in
        // onPause always has a matching register. RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out.
        IntentFilter filter = new IntentFilter("com.lge.lgevcharger.WRITE_SUCCESS");
        filter.addAction("com.lge.lgevcharger.DEVICE_DISCONNECTED");
        filter.addAction("com.lge.lgevcharger.NOTIICATION");
        filter.addAction("com.lge.lgevcharger.WRITE_DESCRIPTOR_SUCCESS");
        ContextCompat.registerReceiver(this, mBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // In DEBUG builds the Bluetooth and connection check is skipped, and the screen goes on to
        // enable notifications and list loads.
        if(!Config.DEBUG)
        {
            // Bluetooth off or charger not connected
            if(!mChargerBLE.enableBluetooth() || !mChargerBLE.isConnected())
            {
                // what 0 shows the disconnected dialog. Returning here skips the notification
                // setup and the list rendering.
                Message msg = Message.obtain();
                msg.what = 0;
                uiHandler.sendMessage(msg);
                return;
            }
        }

        // Enabling notification on LIST1 starts a chain: its descriptor-write success enables
        // LIST2, and that success enables LIST3, in the WRITE_DESCRIPTOR_SUCCESS branch.
        if (mIsConnectedCharger)
            mChargerBLE.enableNotification(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST1], true);

        // Runs on every resume and rebuilds the adapter rows from mLoadData.
        updateList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Config.LOG_SAVE) {
            ValidateUtil.dataSaveLog("ChargerLoadCheckActivity onPause");
        }
        // Matches the registration in onResume.
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops a pending mStopProgRunnable so no error dialog is posted for a destroyed
            // activity.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Util.setLocale(getApplication(), this);
    }

    /**
     * Routes the four registered actions. With this registration onReceive runs on the main
     * thread, so it can touch views and the progress dialog directly.
     */
    private class BleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lge.lgevcharger.DEVICE_DISCONNECTED")) {
                if (Config.DEBUG)
                    Log.i(TAG, "DEVICE_DISCONNECTED message received");

                if (Config.LOG_SAVE) {
                    ValidateUtil.dataSaveLog("DEVICE_DISCONNECTED message received");
                }

                // The same what 0 message that onResume sends when the charger is not connected.
                Message msg = Message.obtain();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            } else if (intent.getAction().equals("com.lge.lgevcharger.WRITE_SUCCESS")) {
                if (Config.DEBUG)
                    Log.i(TAG, "WRITE_SUCCESS message received");

                if (Config.LOG_SAVE) {
                    ValidateUtil.dataSaveLog("WRITE_SUCCESS message received");
                }

                // Upper-cased because it is compared with CHARACTERISTIC_ID entries using equals,
                // which is case-sensitive.
                String readCharacteristic  = intent.getStringExtra("characteristic");
                readCharacteristic = readCharacteristic.toUpperCase();
                if (Config.DEBUG)
                    Log.i(TAG, "------- received characteristic : " + readCharacteristic);

                if (Config.LOG_SAVE) {
                    ValidateUtil.dataSaveLog("------- received characteristic : " + readCharacteristic);
                }

                // A write on LIST1 means packet 0, entries 0 to 12, went out. sendLoadList writes
                // packet seq to CHARACTERISTIC_ID[seq + LIST1], so seq 1 goes to LIST2.
                if(readCharacteristic.equals(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST1]))
                {
                    if (Config.DEBUG)
                        Log.i(TAG, "------- received characteristic 2");

                    if (Config.LOG_SAVE) {
                        ValidateUtil.dataSaveLog("-------  characteristic1");
                    }

                   // Example: with total 30, remain is 17, and sendLoadList(1, 13, 17) sends
                   // entries 13 to 25. With total 10, remain is 0, and sendLoadList(1, 0, 0) sends
                   // an empty list with cnt 0, so LIST2 is still written and the chain goes on.
                   int remain = (((mTotalCount-13) <= 0) ? 0 : (mTotalCount - 13));

                    if (remain == 0)
                        sendLoadList(1, 0, remain);
                    else
                        sendLoadList(1, 13, remain);
                }else if(readCharacteristic.equals(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST2]))
                {
                    if (Config.DEBUG)
                        Log.i(TAG, "------- received characteristic 2");

                    if (Config.LOG_SAVE) {
                        ValidateUtil.dataSaveLog("-------  characteristic2");
                    }

                    // Example: with total 30, remain is 4, and sendLoadList(2, 26, 4) sends
                    // entries 26 to 29 to LIST3. Each packet holds at most 13, so with total 45
                    // only entries 26 to 38 go out here and entries from 39 on are not sent.
                    int remain = (((mTotalCount-26) <= 0) ? 0 : (mTotalCount - 26));

                    if (remain == 0)
                        sendLoadList(2, 0, remain);
                    else
                        sendLoadList(2, 26, remain);
                }else if(readCharacteristic.equals(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST3]))
                {
                    // LIST3 carries the last packet, so nothing more is written. The flow now
                    // waits for a NOTIFICATION or the timeout.
                    if (Config.DEBUG)
                        Log.i(TAG, "------- received characteristic 3");

                    if (Config.LOG_SAVE) {
                        ValidateUtil.dataSaveLog("-------  characteristic3");
                    }
                }
            } else if(intent.getAction().equals("com.lge.lgevcharger.NOTIICATION"))
            {
                if (Config.DEBUG) Log.i(TAG, "------- NOTIFICATION message received");

                if (Config.LOG_SAVE) {
                    ValidateUtil.dataSaveLog("NOTIFICATION message received");
                }

                String readCharacteristic = intent.getStringExtra("characteristic");
                readCharacteristic = readCharacteristic.toUpperCase();

                // The value extra holds the charger's JSON response, parsed below into
                // ResponseData.
                String readValue = intent.getStringExtra("value");
                JsonParser parser = JsonParser.getInstance(mContext);

                if (Config.DEBUG) {
                    Log.i(TAG, "readCharacteristic:" + readCharacteristic + " readValue:" + readValue);
                }
                if (Config.LOG_SAVE) {
                    ValidateUtil.dataSaveLog("readCharacteristic:" + readCharacteristic + " readValue:" + readValue);
                }

                try {
                    // A response has arrived, so the timeout is cancelled and the progress dialog
                    // hidden before parsing. If parsing throws JsonProcessingException, only a
                    // stack trace is printed and no dialog appears.
                    mHandler.removeCallbacksAndMessages(null);
                    hidePrograssbar();

                    // JsonToObject picks the target type from the CHARGER_RESPONSE key and returns
                    // it as Object, hence the cast.
                    ResponseData res_data = (ResponseData) parser.JsonToObject(readValue, Constants.CHARGER_RESPONSE);

                    if (Config.DEBUG) {
                        Log.i(TAG, "Response : " + res_data.getSetup() + ", " + res_data.getError_code());
                    }

                    if (Config.LOG_SAVE) {
                        ValidateUtil.dataSaveLog("Response : " + res_data.getSetup() + ", " + res_data.getError_code());
                    }

                    Message msg = Message.obtain();
                    // Only "000" shows the success dialog; any other code, such as "012", shows its
                    // error text. parseInt turns "012" into 12, which matches the code the timeout
                    // sends.
                    if (!res_data.getError_code().equals(ChargerErrorCode.CODE_NONE_ERROR)) {
                        if (Config.LOG_SAVE) {
                            ValidateUtil.dataSaveLog("ERROR " + res_data.getError_code());
                        }
                        msg.what = 2;
                        msg.arg1 = Integer.parseInt(res_data.getError_code());
                        uiHandler.sendMessage(msg);
                    } else {

                        if (res_data.getError_code().equals(ChargerErrorCode.CODE_NONE_ERROR)) {
                            if (Config.LOG_SAVE) {
                                ValidateUtil.dataSaveLog("NOTIFICATION SUCCESS");
                            }
                        }

                        // what 1 shows the success dialog. arg1 is 0 for "000", and the success
                        // branch does not read it.
                        msg.what = 1;
                        msg.arg1 = Integer.parseInt(res_data.getError_code());
                        uiHandler.sendMessage(msg);
                    }

                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            } else if(intent.getAction().equals("com.lge.lgevcharger.WRITE_DESCRIPTOR_SUCCESS")) {
                if (Config.DEBUG)
                    Log.i(TAG, "------- WRITE_DESCRIPTOR_SUCCESS message received");

                if (Config.LOG_SAVE) {
                    ValidateUtil.dataSaveLog("WRITE_DESCRIPTOR_SUCCESS message received");
                }

                String readCharacteristic  = intent.getStringExtra("characteristic");
                readCharacteristic = readCharacteristic.toUpperCase();
                if (Config.DEBUG)
                    Log.i(TAG, "------- received characteristic : " + readCharacteristic);

                if (Config.LOG_SAVE) {
                    ValidateUtil.dataSaveLog("------- received characteristic : " + readCharacteristic);
                }

                // Notifications are enabled one characteristic at a time, each only after the
                // previous descriptor write reports success. Success on LIST3 ends the chain.
                if(readCharacteristic.equals(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST1]))
                    mChargerBLE.enableNotification(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST2], true);

                if(readCharacteristic.equals(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST2]))
                    mChargerBLE.enableNotification(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST3], true);

            }
        }
    }

    /**
     * Binds views and click listeners. The setting view starts hidden and appears only after
     * continue.
     */
    private void initLayout() {
        mHomeBtn = findViewById(R.id.home_btn);
        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ChargerMenuActivity.class);
                // NEW_TASK with CLEAR_TASK starts the menu in a fresh task and removes this
                // activity and the others in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        mTitle = findViewById(R.id.menu_title);
        mPath = findViewById(R.id.menu_path);

        mCheckView = findViewById(R.id.set_vguide);

        mSettingView = findViewById(R.id.set_setting);
        mSettingView.setVisibility(View.GONE);

        mInfoTotal = findViewById(R.id.total_count);

        mLoadInfoList = findViewById(R.id.load_list);
        mLoadListAdapter = new ChargerLoadInfoAdapter(mContext);
        mLoadInfoList.setAdapter(mLoadListAdapter);

        mMaxLoad = findViewById(R.id.tvMaxLoad); // Max Load

        mCancelBtn = findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mContinueBtn = findViewById(R.id.btn_continue);
        mContinueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen switches to the setting step, with its title and path, before the
                // send starts.
                mCheckView.setVisibility(View.GONE);
                mSettingView.setVisibility(View.VISIBLE);
                mTitle.setText(getString(R.string.menu_lm_checksetting));
                mPath.setText(getString(R.string.navi_home_load_management_lm_checksetting));

                // Send cmd to BLE and Set Loading
                showPrograssbar();

                // Timeout if the charger does not respond
                mHandler.postDelayed(mStopProgRunnable, (10 * 30 * 1000));
                // Packet 0 goes to LIST1 with type "set", total and max_load and at most entries 0
                // to 12. Later packets follow from WRITE_SUCCESS. The timeout posted just above is
                // 10*30*1000 = 300000 ms, five minutes.
                sendLoadList(0, 0, mTotalCount);
            }
        });

        mChargerId_label = findViewById(R.id.label_id);
        mChargerId_label.setText(R.string.label_charger_id);
        mCancel_label = findViewById(R.id.cancel_label);
        mCancel_label.setText(R.string.btn_cancel);
        mContinue_label = findViewById(R.id.continue_label);
        mContinue_label.setText(R.string.btn_continue);
    }

    // Show the selected loads
    private void updateList() {
        // For a null or empty list the total shows 0 and mMaxLoad keeps its layout text.
        if (mLoadData != null && mLoadData.size() > 0) {
            ArrayList<String> insertItems = new ArrayList<>();
            for (int i = 0; i < mLoadData.size(); ++i) {
                LoadData data = mLoadData.get(i);
                // Only selected loads become rows, so stSelect below always ends up "y".
                if (data.isSelect()) {
                    String updateResult = "";
                    String isMaster = data.getLoadMode();
                    String stMaster = "s";
                    if (isMaster.equals("Master"))
                        stMaster = "m";
                    String stSelect = "n";
                    if (data.isSelect())
                        stSelect = "y";
                    // Example: id L1 in "Master" mode with value 32 gives the row "L1,m,y,32". Any
                    // other mode gives "s".
                    updateResult = data.getLoadId() + "," + stMaster + "," + stSelect + "," + data.getLoadValue();
                    insertItems.add(updateResult);
                }
            }
            mLoadListAdapter.setItem(insertItems);
            mMaxLoad.setText(String.valueOf(mMax));
            // Shows the number of selected rows, not mTotalCount.
            String strCount = String.format(mContext.getResources().getString(R.string.label_settings_total), String.valueOf(insertItems.size()));
            mInfoTotal.setText(strCount);
        } else {
            String strCount = String.format(mContext.getResources().getString(R.string.label_settings_total), "0");
            mInfoTotal.setText(strCount);
        }
    }

    /**
     * seq 0, 1 or 2 picks the packet and its characteristic, CHARACTERISTIC_ID[seq + LIST1].
     * startIdx is the first mLoadData index and remainCount the number of entries left from there.
     * At most 13 entries are sent, and mLoadData must hold every index up to the computed end.
     */
    private void sendLoadList(int seq, int startIdx, int remainCount) {
        if (Config.LOG_SAVE) {
            ValidateUtil.dataSaveLog("[sendLoadList] seq:" + seq + " startIdx:" + startIdx + " remainCount:" + remainCount);
        }

        if (Config.DEBUG) {
            Log.d(TAG, "[sendLoadList] seq:" + seq + " startIdx:" + startIdx+ " remainCount:" + remainCount);
        }

        try {
            JSONObject object = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            int cnt = 0;
            // At most 13 loads per packet
            int max = 13;

            if(remainCount <= 13)
                max = remainCount;

            // For seq 1 and 2 this turns the count into an end index. Example: start 13 with
            // remain 17 gives count 13 and end 26. For seq 0, startIdx is 0, so count and end
            // index are the same.
            if (seq == 1)
                max = startIdx + max;
            else if(seq == 2)
                max = startIdx + max;

            // Each entry is [id, "m"/"s", "y"/"n", value]. Unlike updateList, unselected loads are
            // included here with "n".
            for(int i = startIdx; i < max; i++) {
                JSONArray array = new JSONArray();
                array.put(mLoadData.get(i).getLoadId());
                array.put(mLoadData.get(i).getLoadMode().equals("Master") ? "m" : "s");
                array.put(mLoadData.get(i).isSelect() ? "y" : "n");
                array.put(mLoadData.get(i).getLoadValue());
                jsonArray.put(array);
                cnt++;
            }

            // Payload shape is {"list":[[...],...],"cnt":n}. Only seq 0 adds type, total and
            // max_load.
            object.put("list", jsonArray);
            object.put("cnt", cnt);

            if (seq == 0) {
                object.put("type", "set");
                object.put("total", mTotalCount);
                object.put("max_load", mMax);
            }

            String jsonStr = object.toString();
            Log.d(TAG, "system settings : " + jsonStr);

            if (Config.LOG_SAVE) {
                ValidateUtil.dataSaveLog("[sendLoadList]" + jsonStr);
            }

            // Nothing is written when the stored connect status was not 1.
            if (mIsConnectedCharger) {
                mChargerBLE.write(CharacteristicID.CHARACTERISTIC_ID[seq + CharacteristicID.CH_ID_LOADMANAGEMENT_LIST1], jsonStr);

            }

        } catch (JSONException e) {
                Log.e(TAG, "failed to create JSONObject : " + e);
        }
    }

    /**
     * Runs on the main looper. what 0 is disconnect and goes home. what 1 is success and opens the
     * load info screen and finishes. what 2 shows the text for error code arg1 and finishes. The
     * dialogs cannot be cancelled, so only the OK button closes them.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            // Locale is reapplied before getString so the dialog text follows the app's locale
            // setting.
            Util.setLocale(getApplication(), mActivity);

            if (msg.what == 0) { // Bluetooth disconnected
                mCfDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(R.string.pop_error_disconnected), getString(R.string.btn_ok),
                        dialog -> {
                            // A disconnect can arrive while the send is waiting for a response, so
                            // the progress dialog is hidden here too.
                            hidePrograssbar();
                            dialog.dismiss();
                            goToHome();
                        });
                mCfDialog.setCancelable(false);
                mCfDialog.show();
            } else if(msg.what == 1) { // Confirm Success Notification
                mCfDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(R.string.pop_load_setting_success), getString(R.string.btn_ok),
                        dialog -> {
                            dialog.dismiss();
                            goToLoadSetup();
                            finish();
                        });
                mCfDialog.setCancelable(false);
                mCfDialog.show();
            } else if(msg.what == 2) { // Error, message chosen by error code
                // arg1 is the parsed error code from a notification, or 12 from mStopProgRunnable.
                // The second argument to getResIdErrCode is passed as 2.
                mCfDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(ChargerErrorCode.getResIdErrCode(msg.arg1, 2)), getString(R.string.btn_ok),
                        dialog -> {
                            dialog.dismiss();
                            finish();
                        });
                mCfDialog.setCancelable(false);
                mCfDialog.show();
            }
        }
    };

    private void goToHome() {
        Intent intent = new Intent(mContext, ChargerMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * CLEAR_TOP brings an existing ChargerLoadActivity to the front and closes the activities
     * above it.
     */
    private void goToLoadMenu() {
        Intent intent = new Intent(mContext, ChargerLoadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Opens ChargerLoadInfoActivity the same way. The success dialog calls finish right after
     * this.
     */
    private void goToLoadSetup() {
        Intent intent = new Intent(mContext, ChargerLoadInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void showPrograssbar() {
        // Not cancelable, so the back key cannot close it while a response is pending.
        if (mProgressDlg == null) {
            mProgressDlg = new ChargerProgressBar(ChargerLoadCheckActivity.this);
            mProgressDlg.setCancelable(false);
            mProgressDlg.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        mProgressDlg.show();
    }

    private void hidePrograssbar() {
        // Does nothing if the dialog was never created.
        if (mProgressDlg != null) mProgressDlg.dismiss();
    }

    /**
     * Fires five minutes after continue if no NOTIFICATION came. It reports error code 12 through
     * the same what 2 path as a charger error.
     */
    private final Runnable mStopProgRunnable = new Runnable() {
        @Override
        public void run() {
            hidePrograssbar();
            Message msg = Message.obtain();
            msg.what = 2;
            msg.arg1 = 12;
            uiHandler.sendMessage(msg);
        }
    };
}
