/*
 * Lets the user read and change a BLE charger's voice guide settings (on/off, volume 0 to 10 and,
 * when the location isn't 1, the prompt language) and play a short test sound. onResume registers
 * a receiver and enables notifications on the system-setup characteristic. The descriptor-write
 * broadcast then triggers a read, and the read result is flattened into a '#'-separated string
 * kept in Config, which updateDisplay parses back into the widgets. Save and Test write JSON to
 * characteristics, and the charger's notification reply becomes a uiHandler message that closes
 * the screen or shows an error dialog.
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
import com.lge.lgevcharger.data.ResponseData;
import com.lge.lgevcharger.data.SystemData;
import com.lge.lgevcharger.data.SystemSetupData;
import com.lge.lgevcharger.dialog.ConfirmDialog;
import com.lge.lgevcharger.dialog.SelectDialog;
import com.lge.lgevcharger.utils.CharacteristicID;
import com.lge.lgevcharger.utils.ChargerErrorCode;
import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.Constants;
import com.lge.lgevcharger.utils.JsonParser;
import com.lge.lgevcharger.utils.KeyString;
import com.lge.lgevcharger.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargerVoiceActivity extends AppCompatActivity {
    private static final String TAG = ChargerVoiceActivity.class.getSimpleName();

    /**
     * Same object as mContext, typed as Activity for the Util.setLocale calls made from listeners
     * and handlers.
     */
    private Activity mActivity;

    private Context mContext;              // activity context

    private BleBroadcastReceiver mBroadcastReceiver;

    private ConfirmDialog mCfDialog;

    private SelectDialog mSelDialog;

    private ChargerBLE mChargerBLE;

    private ImageView mHomeBtn;

    private ConstraintLayout mLangArea;

    private ConstraintLayout mSelLangArea;

    private RecyclerView mLangLists;

    private ImageView mDropBtn;

    private TextView mSelLang;

    private ConstraintLayout mVolumeArea;

    private ConstraintLayout mCancelBtn;

    private ConstraintLayout mSaveBtn;

    private ImageView mVolumeDown;

    private ImageView mVolumeUp;

    private TextView mVolume;

    private ConstraintLayout mTestBtn;

    /**
     * Parallel index for index to mViewLanguages, so mSel_index picks the same entry in both. An
     * entry with a comma is sent as a two-element JSON array by SendData.
     */
    private final String[] mLanguages = {"english", "spanish", "french", "english,spanish", "english,french", "spanish,french"};

    private final String[] mViewLanguages = {"English", "Español", "Français", "English,Español", "English,Français", "Español,Français"};                    // supporting languages list

    /**
     * Built only when mLocation isn't 1; otherwise it stays null.
     */
    private ChargerPowerAdapter mLangListAdapter = null;

    /**
     * app local 설정
     */
    private int mLocation = 1;

    /**
     *  연결 상태
     */
    private boolean mIsConnectedCharger = false;

    private ImageView mOnOffBtn;

    private RelativeLayout mOnOffLayout;

    /**
     * 음성 안내 on/off 모드 값
     */
    private int voiceMode = 0;

    /**
     * 볼륨
     */
    private int nowVoluem = 3;

    /**
     * Index of the chosen language, set by the list listener and by updateDisplay and read by
     * SendData. At location 1 it stays 0 and is not used.
     */
    private int mSel_index = 0;

    /**
     * Bound to the looper of the thread that constructs the activity; only the test-sound timeout
     * is posted to it.
     */
    private final Handler mHandler = new Handler();

    /**
     * True from a test write until the charger's notification arrives or one second passes; test
     * taps are ignored while it is true.
     */
    private boolean mIsTesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.setLocale(getApplication(), this);

        // Read before initLayout, which uses it to decide whether the language section is shown.
        mLocation = Config.getInt(KeyString.KEY_APP_SETTINGS_LOC, getApplication());

        setContentView(R.layout.activity_setting_voice);

        mActivity = this;

        // set context
        mContext = this;

        mChargerBLE = ((ChargerApplication) getApplication()).getTumakuBLEInstance(this);

        mBroadcastReceiver = new BleBroadcastReceiver();

        // The connection state is read once, here; any stored value other than 1 leaves the flag
        // false, and it is not refreshed in onResume.
        if (Config.getInt(KeyString.KEY_CONNECT_CHARGER_STATUS, mContext) == 1) {
            mIsConnectedCharger = true;
        }

        // initLayout uses mContext, mActivity and mLocation, so it runs after they are set.
        initLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter;

        // Registered here and unregistered in onPause, so broadcasts are handled only while the
        // screen is in the foreground.
        filter = new IntentFilter("com.lge.lgevcharger.READ_SUCCESS");
        filter.addAction("com.lge.lgevcharger.DEVICE_DISCONNECTED");
        filter.addAction("com.lge.lgevcharger.WRITE_SUCCESS");
        filter.addAction("com.lge.lgevcharger.NOTIICATION");
        filter.addAction("com.lge.lgevcharger.WRITE_DESCRIPTOR_SUCCESS");

        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        registerReceiver(mBroadcastReceiver, filter);

        // check Bluetooth service
        if (!Config.DEBUG) {
            // Outside debug builds, a disabled adapter or a lost link posts message 1 (disconnect
            // dialog leading to the menu) and skips enabling notifications. If enableBluetooth
            // returns false, isConnected is not called.
            if (!mChargerBLE.enableBluetooth() || !mChargerBLE.isConnected()) {
                Message msg = Message.obtain();
                msg.what = 1;
                uiHandler.sendMessage(msg);
                return;
            }
        }

        if (mIsConnectedCharger) {
            // The WRITE_DESCRIPTOR_SUCCESS broadcast handled by the receiver calls requestData, so
            // the stored settings are read only after this step and not in onCreate.
            mChargerBLE.enableNotification(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_SYSTEM_SETUP], true);        // notification enabled
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Must stay paired with registerReceiver in onResume; unregistering a receiver that isn't
        // registered throws IllegalArgumentException.
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Dismisses only mCfDialog; mSelDialog and the Bluetooth-off dialog are left as they are.
        if (mCfDialog != null) mCfDialog.dismiss();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Util.setLocale(getApplication(), this);
    }

    /**
     * init layout
     */
    private void initLayout() {
        mHomeBtn = findViewById(R.id.home_btn);
        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same navigation as goToHome: the two flags clear the current task so the menu
                // becomes its root.
                Intent menuIntent = new Intent(mContext, ChargerMenuActivity.class);
                menuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(menuIntent);
            }
        });

        mLangArea = findViewById(R.id.langList);
        mSelLangArea = findViewById(R.id.langSelArea);
        mDropBtn = findViewById(R.id.dropBtn);
        mSelLang = findViewById(R.id.langtext);
        mLangLists = findViewById(R.id.lang_list);

        // Location 1 hides the whole language area. Any other value shows it and, in
        // updateDisplay, SendData and the READ_SUCCESS handler, selects the three-part format that
        // includes the language.
        if (mLocation != 1) {
            mLangArea.setVisibility(View.VISIBLE);

            mSelLangArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the dropdown and swaps the arrow icon to match its new state.
                    if (mLangLists.getVisibility() == View.VISIBLE) {
                        mLangLists.setVisibility(View.GONE);
                        mDropBtn.setImageResource(R.drawable.button_down);
                    } else {
                        mLangLists.setVisibility(View.VISIBLE);
                        mDropBtn.setImageResource(R.drawable.button_up);
                    }
                }
            });

            mLangLists = findViewById(R.id.lang_list);
            // adapter setting
            mLangListAdapter = new ChargerPowerAdapter(mContext);
            initLangList(mLangListAdapter);
            mLangLists.setAdapter(mLangListAdapter);

            // Starts on the first language until a read fills in the stored value through
            // updateDisplay.
            mSelLang.setText(mViewLanguages[0]);
            mSel_index = 0;

        } else {
            mLangArea.setVisibility(View.GONE);
            mLangLists.setVisibility(View.GONE);
        }

        mOnOffLayout = findViewById(R.id.vguide_set_layout);
        mOnOffBtn = findViewById(R.id.vguide_set);
        mOnOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only flips the local mode and its views; nothing is sent until Save.
                if (voiceMode == 0) {
                    voiceMode = 1;
                } else {
                    voiceMode = 0;
                }

                if (voiceMode == 1) {
                    mOnOffBtn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.switch_on));
                    mOnOffLayout.setContentDescription(getString(R.string.desc_voice_switch_on));
                    // mVolumeArea is assigned further down in initLayout, but the listener runs
                    // only after initLayout returns, so the field is set by then. The same holds
                    // for mVolume in the volume listeners.
                    mVolumeArea.setVisibility(View.VISIBLE);
                } else {
                    mOnOffBtn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.switch_off));
                    mOnOffLayout.setContentDescription(getString(R.string.desc_voice_switch_off));
                    mVolumeArea.setVisibility(View.GONE);
                }
            }
        });

        mVolumeArea = findViewById(R.id.set_volume);
        mVolumeDown = findViewById(R.id.minus);
        mVolumeDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nowVoluem--;

                // Lower bound: pressing minus at 0 leaves 0. Only the local value changes;
                // SendTest and SendData send it.
                if (nowVoluem < 0) nowVoluem = 0;

                mVolume.setText(String.valueOf(nowVoluem));
                mVolume.setContentDescription(nowVoluem + "," + getString(R.string.desc_voice_value));
            }
        });

        mVolumeUp = findViewById(R.id.plus);
        mVolumeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nowVoluem++;
                // Upper bound: pressing plus at 10 leaves 10, so taps keep the volume in 0..10.
                if (nowVoluem > 10) nowVoluem = 10;

                mVolume.setText(String.valueOf(nowVoluem));
                mVolume.setContentDescription(nowVoluem + "," + getString(R.string.desc_voice_value));
            }
        });

        mVolume = findViewById(R.id.volume_value);
        // Accessibility text for the default volume of 3, shown before any stored value is loaded.
        mVolume.setContentDescription(nowVoluem + "," + getString(R.string.desc_voice_value));

        mTestBtn = findViewById(R.id.testArea);
        mTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while a test is pending, so at most one test write is
                // outstanding.
                if (!mIsTesting)
                    SendTest();
            }
        });

        mCancelBtn = findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.setLocale(getApplication(), mActivity);

                // The first callback only closes the dialog; the second closes it and finishes the
                // activity without sending anything, so local changes are dropped.
                mSelDialog = new SelectDialog(mContext, getString(R.string.btn_cancel),
                        getString(R.string.pop_cancel_not_save), dialog -> dialog.dismiss(),
                        dialog -> {
                            dialog.dismiss();
                            finish();
                        });
                mSelDialog.show();
            }
        });
        mCancelBtn.setContentDescription(getString(R.string.btn_cancel) + ", 버튼");

        mSaveBtn = findViewById(R.id.btn_ok);
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In a debug build with no charger connected, Save just closes the screen.
                // Otherwise SendData runs, and the activity closes only when the charger's reply
                // carries no error (message 2).
                if (!mIsConnectedCharger && Config.DEBUG)
                    finish();
                else
                    SendData();
            }
        });
        mSaveBtn.setContentDescription(getString(R.string.btn_save) + ", 버튼");
    }

    private void initLangList(ChargerPowerAdapter adapter) {
        // Labels are added in array order, so a selected position is also the index into
        // mLanguages.
        ArrayList<String> AdapterValue = new ArrayList<>();

        for (int counter = 0; counter < mViewLanguages.length; counter++)
            AdapterValue.add(mViewLanguages[counter]);

        adapter.setItem(AdapterValue);          // set language value to adapter

        adapter.setOnSelectListener(new ChargerPowerAdapter.OnSelectListener() {
            @Override
            public void onSelected(int position) {
                // Collapses the list and records the position for SendData.
                mDropBtn.setImageResource(R.drawable.button_down);
                mSelLang.setText(mViewLanguages[position]);
                mLangLists.setVisibility(View.GONE);

                mSel_index = position;
            }
        });
    }

    /**
     * 저장된 System 정보 요청
     */
    private void requestData() {
        if (mIsConnectedCharger) {
            // The reply comes back as a READ_SUCCESS broadcast; the receiver stores it in Config
            // and calls updateDisplay.
            mChargerBLE.read(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_SYSTEM_SETUP]);
        }
    }

    /**
     * 저장된 System 정보로 화면 변경
     */
    private void updateDisplay() {
        // Written by the READ_SUCCESS handler as "language#sound#volume" when the location isn't
        // 1, otherwise as "sound#volume".
        String getData = Config.getString(KeyString.KEY_SYSTEM_SETUP, mContext);
        String[] splitData;
        String voiceonoff;

        // A null value means nothing is stored yet, and the widgets keep their defaults.
        if (getData == null) {
            if (Config.DEBUG) Log.i(TAG, "updateDisplay err : null");

            return;
        }

        if (mLocation != 1) {
            // split function return value = language#sound#volume
            splitData = getData.split("#");
            // Example: "english,spanish#on#5" splits into three parts and passes. A failed parse
            // stores "", which splits into one element and is rejected here.
            if (splitData.length != 3) {
                if (Config.DEBUG) Log.i(TAG, "updateDisplay err : getData - " + getData);
                return;
            }

            // Example: "english,spanish" matches mLanguages[3], so index 3 and the label
            // "English,Español" are shown. If nothing matches, such as an empty language part,
            // mSel_index keeps its previous value.
            for (int count = 0; count < 6; count++) {
                if (splitData[0].equals(mLanguages[count])) {
                    mSel_index = count;
                    break;
                }
            }
            voiceonoff = splitData[1];
            // parseInt throws NumberFormatException on a non-numeric part, and the value read is
            // shown without clamping to 0..10.
            nowVoluem = Integer.parseInt(splitData[2]);

            mSelLang.setText(mViewLanguages[mSel_index]);
        } else {
            // split function return value = sound#volume
            splitData = getData.split("#");
            if (splitData.length != 2) {
                if (Config.DEBUG) Log.i(TAG, "updateDisplay err : getData - " + getData);
                return;
            }

            voiceonoff = splitData[0];
            nowVoluem = Integer.parseInt(splitData[1]);
        }

        // Any value other than exactly "on" is shown as off.
        if (voiceonoff.equals("on")) {
            mOnOffBtn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.switch_on));
            mOnOffLayout.setContentDescription(getString(R.string.desc_voice_switch_on));
            mVolumeArea.setVisibility(View.VISIBLE);

            voiceMode = 1;
        } else {
            mOnOffBtn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.switch_off));
            mOnOffLayout.setContentDescription(getString(R.string.desc_voice_switch_off));
            mVolumeArea.setVisibility(View.GONE);

            voiceMode = 0;
        }

        mVolume.setText(String.valueOf(nowVoluem));
        mVolume.setContentDescription(nowVoluem + "," + getString(R.string.desc_voice_value));
    }

    /**
     * 사운드 테스트 명령 전송
     */
    private void SendTest() {
        JSONObject mObject = null;
        String jsonStr;

        try {
            mObject = new JSONObject();

            // Always asks for sound on with the current, unsaved volume, whatever the on/off
            // switch shows.
            mObject.put("sound", "on");
            mObject.put("volume", nowVoluem);

            jsonStr = mObject.toString();

            if (mIsConnectedCharger) {
                mChargerBLE.write(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_VOLUME_TEST], jsonStr);
            }

            // The timer and flag are set even with no connection, so the test button is blocked
            // for one second either way. The flag is cleared by stopRunnable or, earlier, by the
            // NOTIICATION handler.
            startTimer();
            mIsTesting = true;

            Log.d(TAG, "sound test : " + jsonStr);
        } catch (JSONException e) {
            Log.e(TAG, "failed to create JSONObject : " + e);
        }
    }

    /**
     * system 설정 값 전송
     */
    private void SendData() {
        JSONObject mObject = null;
        String jsonStr;

        try {
            mObject = new JSONObject();

            JSONArray langType = new JSONArray();

            if (mLocation != 1) {
                // Example: index 3 "english,spanish" becomes ["english","spanish"], and index 0
                // becomes ["english"]. At location 1 the language key is left out entirely.
                String[] tempArr = mLanguages[mSel_index].split(",");

                for (int counter = 0; counter < tempArr.length; counter++) {
                    langType.put(tempArr[counter]);
                }

                mObject.put("language", langType);
            }

            // Example: switch on, volume 5 and index 4 give language ["english","french"], sound
            // "on" and volume 5.
            mObject.put("sound", (voiceMode == 1) ? "on" : "off");
            mObject.put("volume", nowVoluem);

            jsonStr = mObject.toString();

            Log.d(TAG, "system settings : " + jsonStr);

            if (mIsConnectedCharger) {
                // No navigation happens here; the NOTIICATION reply decides whether the screen
                // closes or shows an error.
                mChargerBLE.write(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_SYSTEM_SETUP], jsonStr);
            }
        } catch (JSONException e) {
            Log.e(TAG, "failed to create JSONObject : " + e);
        }
    }

    // timer start
    private void startTimer() {
        // stopRunnable is the only thing posted to mHandler, so clearing all its callbacks in
        // stopTimer cancels just this timeout.
        mHandler.postDelayed(stopRunnable, 1000);
    }

    // timer stop
    private void stopTimer() {
        // Passing null to removeCallbacksAndMessages removes every pending callback and message on
        // mHandler.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }

    private void goToHome() {
        // FLAG_ACTIVITY_CLEAR_TASK together with NEW_TASK clears the existing task, so this
        // activity is removed and the menu becomes the task's root.
        Intent menuIntent = new Intent(mContext, ChargerMenuActivity.class);
        menuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(menuIntent);
    }


    /**
     * Registered without a handler, so onReceive runs on the main thread and can update views
     * directly.
     */
    private class BleBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lge.lgevcharger.DEVICE_DISCONNECTED")) {
                if (Config.DEBUG) Log.i(TAG, "DEVICE_DISCONNECTED message received");

                Message msg = Message.obtain();
                msg.what = 1;
                // Message 1 shows the disconnect dialog, whose button leads back to the menu.
                uiHandler.sendMessage(msg);

            } else if (intent.getAction().equals("com.lge.lgevcharger.READ_SUCCESS")) {
                if (Config.DEBUG) Log.i(TAG, "READ_SUCCESS message received");

                final String readValue = intent.getStringExtra("value");
                String systemInfo = "";
                if (Config.DEBUG) Log.i(TAG, "receive :" + readValue);

                JsonParser jsonParser = JsonParser.getInstance(mContext);

                // Turns the JSON reply into the '#'-separated string that updateDisplay expects.
                // Example: languages ["english","french"], sound "on" and volume 7 give
                // "english,french#on#7".
                if (mLocation != 1) {
                    try {
                        SystemSetupData data = (SystemSetupData) jsonParser.JsonToObject(readValue, CharacteristicID.CH_ID_SYSTEM_SETUP);

                        ArrayList<String> language = data.getLanguage();
                        String languageStr = "";
                        if (language != null) {
                            for (int i = 0; i < language.size(); i++) {
                                // Joins entries with commas and no leading comma.
                                if (languageStr.equals("")) {
                                    languageStr = language.get(i);
                                } else {
                                    languageStr += "," + language.get(i);
                                }
                            }
                            systemInfo += languageStr + "#" + data.getSound() + "#" + data.getVolume();
                        } else {
                            // With no language list the string starts with '#', such as "#on#5";
                            // updateDisplay then finds no matching language and keeps mSel_index.
                            systemInfo += languageStr + "#" + data.getSound() + "#" + data.getVolume();
                        }

                        if (Config.DEBUG) Log.i(TAG, "systemInfo :" + systemInfo);
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        SystemData data = (SystemData) jsonParser.JsonToObject(readValue, CharacteristicID.CH_ID_SYSTEM_SETUP);
                        systemInfo += data.getSound() + "#" + data.getVolume();
                        if (Config.DEBUG) Log.i(TAG, "systemInfo :" + systemInfo);
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }
                }
                // Stored even when parsing failed and systemInfo is still "". That replaces the
                // previous value, and updateDisplay then rejects it and leaves the widgets
                // unchanged.
                Config.setString(KeyString.KEY_SYSTEM_SETUP, systemInfo, mContext);
                updateDisplay();
            } else if(intent.getAction().equals("com.lge.lgevcharger.WRITE_SUCCESS")) {
                if (Config.DEBUG) Log.i(TAG, "WRITE_SUCCESS message received");
            } else if (intent.getAction().equals("com.lge.lgevcharger.NOTIICATION")) {
                if (Config.DEBUG)
                    Log.i(TAG, "------- NOTIFICATION message received");

                // Any notification ends a pending test: it removes stopRunnable and clears the
                // flag.
                stopTimer();
                mIsTesting = false;
                final String readValue = intent.getStringExtra("value");

                JsonParser jsonParser = JsonParser.getInstance(mContext);
                try {
                    ResponseData data = (ResponseData) jsonParser.JsonToObject(readValue, Constants.CHARGER_RESPONSE);

                    if (Config.DEBUG)
                        Log.i(TAG, "Response : " + data.getSetup() + ", " + data.getError_code());

                    Message msg = Message.obtain();
                    // A reply carrying the no-error code posts message 2, which finishes the
                    // activity.
                    if (data.getError_code().equals(ChargerErrorCode.CODE_NONE_ERROR)) {        // success
                        msg.what = 2;
                    } else {            // error
                        msg.what = 3;
                        // parseInt throws NumberFormatException if the code isn't numeric, and the
                        // JsonProcessingException catch does not cover it.
                        msg.arg1 = Integer.parseInt(data.getError_code());
                    }

                    uiHandler.sendMessage(msg);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }

            } else if (intent.getAction().equals("com.lge.lgevcharger.WRITE_DESCRIPTOR_SUCCESS")) {
                if (Config.DEBUG) Log.i(TAG, "------- WRITE_DESCRIPTOR_SUCCESS message received");

                requestData();      // 디스크립터 쓰기가 성공한 후 저장된 system 정보 요청
            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Bluetooth 상태 변경 확인
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                // Only the OFF state is acted on. The dialog's callback resets the shared BLE
                // instance before going to the menu.
                if (state == BluetoothAdapter.STATE_OFF) {
                    if (mCfDialog != null) mCfDialog.dismiss();
                    if (mSelDialog != null) mSelDialog.dismiss();

                    // Reapplies the locale so the dialog strings below use the app's language.
                    Util.setLocale(getApplication(), mActivity);

                    ConfirmDialog confirmDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(R.string.pop_try_bt_again), getString(R.string.btn_ok),
                            dialog -> {
                                ChargerBLE.resetUpdaterBLE();
                                goToHome();
                            });
                    confirmDialog.show();
                }
            }
        }
    }

    /**
     * Turns message codes into UI on the main looper: 0 shows a connection-failure dialog and
     * finishes, 1 shows a disconnect dialog and goes to the menu, 2 finishes, and 3 shows the
     * charger error whose code is in arg1.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Util.setLocale(getApplication(), mActivity);

            // Closes any dialog already showing, so at most one mCfDialog is visible and the new
            // one replaces it in the field.
            if (mCfDialog != null) {
                mCfDialog.dismiss();
            }

            if (msg.what == 0) {
                mCfDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(R.string.pop_connect_fail), getString(R.string.btn_ok), dialog -> {
                    dialog.dismiss();
                    finish();
                });
                mCfDialog.show();
            } else if (msg.what == 1) {
                mCfDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(R.string.pop_error_disconnected), getString(R.string.btn_ok), dialog -> {
                    dialog.dismiss();
                    goToHome();
                });
                mCfDialog.show();
            } else if(msg.what == 2) {
                finish();
            } else if (msg.what == 3) {
                // getResIdErrCode returns the string resource for the charger's numeric code,
                // which getString turns into the dialog text.
                mCfDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(ChargerErrorCode.getResIdErrCode(msg.arg1, 2)), getString(R.string.btn_ok), dialog -> dialog.dismiss());
                mCfDialog.show();
            }
        }
    };

    /**
     * Timeout that unblocks the test button if no notification arrives within one second; it runs
     * on mHandler's looper.
     */
    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            mIsTesting = false;
        }
    };
}
