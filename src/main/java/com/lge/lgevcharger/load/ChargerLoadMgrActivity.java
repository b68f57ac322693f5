/*
 * Shows the chargers in load management, lets the user choose which slaves take part, and takes a
 * maximum load before opening a check screen. The rows are first built from a stored string of
 * "id,mode,select,value" records joined by "#". A refresh writes a "get" request to the first
 * load-list characteristic; the answer arrives as notifications on up to three characteristics,
 * which are merged, saved back under the same key and parsed again. A BroadcastReceiver,
 * registered only between onResume and onPause, turns BLE events into messages for a main-thread
 * Handler, which shows dialogs and navigates. The isGetCmd flag decides whether incoming write
 * confirmations and notifications belong to a list request or to a chunked list upload.
 */
package com.lge.lgevcharger.load;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.lge.lgevcharger.data.LoadListData;
import com.lge.lgevcharger.data.LoadObejct;
import com.lge.lgevcharger.data.LoadSubListData;
import com.lge.lgevcharger.data.ResponseData;
import com.lge.lgevcharger.dialog.ChargerProgressBar;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargerLoadMgrActivity extends AppCompatActivity {
    private static final String TAG = ChargerLoadMgrActivity.class.getSimpleName();
    private ImageView mHomeBtn;
    private ImageView mSelIcon;
    private RecyclerView mLoadList;
    private ChargerLoadMgrAdapter mLoadListAdapter = null;
    /**
     * Parsed rows in display order. The adapter, the select-all logic, the validation on the next
     * button and the outgoing upload chunks all read this same list, so it is cleared and refilled
     * in place, never replaced.
     */
    ArrayList<LoadData> mLoadValues;
    /**
     * Record count the charger announced in the first list notification; merging of later
     * notifications stops once mInsertCout reaches it.
     */
    private int mTotalCount = 0;
    /**
     * Records merged so far across the list notifications. It is reset only when a first-list
     * notification arrives, so the second and third notifications keep adding to the same count.
     */
    private int mInsertCout = 0;
    /**
     * Masters found by the last parse; CheckMaster treats two or more as an error.
     */
    private int mMasterCount = 0;
    /**
     * Raw records gathered from the notifications, held until updateLoadList flattens them into
     * the stored string and clears this list.
     */
    private ArrayList<LoadObejct> mLoadLists;

    /**
     * Set true by SendGetList and false by sendLoadList. It chooses how the receiver reads
     * WRITE_SUCCESS and NOTIFICATION events: as the answer to a list request, or as steps of an
     * upload followed by the charger's response.
     */
    private boolean isGetCmd = false;
    private TextView mCancel_label, mRefresh_label, mTvTotalCount, mSelCount;
    private EditText mMaxLoad, mInputLoad;
    /**
     * Record count from the last parse. It is sent as "total", passed to the check screen, and
     * used by the receiver to work out how many records remain past 13 and 26.
     */
    private int mMax = 0;
    /**
     * mTotalCurrent is the sum of the values of the selected rows, kept up to date by the row and
     * select-all handlers rather than summed again each time; mCheckCount is the selected row
     * count that updateSelectText stores for the minimum-load check.
     */
    private int mTotalCurrent = 0, mCheckCount = 0;
    private ImageView mDelBtn;
    private ConstraintLayout mReloadBtn, mCancelBtn, mNextBtn;
    private SelectDialog mSelDialog;
    private TextView mChargerId_label;
    private BleBroadcastReceiver mBroadcastReceiver;
    private boolean mIsConnectedCharger = false;
    private ChargerProgressBar mProgressDlg;
    private ChargerBLE mChargerBLE;
    /**
     * Location setting, read once in onCreate; value 2 shrinks the charger id label text.
     */
    private int mLocation = 0;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setLocale(getApplication(), this);
        this.mLocation = Config.getInt(KeyString.KEY_APP_SETTINGS_LOC, getApplication());
        setContentView(R.layout.activity_load_manager);
        mActivity = this;
        mContext = this;
        if (Config.LOG_SAVE)
            ValidateUtil.dataSaveLog("ChargerLoadMgrActivity onCreate");
        mChargerBLE = ((ChargerApplication) this.getApplication()).getTumakuBLEInstance(this);
        mBroadcastReceiver = new BleBroadcastReceiver();
        // A stored status of 1 marks a connected charger; without it, BLE writes and notification
        // enabling are skipped everywhere in this class.
        if (Config.getInt(KeyString.KEY_CONNECT_CHARGER_STATUS, mContext) == 1)
            mIsConnectedCharger = true;
        // Order matters: updateList needs the adapter that initLayout creates, updateSelectText
        // writes into the views it finds, and CheckMaster reads the mMasterCount that updateList
        // sets.
        initLayout();
        mLoadValues = new ArrayList<>();
        mLoadLists = new ArrayList<>();
        updateList();
        updateSelectText();
        CheckMaster();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Config.LOG_SAVE)
            ValidateUtil.dataSaveLog("ChargerLoadMgrActivity onResume");

        // Receives four actions, including the "NOTIICATION" spelling as it stands, which the
        // receiver compares against exactly.
        final IntentFilter intentFilter = new IntentFilter("com.lge.lgevcharger.WRITE_SUCCESS");
        intentFilter.addAction("com.lge.lgevcharger.DEVICE_DISCONNECTED");
        intentFilter.addAction("com.lge.lgevcharger.NOTIICATION");
        intentFilter.addAction("com.lge.lgevcharger.WRITE_DESCRIPTOR_SUCCESS");
        registerReceiver(mBroadcastReceiver, intentFilter);

        // In debug builds the connection check is skipped. Otherwise Bluetooth being off or the
        // link being down posts message 0, which shows the disconnect dialog and leads home, and
        // no notification is enabled.
        if (!Config.DEBUG && (!mChargerBLE.enableBluetooth() || !mChargerBLE.isConnected())) {
            Message msg = Message.obtain();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            return;
        }

        // Only the first list characteristic is enabled here; the receiver enables the second and
        // third in turn as each descriptor write succeeds.
        if (mIsConnectedCharger)
            mChargerBLE.enableNotification(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST1], true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Config.LOG_SAVE)
            ValidateUtil.dataSaveLog("ChargerLoadMgrActivity onPause");
        // Pairs with registerReceiver in onResume, so no BLE events are handled while the screen
        // is paused.
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Util.setLocale(getApplication(), this);
    }

    private void initLayout() {
        mHomeBtn = findViewById(R.id.home_btn);
        // The flags clear the task, so the menu starts as the only activity in it.
        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ChargerMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        mSelIcon = findViewById(R.id.label_model);
        mSelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If every row is selected, the tap clears all slaves and keeps masters selected,
                // so the total becomes the master's value; otherwise every row is selected and the
                // total becomes the sum of all values. Example: a master at 32 with slaves at 16
                // and 16, all selected, gives 32 after a tap and 64 after the next.
                boolean isAllSel = true;
                for (int i = 0; i < mLoadValues.size(); i++) {
                    if (!mLoadValues.get(i).isSelect()) {
                        isAllSel = false;
                        break;
                    }
                }
                if (isAllSel) {
                    mSelIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_check_sel));
                    // Each master met overwrites this value, so with several masters the total is
                    // the last master's value.
                    int master = 0;
                    for (int i = 0; i < mLoadValues.size(); i++) {
                        if (!mLoadValues.get(i).getLoadMode().equals("Master"))
                            mLoadValues.get(i).setSelect(false);
                        else
                            master = mLoadValues.get(i).getLoadValue();
                    }
                    mLoadListAdapter.setItem(mLoadValues);
                    mTotalCurrent = master;
                } else {
                    mSelIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_check_nor));
                    mTotalCurrent = 0;
                    for (int i = 0; i < mLoadValues.size(); i++) {
                        mLoadValues.get(i).setSelect(true);
                        mTotalCurrent += mLoadValues.get(i).getLoadValue();
                    }
                    mLoadListAdapter.setItem(mLoadValues);
                }
                // Refreshes the counts and the sum field, and sets the icon again from the
                // selected count, so the icon set above is replaced by the one matching the new
                // state.
                updateSelectText();
            }
        });

        mTvTotalCount = findViewById(R.id.total_count);
        mSelCount = findViewById(R.id.sel_count);

        mLoadList = findViewById(R.id.load_list);
        mLoadListAdapter = new ChargerLoadMgrAdapter(mContext);
        mLoadList.setAdapter(mLoadListAdapter);
        mMaxLoad = findViewById(R.id.loadMaxValue);
        mInputLoad = findViewById(R.id.inputMax);
        // The watcher fires only on later edits, by which time mDelBtn below has been assigned.
        mInputLoad.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String inputStr = charSequence.toString();
                // The clear button is shown only while the field holds text.
                if (inputStr.length() > 0)
                    mDelBtn.setVisibility(View.VISIBLE);
                else
                    mDelBtn.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mDelBtn = findViewById(R.id.delBtn);
        mDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInputLoad.setText("");
            }
        });
        mReloadBtn = findViewById(R.id.reloadBtn);
        mReloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog stays up until updateLoadList or an error message hides it.
                showPrograssbar();
                SendGetList();
            }
        });
        mCancelBtn = findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.setLocale(getApplication(), mActivity);
                // The first callback only closes the dialog; the second closes it and finishes the
                // activity, dropping the unsaved changes.
                mSelDialog = new SelectDialog(mContext, getString(R.string.btn_cancel),
                        getString(R.string.pop_cancel_not_save),
                        dialog -> dialog.dismiss(),
                        dialog -> {
                            dialog.dismiss();
                            finish();
                        });
                mSelDialog.show();
            }
        });
        mNextBtn = findViewById(R.id.btn_ok);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.setLocale(getApplication(), mActivity);
                ConfirmDialog confirmDialog;
                // Three checks run in turn: the input must be present and not "0"; it must be at
                // least 6 for each selected row; and it must not exceed the sum of the selected
                // values shown in mMaxLoad. Example: selected values 32, 16 and 16 give a minimum
                // of 18 and a sum of 64, so 15 and 70 are rejected and 40 passes.
                if (mInputLoad.getText().toString().equals("") || mInputLoad.getText().toString().equals("0")) {
                    confirmDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification),
                            getString(R.string.pop_input_max_ld),
                            getString(R.string.btn_ok),
                            dialog -> dialog.dismiss());
                    confirmDialog.show();
                } else {
                    int inputLoad = Integer.parseInt(mInputLoad.getText().toString());
                    int allowLoad = mCheckCount * 6;
                    if (inputLoad == 0 || inputLoad < allowLoad) {
                        confirmDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification),
                                getString(R.string.pop_input_max_ld),
                                getString(R.string.btn_ok),
                                dialog -> dialog.dismiss());
                        confirmDialog.show();
                    } else {
                        // mMaxLoad holds the integer sum written by updateSelectText, so the
                        // comparison is between that sum and the entered value.
                        Double maxLoad = Double.parseDouble(mMaxLoad.getText().toString());
                        if (maxLoad < inputLoad) {
                            confirmDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification),
                                    getString(R.string.pop_input_less_sum_ld),
                                    getString(R.string.btn_ok),
                                    dialog -> dialog.dismiss());
                            confirmDialog.show();
                        } else {
                            // The check screen receives the whole list with selection flags, the
                            // entered maximum and the record count.
                            Intent intent = new Intent(mContext, ChargerLoadCheckActivity.class);
                            intent.putExtra("load_lists", mLoadValues);
                            intent.putExtra("max_load", inputLoad);
                            intent.putExtra("total", mMax);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        mChargerId_label = findViewById(R.id.label_id);
        mChargerId_label.setText(R.string.label_charger_id);
        mRefresh_label = findViewById(R.id.refresh_label);
        mRefresh_label.setText(R.string.btn_refresh);
        mCancel_label = findViewById(R.id.cancel_label);
        mCancel_label.setText(R.string.btn_cancel);
        // For location 2 the charger id label gets a smaller text size.
        if (mLocation == 2)
            mChargerId_label.setTextSize(10);

    }

    /**
     * Each "#" record is split on ","; field 0 is the id, field 1 the mode ("m" for Master,
     * anything else Slave), field 2 the selection ("y" for selected), and field 3 the value,
     * parsed as a double and truncated to int. Rows are numbered from 1. Example:
     * "A1,m,y,32.0#B2,s,n,16" gives a selected Master A1 at 32 and an unselected Slave B2 at 16,
     * with total 32 and mMax 2.
     */
    private void updateList() {
        String lists = Config.getString(KeyString.KEY_LOAD_LISTS, mContext);
        String[] loadItems = lists.split("#");
        Log.d(TAG, "updateList lists:" + lists);
        mMax = loadItems.length;
        mTotalCurrent = 0;
        mLoadValues.clear();
        // For an empty string, the row list is left cleared and the adapter is not updated.
        if (lists == null || lists.equals(""))
            return;
        LoadData loadValue;
        double curValue;
        mMasterCount = 0;
        for (int i = 0; i < loadItems.length; i++) {
            String[] items = loadItems[i].split(",");
            curValue = Double.parseDouble(items[3]);
            if ((items[2]).equals("y"))
                mTotalCurrent += (int) curValue;

            loadValue = new LoadData(i + 1, items[0], (int) curValue, (items[1].equals("m")) ? "Master" : "Slave", (items[2].equals("y")) ? true : false);
            if ((items[1]).equals("m"))
                mMasterCount++;
            mLoadValues.add(loadValue);

        }
        mLoadListAdapter.setItem(mLoadValues);
        // Masters cannot be toggled from a row. A slave flips its selection and its value is added
        // to or taken from the running total, so the total stays correct only if every change to
        // selection goes through these handlers.
        mLoadListAdapter.setOnLoadSelectListener(new ChargerLoadMgrAdapter.OnLoadSelectListener() {
            @Override
            public void onLoadSelect(int position) {
                if (mLoadValues.get(position).getLoadMode().equals("Master"))
                    return;
                mLoadValues.get(position).setSelect(mLoadValues.get(position).isSelect() ? false : true);
                if (mLoadValues.get(position).isSelect())
                    mTotalCurrent += mLoadValues.get(position).getLoadValue();
                else
                    mTotalCurrent -= mLoadValues.get(position).getLoadValue();
                mLoadListAdapter.setItem(mLoadValues);
                boolean isAllSel = true;
                for (int i = 0; i < mLoadValues.size(); i++) {
                    if (!mLoadValues.get(i).isSelect()) {
                        isAllSel = false;
                        break;
                    }
                }
                if (isAllSel)
                    mSelIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_check_sel));
                else
                    mSelIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_check_nor));
                updateSelectText();
            }
        });
    }


    /**
     * Counts are taken from the rows, but the sum field shows mTotalCurrent as it stands, so
     * callers must update the total before calling this.
     */
    private void updateSelectText() {
        int selCount = 0;
        for (int i = 0; i < mLoadValues.size(); i++) {
            if (mLoadValues.get(i).isSelect())
                selCount++;
        }
        String strTotalCount = String.format(getString(R.string.label_settings_total), String.valueOf(mLoadValues.size()));
        mTvTotalCount.setText(strTotalCount);
        mCheckCount = selCount;
        String strCount = String.format(getString(R.string.label_settings_selected), String.valueOf(selCount));
        mSelCount.setText(strCount);
        mMaxLoad.setText(String.valueOf(mTotalCurrent));
        if (mLoadValues.size() == selCount)
            mSelIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_check_sel));
        else
            mSelIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_check_nor));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View view = getCurrentFocus();
        if (view != null) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            int x = (int) ev.getX(), y = (int) ev.getY();
            if (!rect.contains(x, y)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                view.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds one upload chunk of at most 13 records as
     * {"list":[[id,"m"|"s","y"|"n",value],...],"cnt":n} and writes it to the CHARACTERISTIC_ID
     * entry at index LIST1 + seq. Example with mMax 30: a write confirmation on the first
     * characteristic calls sendLoadList(1, 13, 17), sending records 13 to 25; a confirmation on
     * the second calls sendLoadList(2, 26, 4), sending records 26 to 29.
     */
    private void sendLoadList(int seq, int startIdx, int remainCount) {
        if (Config.LOG_SAVE)
            ValidateUtil.dataSaveLog("[sendLoadList] seq:" + seq + " startIdx:" + startIdx + " remainCount:" + remainCount);
        try {
            JSONObject object = new JSONObject();
            JSONArray loadLists = new JSONArray();
            int cnt = 13;
            int num = 0;
            // cnt starts as the number of records to send and, for seq 1 and 2, becomes the
            // exclusive end index once startIdx is added. A remainCount of 0 gives an empty list
            // with cnt 0.
            if (remainCount <= 13)
                cnt = remainCount;
            if (seq == 1)
                cnt += startIdx;
            else if (seq == 2)
                cnt += startIdx;

            for (int i = startIdx; i < cnt; i++) {
                JSONArray subItems = new JSONArray();
                subItems.put(mLoadValues.get(i).getLoadId());
                subItems.put((mLoadValues.get(i).getLoadMode().equals("Master") ? "m" : "s"));
                subItems.put((mLoadValues.get(i).isSelect()) ? "y" : "n");
                subItems.put(mLoadValues.get(i).getLoadValue());
                loadLists.put(subItems);
                num++;
            }
            object.put("list", loadLists);
            object.put("cnt", num);
            // Only seq 0 carries type "set", the record count and the entered maximum; parseInt
            // here reads the input field as it is at send time.
            if (seq == 0) {
                object.put("type", "set");
                object.put("total", mMax);
                object.put("max_load", Integer.parseInt(mInputLoad.getText().toString()));
            }

            String json = object.toString();
            Log.d(TAG, "system settings : " + json);
            if (Config.LOG_SAVE)
                ValidateUtil.dataSaveLog("[sendLoadList]" + json);
            // Clearing the flag makes the next write confirmation continue the upload and the next
            // notification be read as the charger's response.
            isGetCmd = false;
            // Without a connected charger the JSON is still built and logged but not written.
            if (mIsConnectedCharger)
                mChargerBLE.write(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST1 + seq], json);

        } catch (JSONException ex) {
            Log.e(TAG, "failed to create JSONObject : " + ex);
        }
    }

    /**
     * Starts a list refresh; the flag makes the receiver treat the coming notifications as list
     * data rather than as a response.
     */
    private void SendGetList() {
        try {
            JSONObject object = new JSONObject();
            object.put("type", "get");
            String json = object.toString();
            Log.d(TAG, "Load List Get : " + json);
            if (Config.LOG_SAVE)
                ValidateUtil.dataSaveLog("[SendGetList]" + json);
            isGetCmd = true;
            if (mIsConnectedCharger)
                mChargerBLE.write(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST1], json);
        } catch (JSONException ex) {
            Log.e(TAG, "failed to create JSONObject : " + ex);
        }
    }

    /**
     * Runs on the main looper so receiver events can show dialogs: 0 means disconnected and leads
     * home, 1 finishes, 2 shows the text for the error code in arg1 and leads to the load menu, 3
     * reports more than one master and finishes, and 4 reports empty master data and leads to the
     * load menu.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Util.setLocale(getApplication(), mActivity);
            if (msg.what == 0) {
                hidePrograssbar();
                mCfDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification),
                        getString(R.string.pop_error_disconnected),
                        getString(R.string.btn_ok), dialog -> {
                    dialog.dismiss();
                    goToHome();
                });
                // Not cancelable, so the button and its navigation are the only way out.
                mCfDialog.setCancelable(false);
                mCfDialog.show();
            } else if (msg.what == 1)
                finish();
            else if (msg.what == 2) {
                mCfDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification),
                        getString(ChargerErrorCode.getResIdErrCode(msg.arg1, 2)),
                        getString(R.string.btn_ok), dialog -> {
                    dialog.dismiss();
                    goToLoadMenu();
                });
                mCfDialog.setCancelable(false);
                mCfDialog.show();
            } else if (msg.what == 3) {
                mCfDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification),
                        getString(R.string.pop_master_setup_err),
                        getString(R.string.btn_ok), dialog -> {
                    dialog.dismiss();
                    finish();
                });
                mCfDialog.setCancelable(false);
                mCfDialog.show();
            } else if (msg.what == 4) {
                hidePrograssbar();
                mCfDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification),
                        getString(R.string.pop_master_load_err),
                        getString(R.string.btn_ok), dialog -> {
                    dialog.dismiss();
                    goToLoadMenu();
                });
                mCfDialog.setCancelable(false);
                mCfDialog.show();
            }
        }
    };
    private ConfirmDialog mCfDialog;
    private Activity mActivity;

    private class BleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lge.lgevcharger.DEVICE_DISCONNECTED")) {
                if (Config.DEBUG)
                    Log.i(TAG, "DEVICE_DISCONNECTED message received");
                if (Config.LOG_SAVE)
                    ValidateUtil.dataSaveLog("DEVICE_DISCONNECTED message received");
                final Message msg = Message.obtain();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            } else if (intent.getAction().equals("com.lge.lgevcharger.WRITE_SUCCESS")) {
                if (Config.DEBUG)
                    Log.i(TAG, "WRITE_SUCCESS message received");
                if (Config.LOG_SAVE)
                    ValidateUtil.dataSaveLog("WRITE_SUCCESS message received");
                // Uppercased before being compared with the CHARACTERISTIC_ID entries.
                final String readCharacteristic = intent.getStringExtra("characteristic").toUpperCase();
                if (Config.DEBUG)
                    Log.i(TAG, "------- received characteristic : " + readCharacteristic);
                if (Config.LOG_SAVE)
                    ValidateUtil.dataSaveLog("------- received characteristic : " + readCharacteristic);
                // Write confirmations during a list request start no upload step.
                if (isGetCmd) {
                    // a list request is pending; its answer arrives as notifications
                } else if (readCharacteristic.equals(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST1])) {
                    int remain = 0;
                    if (Config.DEBUG)
                        Log.i(TAG, "------- received characteristic 2");
                    if (Config.LOG_SAVE)
                        ValidateUtil.dataSaveLog("-------  characteristic1");
                    // remain is the number of records beyond the first 13, never below 0. With
                    // none left, an empty chunk is sent with seq 1. Example: mMax 10 gives remain
                    // 0 and a chunk with cnt 0.
                    if ((mMax - 13) <= 0)
                        remain = 0;
                    else
                        remain = (mMax - 13);
                    if (remain == 0)
                        sendLoadList(1, 0, remain);
                    else
                        sendLoadList(1, 13, remain);
                } else if (readCharacteristic.equals(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST2])) {
                    int remain = 0;
                    if (Config.DEBUG)
                        Log.i(TAG, "------- received characteristic 2");
                    if (Config.LOG_SAVE)
                        ValidateUtil.dataSaveLog("-------  characteristic2");
                    // Same rule for records beyond the first 26; with mMax 20 the third chunk is
                    // empty.
                    if ((mMax - 26) <= 0)
                        remain = 0;
                    else
                        remain = (mMax - 26);
                    if (remain == 0)
                        sendLoadList(2, 0, remain);
                    else
                        sendLoadList(2, 26, remain);
                } else if (readCharacteristic.equals(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST3])) {
                    // Nothing is sent after a write to the third characteristic.
                    if (Config.DEBUG)
                        Log.i(TAG, "------- received characteristic 3");
                    if (Config.LOG_SAVE)
                        ValidateUtil.dataSaveLog("-------  characteristic3");
                }
            } else if (intent.getAction().equals("com.lge.lgevcharger.NOTIICATION")) {
                if (Config.DEBUG)
                    Log.i(TAG, "------- NOTIFICATION message received");
                if (Config.LOG_SAVE)
                    ValidateUtil.dataSaveLog("NOTIFICATION message received");
                final String readCharacteristic = intent.getStringExtra("characteristic").toUpperCase();
                final String readValue = intent.getStringExtra("value");
                JsonParser parser = JsonParser.getInstance(mContext);
                if (Config.DEBUG)
                    Log.i(TAG, "readCharacteristic:" + readCharacteristic + " readValue:" + readValue);
                if (Config.LOG_SAVE)
                    ValidateUtil.dataSaveLog("readCharacteristic:" + readCharacteristic + " readValue:" + readValue);
                try {
                    if (isGetCmd) {
                        if (readCharacteristic.equals(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST1])) {
                            LoadListData load = (LoadListData) parser.JsonToObject(readValue, CharacteristicID.CH_ID_LOADMANAGEMENT_LIST1);
                            int total = load.getTotal();
                            int cnt = load.getCnt();
                            int max_load = load.getMax_load();
                            List<LoadObejct> loadItems = load.getList();
                            if (Config.DEBUG)
                                Log.i(TAG, "total :" + total + " cnt : " + cnt + " max_load : " + max_load);
                            if (Config.LOG_SAVE)
                                ValidateUtil.dataSaveLog("total :" + total + " cnt : " + cnt + " max_load : " + max_load);
                            // All three values zero means the charger has no master data; message
                            // 4 reports it and the stored list is left as it was.
                            if (total == 0 && cnt == 0 && max_load == 0) {
                                final Message msg = Message.obtain();
                                msg.what = 4;
                                uiHandler.sendMessage(msg);
                                return;
                            }
                            // Starts a new merge. The loop copies at most cnt records and stops
                            // once total is reached. Example: total 20 and cnt 13 copy 13; a later
                            // notification with cnt 7 brings mInsertCout to 20.
                            mInsertCout = 0;
                            mLoadLists.clear();
                            mTotalCount = total;
                            for (int i = 0; mInsertCout < mTotalCount; i++) {
                                if (i < cnt) {
                                    mLoadLists.add(loadItems.get(i));
                                    mInsertCout++;
                                } else
                                    break;
                            }
                            // Stored as "total#max_load", for example "20#64".
                            String masterInfo = String.valueOf(total) + "#" + String.valueOf(max_load);
                            Config.setString(KeyString.KEY_LOAD_INFO, masterInfo, mContext);
                        } else if (readCharacteristic.equals(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST2])) {
                            if (Config.DEBUG)
                                Log.i(TAG, "*************** list2");
                            if (Config.LOG_SAVE)
                                ValidateUtil.dataSaveLog("*************** list2");
                            LoadSubListData load = (LoadSubListData) parser.JsonToObject(readValue, CharacteristicID.CH_ID_LOADMANAGEMENT_LIST2);
                            int cnt = load.getCnt();
                            if (Config.LOG_SAVE)
                                ValidateUtil.dataSaveLog("cnt : " + cnt);
                            ArrayList<LoadObejct> subItems = load.getList();
                            // Appends until the announced total is reached; records past it are
                            // ignored.
                            for (int i = 0; mInsertCout < mTotalCount; i++) {
                                if (i < cnt) {
                                    mLoadLists.add(subItems.get(i));
                                    mInsertCout++;
                                } else
                                    break;
                            }
                        } else {
                            // Any characteristic other than the first two is handled as the third,
                            // and only this branch calls updateLoadList, so a refresh ends only
                            // after a third notification, even when the total was already reached
                            // earlier.
                            if (Config.DEBUG)
                                Log.i(TAG, "*************** list3");
                            if (Config.LOG_SAVE)
                                ValidateUtil.dataSaveLog("*************** list3");
                            LoadSubListData load = (LoadSubListData) parser.JsonToObject(readValue, CharacteristicID.CH_ID_LOADMANAGEMENT_LIST3);
                            int cnt = load.getCnt();
                            if (Config.LOG_SAVE)
                                ValidateUtil.dataSaveLog("cnt : " + cnt);
                            ArrayList<LoadObejct> subItems = load.getList();
                            for (int i = 0; mInsertCout < mTotalCount; i++) {
                                if (i < cnt) {
                                    mLoadLists.add(subItems.get(i));
                                    mInsertCout++;
                                } else
                                    break;
                            }
                            updateLoadList();
                        }
                    } else {
                        // Outside a list request a notification is the charger's reply to an
                        // upload. Error code "012" shows the error dialog through message 2; any
                        // other code finishes the activity through message 1. Both parse the code
                        // as an integer for arg1.
                        ResponseData response = (ResponseData) parser.JsonToObject(readValue, Constants.CHARGER_RESPONSE);
                        if (Config.DEBUG)
                            Log.i(TAG, "Response : " + response.getSetup() + ", " + response.getError_code());
                        if (Config.LOG_SAVE)
                            ValidateUtil.dataSaveLog("Response : " + response.getSetup() + ", " + response.getError_code());
                        final Message msg = Message.obtain();
                        if (response.getError_code().equals("012")) {
                            if (Config.LOG_SAVE)
                                ValidateUtil.dataSaveLog("ERROR 12");
                            msg.what = 2;
                            msg.arg1 = Integer.parseInt(response.getError_code());
                            uiHandler.sendMessage(msg);
                        } else {
                            Log.d(TAG, "err_code:" + response.getError_code());
                            msg.what = 1;
                            msg.arg1 = Integer.parseInt(response.getError_code());
                            uiHandler.sendMessage(msg);
                        }
                    }
                } catch (JsonProcessingException e) {
                    // A parse failure is only printed; the progress dialog stays up and no message
                    // is posted.
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.lge.lgevcharger.WRITE_DESCRIPTOR_SUCCESS")) {
                if (Config.DEBUG)
                    Log.i(TAG, "------- WRITE_DESCRIPTOR_SUCCESS message received");
                if (Config.LOG_SAVE)
                    ValidateUtil.dataSaveLog("WRITE_DESCRIPTOR_SUCCESS message received");
                final String readCharacteristic = intent.getStringExtra("characteristic").toUpperCase();
                if (Config.DEBUG)
                    Log.i(TAG, "------- received characteristic : " + readCharacteristic);
                if (Config.LOG_SAVE)
                    ValidateUtil.dataSaveLog("------- received characteristic : " + readCharacteristic);
                // Descriptor writes are chained: success on the first characteristic enables the
                // second, and success on the second enables the third, so each enable starts only
                // after the previous one has completed.
                if (readCharacteristic.equals(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST1]))
                    mChargerBLE.enableNotification(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST2], true);
                if (readCharacteristic.equals(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST2]))
                    mChargerBLE.enableNotification(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST3], true);
            }
        }
    }

    /**
     * The progress dialog is hidden first, even when no records were merged; in that case the
     * stored list and the rows stay as they were. Otherwise the merged records are flattened into
     * the same "id,mode,select,value" format, saved under KEY_LOAD_LISTS so the next onCreate
     * starts from them, and parsed back into rows exactly as updateList does.
     */
    private void updateLoadList() {
        String saveLists = "";
        String getItem;
        hidePrograssbar();
        if (mLoadLists.size() > 0) {
            List<String> item;
            ArrayList<String> loadValues = new ArrayList<>();
            for (int i = 0; i < mLoadLists.size(); i++) {
                item = mLoadLists.get(i).getObj();
                if (item.get(2).equals("y"))
                    loadValues.add(item.get(0) + "," + item.get(1) + "," + item.get(2)
                            + "," + item.get(3));
                getItem = item.get(0) + "," + item.get(1) + "," + item.get(2)
                        + "," + item.get(3);
                if (saveLists.equals(""))
                    saveLists = getItem;
                else
                    saveLists = saveLists + "#" + getItem;
            }
            // Saved before parsing, and mLoadLists is cleared so the next refresh starts from an
            // empty buffer.
            Config.setString(KeyString.KEY_LOAD_LISTS, saveLists, mContext);
            mLoadLists.clear();
            String[] loadItems = saveLists.split("#");
            mMax = loadItems.length;
            mTotalCurrent = 0;
            mLoadValues.clear();
            if (saveLists == null || saveLists.equals(""))
                return;
            LoadData loadValue;
            double curValue;
            mMasterCount = 0;
            for (int i = 0; i < loadItems.length; i++) {
                String[] items = loadItems[i].split(",");
                curValue = Double.parseDouble(items[3]);
                if ((items[2]).equals("y"))
                    mTotalCurrent += (int) curValue;

                loadValue = new LoadData(i + 1, items[0], (int) curValue, (items[1].equals("m")) ? "Master" : "Slave", (items[2].equals("y")) ? true : false);
                if ((items[1]).equals("m"))
                    mMasterCount++;
                mLoadValues.add(loadValue);

            }
            mLoadListAdapter.setItem(mLoadValues);
            // The adapter is told to redraw after its items are replaced.
            mLoadListAdapter.notifyDataSetChanged();
            // Counts and the sum field are recomputed from the new rows, then the master rule is
            // checked again.
            updateSelectText();
            CheckMaster();
        }
    }

    /**
     * Two or more masters post message 3, whose dialog finishes the activity; one or zero masters
     * pass silently.
     */
    private void CheckMaster() {
        if (mMasterCount >= 2) {
            final Message msg = Message.obtain();
            msg.what = 3;
            uiHandler.sendMessage(msg);
        }
    }

    private void showPrograssbar() {
        // Created once and reused, so later calls only show it again.
        if (mProgressDlg == null) {
            mProgressDlg = new ChargerProgressBar(this);
            mProgressDlg.setCancelable(false);
            mProgressDlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mProgressDlg.show();
    }

    private void hidePrograssbar() {
        if (mProgressDlg != null)
            mProgressDlg.dismiss();
    }

    /**
     * Same navigation as the home button: the menu starts in a cleared task.
     */
    private void goToHome() {
        Intent intent = new Intent(mContext, ChargerMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void goToLoadMenu() {
        Intent intent = new Intent(mContext, ChargerLoadActivity.class);
        // CLEAR_TOP brings an existing load menu in the task to the front and removes the
        // activities above it, this one included.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
