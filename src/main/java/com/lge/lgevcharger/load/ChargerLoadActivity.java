/*
 * Shows the load-management menu, whose buttons lead to the setup screen, the info screen or back
 * to the main menu. While the screen is in the foreground it listens for three app-local BLE
 * broadcasts. If the charger is not reachable, it shows a disconnect dialog and closes. When a
 * charger is recorded as connected, the steps run in a fixed order: onResume enables notifications
 * on the load-management-mode characteristic, WRITE_DESCRIPTOR_SUCCESS triggers requestData, and
 * READ_SUCCESS parses the JSON reply and stores the mode in Config. The info button checks that
 * stored mode before it opens its screen.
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
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lge.lgevcharger.ChargerApplication;
import com.lge.lgevcharger.ChargerMenuActivity;
import com.lge.lgevcharger.R;
import com.lge.lgevcharger.ble.ChargerBLE;
import com.lge.lgevcharger.data.LoadModeData;
import com.lge.lgevcharger.dialog.ConfirmDialog;
import com.lge.lgevcharger.utils.CharacteristicID;
import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.JsonParser;
import com.lge.lgevcharger.utils.KeyString;
import com.lge.lgevcharger.utils.Util;
import com.lge.lgevcharger.utils.ValidateUtil;

public class ChargerLoadActivity extends AppCompatActivity {

    private static final String TAG = ChargerLoadActivity.class.getSimpleName();
    private Context mContext;
    private BleBroadcastReceiver mBroadcastReceiver;
    private ChargerBLE mChargerBLE;
    /**
     * Nonzero means a charger was recorded as connected; it gates both enableNotification and the
     * read. It is loaded only in onCreate, so a change to the stored status is not seen until the
     * activity is recreated.
     */
    private int mIsConnectedCharger = 0;

    private ConstraintLayout mSetMenu;
    private ConstraintLayout mInfoMenu;
    private ImageView mHomeBtn;

    private TextView menuText1;
    private TextView menuText2;

    private ConstraintLayout mLabelnotfication;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setLocale(getApplication(), this);
        setContentView(R.layout.activity_load_menu);
        mActivity = ChargerLoadActivity.this;
        mContext = this;

        if(Config.LOG_SAVE) {
            ValidateUtil.dataSaveLog("ChargerLoadActivity onCreate");
        }

        mBroadcastReceiver = new BleBroadcastReceiver();
        mChargerBLE = ((ChargerApplication) getApplication()).getTumakuBLEInstance(this);
        mIsConnectedCharger = Config.getInt(KeyString.KEY_CONNECT_CHARGER_STATUS, mContext);
        initLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(Config.LOG_SAVE) {
            ValidateUtil.dataSaveLog("ChargerLoadActivity onResume");
        }
        // Registered here and unregistered in onPause, so broadcasts arrive only while the screen
        // is in the foreground. Registration happens before the early return below, so every
        // onPause has a matching registration. RECEIVER_NOT_EXPORTED limits delivery to broadcasts
        // sent by this app.
        IntentFilter intentFilter = new IntentFilter("com.lge.lgevcharger.READ_SUCCESS");
        intentFilter.addAction("com.lge.lgevcharger.DEVICE_DISCONNECTED");
        intentFilter.addAction("com.lge.lgevcharger.WRITE_DESCRIPTOR_SUCCESS");
        ContextCompat.registerReceiver(this, mBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Skipped entirely in debug builds. Because of short-circuiting, isConnected is only
        // checked when enableBluetooth returns true. Either failure posts a message to uiHandler,
        // which shows the dialog and ends the activity.
        if (!Config.DEBUG && (!mChargerBLE.enableBluetooth() || !mChargerBLE.isConnected())) {
            Message msg = Message.obtain();
            msg.what = 0;
            uiHandler.sendMessage(msg);
            return;
        }

        // Only the first step of the read chain; the actual read waits for
        // WRITE_DESCRIPTOR_SUCCESS in the receiver.
        if (mIsConnectedCharger != 0) {
            mChargerBLE.enableNotification(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_MODE], true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(Config.LOG_SAVE) {
            ValidateUtil.dataSaveLog("ChargerLoadActivity onPause");
        }
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Bound to the main looper so the dialog is built on the UI thread even when the message is
     * posted from elsewhere. msg.what is ignored, so any message shows the disconnect dialog. The
     * locale is reapplied first so getString returns text in the app's chosen language, and
     * pressing OK dismisses the dialog and finishes this screen.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Util.setLocale(getApplication(), mActivity);
            new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(R.string.pop_error_disconnected), getString(R.string.btn_ok), dialog -> {
                dialog.dismiss();
                finish();
            }).show();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can reset the resources' locale, so the app setting is applied
        // again.
        Util.setLocale(getApplication(), mActivity);
    }

    private void initLayout() {
        mLabelnotfication = findViewById(R.id.label_notfication);

        String sModelName;
        sModelName = Config.getString(KeyString.KEY_MODEL_NAME, getApplication());

        menuText1= findViewById(R.id.menuText1);
        menuText2= findViewById(R.id.menuText2);

        // The notification label is made visible only for these two model names; for any other
        // model the layout's own visibility stays.
        if (sModelName.equals("EVW011SK-SH") || sModelName.equals("EVW011SK-SD")) {
            mLabelnotfication.setVisibility(View.VISIBLE);
        }

        // A location setting of 2 shrinks both menu labels to 14sp; any other value keeps the size
        // from the layout.
        if (Config.getInt(KeyString.KEY_APP_SETTINGS_LOC, getApplication()) == 2) {
            menuText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            menuText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        mHomeBtn = findViewById(R.id.home_btn);
        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ChargerMenuActivity.class);
                // CLEAR_TASK with NEW_TASK empties the current task, so the main menu becomes its
                // root and Back does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        mSetMenu = findViewById(R.id.menu_load_setup);
        mSetMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ChargerLoadSetupActivity.class);
                startActivity(intent);
            }
        });

        mInfoMenu = findViewById(R.id.menu_load_info);
        mInfoMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the mode that the receiver stored. "off" (outside debug) shows a notice
                // and stays on this screen; any other stored value opens the info screen.
                String lpmStatus = Config.getString(KeyString.KEY_CHARGER_LOADMODE, mContext);
                if(lpmStatus.equals("off") && !Config.DEBUG){
                    Util.setLocale(getApplication(), mActivity);
                    new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(R.string.pop_lm_off_noti), getString(R.string.btn_ok), dialog -> {
                        dialog.dismiss();
                    }).show();
                    return;
                }
                Intent intent = new Intent(mContext, ChargerLoadInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The read is sent only for a connected charger, while the log line is written either way. The
     * result comes back as a READ_SUCCESS broadcast.
     */
    private void requestData() {
        if (mIsConnectedCharger != 0) {
            mChargerBLE.read(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_LOADMANAGEMENT_MODE]);
        }
        if(Config.LOG_SAVE) {
            ValidateUtil.dataSaveLog("[requestData]");
        }
    }

    /**
     * Dispatches on the action string, and each handled branch returns so at most one branch runs
     * per broadcast.
     */
    private class BleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.lge.lgevcharger.DEVICE_DISCONNECTED")) {
                if (Config.DEBUG) Log.i(TAG, "DEVICE_DISCONNECTED message received");
                Message msg = Message.obtain();
                msg.what = 0;
                // Takes the same path as the failed connection check in onResume: dialog, then
                // finish.
                uiHandler.sendMessage(msg);
                return;
            }
            if(intent.getAction().equals("com.lge.lgevcharger.READ_SUCCESS")) {
                if (Config.DEBUG) Log.i(TAG, "READ_SUCCESS message received");

                if(Config.LOG_SAVE) {
                    ValidateUtil.dataSaveLog("READ_SUCCESS message received");
                }

                // 값 취득
                final String value = intent.getStringExtra("value");
                if(Config.DEBUG) Log.i(TAG, "receive :" + value);
                if(Config.LOG_SAVE) {
                    ValidateUtil.dataSaveLog("receive :" + value);
                }

                JsonParser jsonParser = JsonParser.getInstance(mContext);
                try {
                    // The characteristic id tells the parser which type to build, which is why the
                    // result can be cast to LoadModeData. A parse failure only prints the stack
                    // trace and leaves the stored mode unchanged.
                    LoadModeData loadmode = (LoadModeData) jsonParser.JsonToObject(value, CharacteristicID.CH_ID_LOADMANAGEMENT_MODE);
                    String strMode = loadmode.getMode();

                    if (Config.DEBUG) Log.i(TAG, "LoadMode :" + strMode);
                    if(Config.LOG_SAVE) {
                        ValidateUtil.dataSaveLog("LoadMode :" + strMode);
                    }
                    // Persisted rather than kept in a field, so the info-menu click reads the
                    // latest value received.
                    Config.setString(KeyString.KEY_CHARGER_LOADMODE, strMode, mContext);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
                return;
            }
            if(intent.getAction().equals("com.lge.lgevcharger.WRITE_DESCRIPTOR_SUCCESS")) {
                if (Config.DEBUG) Log.i(TAG, "------- WRITE_DESCRIPTOR_SUCCESS message received");

                if(Config.LOG_SAVE) {
                    ValidateUtil.dataSaveLog("WRITE_DESCRIPTOR_SUCCESS message received");
                }

                // The descriptor write confirms that notification setup finished, and only then is
                // the first read of the mode sent.
                requestData();
                return;
            }

        }
    }
}
