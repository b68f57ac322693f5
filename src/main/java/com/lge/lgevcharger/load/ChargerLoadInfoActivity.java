/*
 * Shows a charger's load-management list, read over BLE. On resume it enables notifications on
 * LIST1, and each descriptor-write success enables the next one (LIST1, then LIST2, then LIST3)
 * before a JSON get request is written to LIST1. A LIST1 reply resets the gathered items and
 * stores "total#max_load" under KEY_LOAD_INFO. Later LIST2 and LIST3 notifications append more
 * items until the running count reaches total, and updateLoadList then saves all items and shows
 * the flagged ones. The receiver is active only between onResume and onPause, and it hands
 * disconnects and errors to uiHandler, which shows blocking dialogs on the main thread.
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
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lge.lgevcharger.ChargerApplication;
import com.lge.lgevcharger.ChargerMenuActivity;
import com.lge.lgevcharger.R;
import com.lge.lgevcharger.ble.ChargerBLE;
import com.lge.lgevcharger.data.LoadListData;
import com.lge.lgevcharger.data.LoadObejct;
import com.lge.lgevcharger.data.LoadSubListData;
import com.lge.lgevcharger.dialog.ConfirmDialog;
import com.lge.lgevcharger.dialog.SelectDialog;
import com.lge.lgevcharger.utils.CharacteristicID;
import com.lge.lgevcharger.utils.ChargerErrorCode;
import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.JsonParser;
import com.lge.lgevcharger.utils.KeyString;
import com.lge.lgevcharger.utils.Util;
import com.lge.lgevcharger.utils.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargerLoadInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG =  ChargerLoadInfoActivity.class.getSimpleName();
    private Activity mActivity;
    private Context mContext;
    private ChargerBLE mChargerBLE;
    private SelectDialog mSelDialog;
    private ConfirmDialog mCfDialog;

    private TextView mTitle;
    private ImageView mHomeBtn;
    private ConstraintLayout mCloseBtn;
    private TextView  mListTitleLabel;
    private TextView  mEmptyTxt;
    private TextView  mInfoLabel;
    private TextView  mInfoTotal;
    private ConstraintLayout  mInfoListView;
    private RecyclerView mLoadInfoList;
    /**
     * Items gathered across the LIST1, LIST2 and LIST3 notifications of one reply; it is cleared
     * only when a LIST1 reply arrives, so LIST2 and LIST3 batches append to whatever that reply
     * started.
     */
    private ArrayList<LoadObejct> mLoadLists;
    private ChargerLoadInfoAdapter mLoadListAdapter = null;

    private TextView mChargerId_label;
    private TextView mMaxLoad;
    private ConstraintLayout mLoadMgrBtn;
    private TextView mBtn_label;

    private BleBroadcastReceiver mBroadcastReceiver;
    /**
     * mTotalCount is the total from the last LIST1 reply and mInsertCout the number of items
     * appended since that reply; every append loop stops once they are equal, so surplus entries
     * in later batches are dropped.
     */
    private int mTotalCount = 0;
    private int mInsertCout = 0;
    /**
     * When false, onResume enables no notification and SendGetList writes nothing, so no reply
     * ever arrives and the list stays empty.
     */
    private boolean mIsConnectedCharger = false;

    //handler to UI thread
    Handler uiHandler = new Handler(Looper.getMainLooper())
    {
        // Dispatches on msg.what: 0 shows a disconnect dialog that returns to the menu, 1 closes
        // the screen, 2 shows the error text that ChargerErrorCode maps from msg.arg1, and 3
        // reports an all-zero load reply. Both 2 and 3 close the screen on OK. The locale is
        // reapplied first so the dialog strings follow the app language setting.
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Util.setLocale(getApplication(), mActivity);
            if(msg.what == 0) { //disconnected
                mCfDialog = new ConfirmDialog(mContext,getString(R.string.pop_notification), getString(R.string.pop_error_disconnected), getString(R.string.btn_ok),(dialog) -> {
                    dialog.dismiss();
                    goToHome();
                });
                // Not cancelable, so the OK button is the only way out and it always leaves this
                // screen.
                mCfDialog.setCancelable(false);
                mCfDialog.show();
            }
            else if(msg.what == 1){
                finish();
            }
            else if(msg.what == 2){  // write error
                mCfDialog = new ConfirmDialog(mContext,getString(R.string.pop_notification), getString(ChargerErrorCode.getResIdErrCode(msg.arg1, 2)), getString(R.string.btn_ok),(dialog) -> {
                    dialog.dismiss();
                    finish();
                });
                mCfDialog.setCancelable(false);
                mCfDialog.show();
            }
            else if(msg.what == 3){
                mCfDialog = new ConfirmDialog(mContext,getString(R.string.pop_notification), getString(R.string.pop_master_load_err), getString(R.string.btn_ok),(dialog) -> {
                    dialog.dismiss();
                    finish();
                });
                mCfDialog.setCancelable(false);
                mCfDialog.show();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setLocale(getApplication(), this);
        setContentView(R.layout.activity_load_info);

        // The handler and receiver read these rather than the outer this.
        mActivity = this;
        mContext = this;

        // log save
        if(Config.LOG_SAVE) {
            ValidateUtil.dataSaveLog("ChargerLoadInfoActivity onCreate");
        }
        // BLE connection obtained from the application object; this screen only writes to it and
        // enables notifications on it.
        mChargerBLE = ((ChargerApplication) getApplication()).getTumakuBLEInstance(this);
        // Created here, but registered only in onResume and unregistered in onPause, so broadcasts
        // are handled only while the screen is in front.
        mBroadcastReceiver = new BleBroadcastReceiver();

        // Only the stored value 1 marks the charger as connected; the flag is read once and not
        // refreshed for the life of this activity.
        if (Config.getInt(KeyString.KEY_CONNECT_CHARGER_STATUS, mContext) ==1) {
            mIsConnectedCharger = true;
        }

        initLayout();
        // Created after initLayout, which does not read it; the receiver can only touch it once
        // onResume has registered.
        mLoadLists = new ArrayList<>();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume(){
        super.onResume();

        // log save
        if(Config.LOG_SAVE) {
            ValidateUtil.dataSaveLog("ChargerLoadInfoActivity onResume");
        }
        // These action strings must match the BLE layer's broadcasts exactly, including the
        // NOTIICATION spelling that the receiver also checks, so changing one side alone silences
        // that case.
        IntentFilter filter = new IntentFilter("com.lge.lgevcharger.WRITE_SUCCESS");
        filter.addAction("com.lge.lgevcharger.DEVICE_DISCONNECTED");
        filter.addAction("com.lge.lgevcharger.NOTIICATION");
        filter.addAction("com.lge.lgevcharger.WRITE_DESCRIPTOR_SUCCESS");
        registerReceiver(mBroadcastReceiver, filter);

        // In debug builds the connection check is skipped, so the screen opens without a charger.
        if(!(Config.DEBUG) ){
            // Without Bluetooth or a live connection, the disconnect dialog is posted and setup
            // stops before the notification chain starts.
            if (!mChargerBLE.enableBluetooth() || !mChargerBLE.isConnected()){
                Message msg = Message.obtain();
                msg.what = 0;
                uiHandler.sendMessage(msg);
                return;
            }
        }

        // Starts the chain that continues under WRITE_DESCRIPTOR_SUCCESS in the receiver; enabling
        // LIST2 or LIST3 here instead would skip the steps that lead to the get request.
        if(mIsConnectedCharger)
            mChargerBLE.enableNotification(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST1], true);
    }

    @Override
    protected void onPause(){
        super.onPause();
        // log save
        if(Config.LOG_SAVE) {
            ValidateUtil.dataSaveLog("ChargerLoadInfoActivity onPause");
        }
        // Registration in onResume happens before its early return, so a receiver is always
        // registered when this runs and the unregister has a matching register.
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the saved app locale after a configuration change, as onCreate and the handler
        // also do.
        Util.setLocale(getApplication(), this);
    }

    private void initLayout() {
        mTitle = findViewById(R.id.title);
        // Setting value 2 is the same one for which the adapter shows the French role labels; the
        // title is shrunk to 16 for it.
        if(Config.getInt(KeyString.KEY_APP_SETTINGS_LOC, getApplication()) == 2) {
            mTitle.setTextSize(16);
        }
        /** Home **/
        mHomeBtn = findViewById(R.id.home_btn);
        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the task so the menu becomes the only activity, the same as goToHome.
                Intent intent = new Intent(mContext, ChargerMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        mListTitleLabel = findViewById(R.id.labelVGuide);
        mEmptyTxt = findViewById(R.id.labelEmpty);
        mInfoLabel = findViewById(R.id.labelLoad);
        mInfoTotal = findViewById(R.id.total_count);
        mInfoListView = findViewById(R.id.loadListArea);

        // load list
        mLoadInfoList = findViewById(R.id.load_list);
        // Starts empty; updateLoadList fills it through setItem.
        mLoadListAdapter = new ChargerLoadInfoAdapter(mContext);
        mLoadInfoList.setAdapter(mLoadListAdapter);

        mMaxLoad = findViewById(R.id.tvMaxLoad);

        mLoadMgrBtn = findViewById(R.id.loadMgrBtn);
        // The close and load-manager buttons share this activity's onClick, while the home button
        // has its own listener.
        mLoadMgrBtn.setOnClickListener(this);

        /** close button **/
        mCloseBtn = findViewById(R.id.closeBtn);
        mCloseBtn.setOnClickListener(this);

        /** charger id label **/
        mChargerId_label = findViewById(R.id.label_id);
        mChargerId_label.setText(R.string.label_charger_id);

        /** button **/
        mBtn_label = findViewById(R.id.btn_label);
        mBtn_label.setText(R.string.btn_ok);

    }

    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.closeBtn:
                finish();
                break;
            case R.id.loadMgrBtn:
                // Opens the load manager on top of this screen without clearing the task, so this
                // screen stays in the back stack.
                Intent intent = new Intent(mContext, ChargerLoadMgrActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the view from mLoadLists. Every item is saved under KEY_LOAD_LISTS, with fields
     * joined by commas and items joined by '#'. Only items whose third field is "y" reach the
     * adapter and the count label. For example, items (A1,m,y,32.0) and (B2,s,n,16) save
     * "A1,m,y,32.0#B2,s,n,16", show one row and a count of 1. When mLoadLists is empty, only the
     * empty text is shown and KEY_LOAD_LISTS keeps its old value.
     */
    private void updateLoadList()
    {
        String loadInfo = Config.getString(KeyString.KEY_LOAD_INFO, mContext);
        String[] infos = loadInfo.split("#");

        String saveList = "";

        if(mLoadLists.size() > 0) {
            ArrayList<String> loadValues = new ArrayList<>();
            for(int i=0; i<mLoadLists.size(); i++){
                List<String> item = mLoadLists.get(i).getObj();
                String getItem;
                Log.d(TAG, "item : " + item);
                // Each item needs at least four fields; the "y" test filters only what is
                // displayed, not what is saved.
                if (item.get(2).equals("y"))
                    loadValues.add(item.get(0)+","+item.get(1)+","+item.get(2)+","+item.get(3));
                getItem = item.get(0)+","+item.get(1)+","+item.get(2)+","+item.get(3);
                if(saveList.equals("")){
                    saveList = getItem;
                }
                else {
                    saveList = saveList + "#" + getItem;
                }
                Log.d(TAG, "saveList:" + saveList);

            }
            Config.setString(KeyString.KEY_LOAD_LISTS, saveList,mContext);
            mLoadListAdapter.setItem(loadValues);
            mEmptyTxt.setVisibility(View.GONE);
            mInfoLabel.setVisibility(View.VISIBLE);
            mInfoTotal.setVisibility(View.VISIBLE);
            mInfoListView.setVisibility(View.VISIBLE);
            // KEY_LOAD_INFO holds "total#max_load" as written by the LIST1 handler, so infos[1] is
            // the maximum load; for "12#32" this shows 32.
            mMaxLoad.setText(infos[1]);
            // The count shown is the number of displayed rows, not the total the charger reported.
            String strCount = String.valueOf(loadValues.size());
            String fmtCount = String.format(getString(R.string.label_settings_total), strCount);

            mInfoTotal.setText(fmtCount);
        }
        else {
            mEmptyTxt.setVisibility(View.VISIBLE);
            mInfoLabel.setVisibility(View.GONE);
            mInfoTotal.setVisibility(View.GONE);
            mInfoListView.setVisibility(View.GONE);
        }
    }

    /**
     * Writes {"type":"get"} to LIST1 to ask the charger for its load list. It is called only after
     * LIST3's descriptor write succeeds, so all three characteristics are already notifying.
     * Nothing is sent when mIsConnectedCharger is false, and a JSONException is only logged.
     */
    private void SendGetList() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "get");
            String packet = jsonObject.toString();
            Log.d(TAG, "Load List Get : " + packet);

            if (Config.LOG_SAVE) {
                ValidateUtil.dataSaveLog("[SendGetList]" + packet);
            }

            if(mIsConnectedCharger)
                mChargerBLE.write(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST1], packet);

        } catch (JSONException ex) {
            Log.e(TAG, "failed to create JSONObject : " + ex);
        }
    }

    /**
     * The menu starts in a cleared task, so this screen and anything below it are removed.
     */
    private void goToHome()
    {
        Intent intent = new Intent(mContext, ChargerMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    /**
     * Handles the BLE layer's broadcasts on the main thread while registered. The disconnect case
     * is routed through uiHandler, and list notifications change mLoadLists and the views
     * directly.
     */
    private class BleBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("com.lge.lgevcharger.DEVICE_DISCONNECTED")){

                if(Config.DEBUG){
                    Log.i(TAG, "DEVICE_DISCONNECTED message received");
                }

                // log save
                if(Config.LOG_SAVE) {
                    ValidateUtil.dataSaveLog("DEVICE_DISCONNECTED message received");
                }
                Message msg = Message.obtain();
                msg.what= 0;
                uiHandler.sendMessage(msg);
            }
            else if(intent.getAction().equals("com.lge.lgevcharger.WRITE_SUCCESS")){
                if(Config.DEBUG){
                    Log.i(TAG, "WRITE_SUCCESS message received");
                }

                // log save
                if(Config.LOG_SAVE) {
                    ValidateUtil.dataSaveLog("WRITE_SUCCESS message received");
                }
            }

            else if (intent.getAction().equals("com.lge.lgevcharger.NOTIICATION")){
                if(Config.DEBUG){
                    Log.i(TAG, "------- NOTIFICATION message received");
                }

                // log save
                if(Config.LOG_SAVE) {
                    ValidateUtil.dataSaveLog("NOTIFICATION message received");
                }
                // The characteristic extra is uppercased before being compared with the
                // CHARACTERISTIC_ID entries, and the value extra holds the JSON text to parse.
                String readCharacteristic = intent.getStringExtra("characteristic").toUpperCase();
                String readValue = intent.getStringExtra("value");

                if(Config.DEBUG){
                    Log.i(TAG, "readCharacteristic:"+readCharacteristic+" receive:"+readValue);
                }

                // log save
                if(Config.LOG_SAVE) {
                    ValidateUtil.dataSaveLog("readCharacteristic:"+readCharacteristic+" receive:"+readValue);
                }

                // parsing value
                JsonParser parser ;
                parser = JsonParser.getInstance(mContext);
                try {
                    // LIST1 starts a new reply, LIST2 is a follow-on batch, and any other
                    // characteristic is parsed as LIST3.
                    if (readCharacteristic.equals(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST1])) {
                        LoadListData loadObj = (LoadListData) parser.JsonToObject(readValue, CharacteristicID.CH_ID_LOADMANAGEMENT_LIST1);
                        int total = loadObj.getTotal();
                        int cnt =loadObj.getCnt();
                        int max_load = loadObj.getMax_load();
                        List <LoadObejct>loadItems = loadObj.getList();

                        if (Config.DEBUG) { Log.i(TAG, "total :"+total+" cnt : "+cnt+" max_load : "+max_load);}
                        // log save
                        if(Config.LOG_SAVE) {
                            ValidateUtil.dataSaveLog("total :"+total+" cnt : "+cnt+" max_load : "+max_load);
                        }

                        // An all-zero reply is reported as the master-load error (what 3) and
                        // nothing is stored, so the previous list and KEY_LOAD_INFO stay as they
                        // were.
                        if((total == 0) && (cnt == 0) && (max_load == 0)){
                            Message msg = Message.obtain();
                            msg.what = 3;
                            uiHandler.sendMessage(msg);
                            return;
                        }
                        else {
                            // Resets the running count and the list so a new reply never appends
                            // to an older one.
                            mInsertCout = 0;
                            mLoadLists.clear();
                            mTotalCount = total;
                            // Adds at most min(total, cnt) items. With total 12 and batches of 5,
                            // LIST1 adds 5, LIST2 brings the count to 10, and LIST3 adds only 2
                            // before the count reaches 12.
                            for (int i = 0; mInsertCout < mTotalCount && i < cnt; i++) {
                                mLoadLists.add(loadItems.get(i));
                                if (Config.DEBUG || Config.LOG_SAVE) {
                                    List<String> item = loadItems.get(i).getObj();

                                    if (Config.LOG_SAVE) {
                                        ValidateUtil.dataSaveLog("add item :" + item.get(0) + "," + item.get(1) + "," + item.get(2) + "," + item.get(3) );
                                    }
                                }
                                mInsertCout++;
                            }
                            // For example, total 12 and max_load 32 give "12#32". updateLoadList
                            // reads the part after '#' back as the maximum load.
                            String masterInfo = total+ "#"+max_load;
                            if (Config.DEBUG) {
                                Log.i(TAG,"masterInfo :"+masterInfo);
                            }
                            // log save
                            if(Config.LOG_SAVE) {
                                ValidateUtil.dataSaveLog("masterInfo :"+masterInfo);
                            }

                            Config.setString(KeyString.KEY_LOAD_INFO, masterInfo, mContext);
                            updateLoadList();
                        }
                    }
                    else if(readCharacteristic.equals(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST2])){
                        if(Config.DEBUG){ Log.i(TAG, "*************** list2");}
                        if(Config.LOG_SAVE) {ValidateUtil.dataSaveLog("*************** list2");}

                        LoadSubListData subObj = (LoadSubListData) parser.JsonToObject(readValue, CharacteristicID.CH_ID_LOADMANAGEMENT_LIST2);
                        int cnt =subObj.getCnt();
                        // log save
                        if(Config.LOG_SAVE) {
                            ValidateUtil.dataSaveLog("cnt : "+cnt);
                        }
                        ArrayList<LoadObejct>loadItems = subObj.getList();
                        // Continues the count started by LIST1; if no LIST1 reply has been handled
                        // yet, mTotalCount is 0 and nothing is added.
                        for(int i=0; mInsertCout < mTotalCount && i<cnt; i++){
                            mLoadLists.add(loadItems.get(i));
                            if(Config.DEBUG || Config.LOG_SAVE) {
                                List<String> item = loadItems.get(i).getObj();

                                if (Config.LOG_SAVE) {
                                    ValidateUtil.dataSaveLog("add item :" + item.get(0) + "," + item.get(1) + "," + item.get(2) + "," + item.get(3) );
                                }
                            }

                            mInsertCout++;
                        }

                        // A batch with a zero count leaves the views untouched.
                        if(cnt > 0)
                            updateLoadList();
                    }
                    else{
                        if(Config.DEBUG){ Log.i(TAG, "*************** list3");}
                        if(Config.LOG_SAVE) {ValidateUtil.dataSaveLog("*************** list3");}

                        // Uses the LIST3 id for parsing even when the notification came from some
                        // other characteristic.
                        LoadSubListData subObj = (LoadSubListData) parser.JsonToObject(readValue, CharacteristicID.CH_ID_LOADMANAGEMENT_LIST3);
                        int cnt =subObj.getCnt();
                        // log save
                        if(Config.LOG_SAVE) {
                            ValidateUtil.dataSaveLog("cnt : "+cnt);
                        }
                        ArrayList<LoadObejct>loadItems = subObj.getList();
                        for(int i=0; mInsertCout < mTotalCount && i<cnt; i++){
                            mLoadLists.add(loadItems.get(i));
                            if(Config.DEBUG || Config.LOG_SAVE) {
                                List<String> item = loadItems.get(i).getObj();

                                if (Config.LOG_SAVE) {
                                    ValidateUtil.dataSaveLog("add item :" + item.get(0) + "," + item.get(1) + "," + item.get(2) + "," + item.get(3) );
                                }
                            }

                            mInsertCout++;
                        }
                        if(cnt > 0)
                            updateLoadList();
                    }
                }
                catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            }
            else if (intent.getAction().equals("com.lge.lgevcharger.WRITE_DESCRIPTOR_SUCCESS")) {
                if(Config.DEBUG){
                    Log.i(TAG, "------- WRITE_DESCRIPTOR_SUCCESS message received");
                }
                // log save
                if(Config.LOG_SAVE) {
                    ValidateUtil.dataSaveLog("WRITE_DESCRIPTOR_SUCCESS message received");
                }
                String receivedCharacteristic = intent.getStringExtra("characteristic").toUpperCase();

                // log save
                if(Config.LOG_SAVE) {
                    ValidateUtil.dataSaveLog("------- received characteristic : " + receivedCharacteristic);
                }

                // Each descriptor-write success enables notifications on the next characteristic
                // in turn; the success for LIST3 ends the chain by sending the get request.
                if (receivedCharacteristic.equals(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST1])) {
                    mChargerBLE.enableNotification(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST2], true);
                }
                if (receivedCharacteristic.equals(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST2])) {
                    mChargerBLE.enableNotification(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST3], true);
                }

                if (receivedCharacteristic.equals(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_LIST3])) {
                    SendGetList();
                }
            }
        }
    }

}
