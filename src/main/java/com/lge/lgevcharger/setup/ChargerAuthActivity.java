/*
 * Runs the password exchange with the connected charger over the EVSE auth characteristic:
 * onResume turns on its notifications, confirm() checks the input and writes a JSON request, and
 * the reply comes back as a notification handled by onAnswer. mRequest records which request is
 * outstanding so the reply is parsed as the matching type, and a main-thread timer reports a
 * missing reply. A login reply of level 1 marks the charger usable, level 0 switches the screen
 * into forced change mode, and any other level is rejected. Leaving without success drops the
 * connection in the connect flow and keeps it in the menu flow.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lge.lgevcharger.ChargerApplication;
import com.lge.lgevcharger.ChargerMenuActivity;
import com.lge.lgevcharger.R;
import com.lge.lgevcharger.ble.ChargerBLE;
import com.lge.lgevcharger.data.AuthData;
import com.lge.lgevcharger.data.AuthNotiData;
import com.lge.lgevcharger.dialog.ConfirmDialog;
import com.lge.lgevcharger.utils.CharacteristicID;
import com.lge.lgevcharger.utils.ChargerErrorCode;
import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.Constants;
import com.lge.lgevcharger.utils.JsonParser;
import com.lge.lgevcharger.utils.KeyString;
import com.lge.lgevcharger.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Charger password: logs in to the charger after connecting (a factory password must be changed
 * first), or changes it from the setup menu ("path" = "menu", "changemode" = "on").
 */
public class ChargerAuthActivity extends AppCompatActivity {
    private static final String TAG = ChargerAuthActivity.class.getSimpleName();

    private Activity mActivity;
    private Context mContext;

    private ChargerBLE mChargerBLE;
    private BleBroadcastReceiver mBroadcastReceiver;

    private TextView mMenuPath;
    private TextView mNotice;
    private ConstraintLayout mPwArea;
    private ConstraintLayout mOldPwArea;
    private ConstraintLayout mNewPwArea;
    private ConstraintLayout mNewCkPwArea;
    private EditText mPwInput;
    private EditText mOldInput;
    private EditText mNewInput;
    private EditText mNewCKInput;

    /**
     * Opened from the setup menu: the connection is already authorized and is kept on cancel.
     */
    private boolean mFromMenu = false;
    /**
     * Shows the change-password fields instead of the login field; a level 0 login reply also
     * turns it on.
     */
    private boolean mChangeMode = false;
    // Type of the request waiting for its answer: "auth" or "change_pwd"
    private String mRequest = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setLocale(getApplication(), this);
        setContentView(R.layout.activity_setting_auth);

        mActivity = this;
        mContext = this;
        mChargerBLE = ((ChargerApplication) getApplication()).getTumakuBLEInstance(this);
        mBroadcastReceiver = new BleBroadcastReceiver();

        // Missing extras, or other values, leave both flags false, which means a plain login.
        mFromMenu = "menu".equals(getIntent().getStringExtra("path"));
        mChangeMode = "on".equals(getIntent().getStringExtra("changemode"));

        initLayout();
        updateDisplay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(ChargerBLE.ACTION_DEVICE_DISCONNECTED);
        filter.addAction(ChargerBLE.ACTION_NOTIFICATION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBroadcastReceiver, filter);

        // Without Bluetooth on and a discovered charger the screen can't work, so a popup that
        // closes it is shown and notifications are not requested.
        if (!mChargerBLE.enableBluetooth() || !mChargerBLE.isConnected()) {
            showPopup(R.string.pop_error_disconnected, true);
            return;
        }
        // Replies arrive only as notifications, so they must be on before any request is sent; the
        // enable is queued on every resume.
        mChargerBLE.enableNotification(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_EVSE_AUTH], true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mBroadcastReceiver);
        // Drops a pending reply timeout so it doesn't fire while the screen is hidden.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Util.setLocale(getApplication(), this);
    }

    @Override
    public void onBackPressed() {
        // Back goes through cancel, so in the connect flow the charger is disconnected.
        cancel();
    }

    private void initLayout() {
        ImageView homeBtn = findViewById(R.id.home_btn);
        homeBtn.setOnClickListener(v -> {
            // cancel finishes this screen before the menu opens on a cleared task.
            cancel();
            Intent intent = new Intent(mContext, ChargerMenuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });

        mMenuPath = findViewById(R.id.tvPath);
        mNotice = findViewById(R.id.txt_noti);
        mPwArea = findViewById(R.id.pwInputArea);
        mOldPwArea = findViewById(R.id.oldPwArea);
        mNewPwArea = findViewById(R.id.newPwArea);
        mNewCkPwArea = findViewById(R.id.newCkPwArea);
        mPwInput = findViewById(R.id.pwInput);
        mOldInput = findViewById(R.id.oldPw);
        mNewInput = findViewById(R.id.newPw);
        mNewCKInput = findViewById(R.id.newCkPw);

        ConstraintLayout confirmBtn = findViewById(R.id.btn_auth);
        confirmBtn.setOnClickListener(v -> confirm());
        confirmBtn.setContentDescription(getString(R.string.btn_continue) + "," + getString(R.string.desc_button));
    }

    /*
    Login shows one field; change mode shows old, new and confirm, and no old one when the factory
    password that was just entered is the old one.
     */
    private void updateDisplay() {
        // Forced change: the factory password was just entered in the login field and serves as
        // the old password, so the old field stays hidden.
        boolean forced = mChangeMode && !mFromMenu;
        mPwArea.setVisibility(mChangeMode ? View.GONE : View.VISIBLE);
        mOldPwArea.setVisibility(mChangeMode && !forced ? View.VISIBLE : View.GONE);
        mNewPwArea.setVisibility(mChangeMode ? View.VISIBLE : View.GONE);
        mNewCkPwArea.setVisibility(mChangeMode ? View.VISIBLE : View.GONE);
        mNotice.setVisibility(forced ? View.VISIBLE : View.GONE);
        if (mFromMenu) {
            mMenuPath.setText(R.string.navi_home_settings_chargerpwd);
        } else if (forced) {
            mMenuPath.setText(R.string.navi_home_connect_search_connecting_pwdchange);
        } else {
            mMenuPath.setText(R.string.navi_home_connect_search_connecting_pwd);
        }
    }

    private void confirm() {
        String pwd = mPwInput.getText().toString();
        // In the connect flow the old password is whatever is still in the login field. Example: a
        // login with the factory password gets level 0, the field keeps its text, and change_pwd
        // sends that text as pwd.
        String oldPwd = mFromMenu ? mOldInput.getText().toString() : pwd;
        String newPwd = mNewInput.getText().toString();

        // Checks run in order and stop at the first failure, each with its own popup.
        if (!mChangeMode && pwd.isEmpty()) {
            showPopup(R.string.pop_charger_pwd_empty, false);
        } else if (!mChangeMode) {
            send("auth", pwd, null);
        } else if (oldPwd.isEmpty()) {
            showPopup(R.string.pop_enter_charger_pwd, false);
        } else if (newPwd.isEmpty()) {
            showPopup(R.string.pop_enter_new_charger_pwd, false);
        } else if (mNewCKInput.getText().toString().isEmpty()) {
            showPopup(R.string.pop_enter_new_charger_pwd_confirm, false);
        } else if (!newPwd.equals(mNewCKInput.getText().toString())) {
            // Confirmation must match the new password exactly; nothing is trimmed.
            showPopup(R.string.pop_pwd_not_match, false);
        } else {
            send("change_pwd", oldPwd, newPwd);
        }
    }

    private void send(String type, String pwd, String newPwd) {
        try {
            JSONObject object = new JSONObject();
            // Request body, e.g. {"type":"change_pwd","pwd":"old","new_pwd":"new"}; new_pwd is
            // added only for a change.
            object.put("type", type);
            object.put("pwd", pwd);
            if (newPwd != null) {
                object.put("new_pwd", newPwd);
            }
            // Recorded before the write so the notification that answers it is parsed as the
            // matching type.
            mRequest = type;
            mChargerBLE.write(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_EVSE_AUTH], object.toString());
            // Message 0 fires after the default reply interval unless onAnswer removes it first.
            uiHandler.sendEmptyMessageDelayed(0, 1000L * Constants.TIMER_INTERVAL_DEFAULTRESP);
        } catch (JSONException e) {
            Log.e(TAG, "failed to create JSONObject : " + e);
        }
    }

    /*
    The charger accepted the password: the connection is now usable.
     */
    private void authorized() {
        // Status 1 is the counterpart of the 0 written by ChargerBLE.close.
        Config.setInt(KeyString.KEY_CONNECT_CHARGER_STATUS, 1, mContext);
        finish();
    }

    private void cancel() {
        // A charger whose password was not accepted is not kept connected
        if (!mFromMenu) {
            ChargerBLE.resetUpdaterBLE();
        }
        finish();
    }

    private void onAnswer(String value) throws JsonProcessingException {
        JsonParser parser = JsonParser.getInstance(mContext);
        // The request type is taken and cleared first, so a second notification for the same
        // request matches neither branch and is ignored.
        String request = mRequest;
        mRequest = "";
        // A reply arrived, so its timeout is cancelled.
        uiHandler.removeMessages(0);

        if (request.equals("auth")) {
            // Login replies are parsed with the CHARGER_AUTH key, change replies with the auth
            // characteristic index.
            AuthData auth = (AuthData) parser.JsonToObject(value, Constants.CHARGER_AUTH);
            if ("1".equals(auth.getAuth_level())) {
                authorized();
            } else if ("0".equals(auth.getAuth_level())) {
                // Factory password: a new one must be set before the charger can be used
                mChangeMode = true;
                updateDisplay();
            } else {
                showPopup(R.string.pop_pwd_incorrect, false);
            }
        } else if (request.equals("change_pwd")) {
            AuthNotiData noti = (AuthNotiData) parser.JsonToObject(value, CharacteristicID.CH_ID_EVSE_AUTH);
            if ("complete".equals(noti.getSetup())) {
                // From the menu the charger was already authorized, so only this screen closes.
                if (mFromMenu) {
                    finish();
                } else {
                    authorized();
                }
            } else if (ChargerErrorCode.CODE_PW_ERROR.equals(noti.getError_code())) {
                showPopup(R.string.pop_pwd_incorrect, false);
            } else {
                // Other codes go through Integer.parseInt, so the charger must send them as
                // numeric text to be mapped to a message.
                showPopup(ChargerErrorCode.getResIdErrCode(Integer.parseInt(noti.getError_code()), 2), false);
            }
        }
    }

    private void showPopup(int message, boolean close) {
        // Applies the app locale before the dialog's strings are loaded.
        Util.setLocale(getApplication(), mActivity);
        new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(message), getString(R.string.btn_ok), dialog -> {
            dialog.dismiss();
            // With close set, dismissing also leaves through cancel, which drops a connect-flow
            // connection.
            if (close) cancel();
        }).show();
    }

    /*
    what 0: the charger did not answer in time.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that comes after the timeout finds no request type and is ignored.
            mRequest = "";
            showPopup(R.string.pop_connect_fail, false);
        }
    };

    private class BleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Config.DEBUG) Log.i(TAG, action + " message received");

            if (action.equals(ChargerBLE.ACTION_DEVICE_DISCONNECTED)) {
                // No reply can come after a disconnect, so its timeout is removed.
                uiHandler.removeMessages(0);
                showPopup(R.string.pop_error_disconnected, true);
            } else if (action.equals(ChargerBLE.ACTION_NOTIFICATION)
                    && intent.getStringExtra("characteristic").equalsIgnoreCase(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_EVSE_AUTH])) {
                // Only notifications of the auth characteristic are replies; the comparison
                // ignores case because the broadcast UUID comes from UUID.toString, which is lower
                // case.
                try {
                    onAnswer(intent.getStringExtra("value"));
                } catch (JsonProcessingException e) {
                    // A malformed reply is only logged; mRequest is already cleared and the
                    // timeout removed, so the screen simply waits for the user.
                    e.printStackTrace();
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                // Bluetooth switched off: the popup closes the screen after OK.
                showPopup(R.string.pop_try_bt_again, true);
            }
        }
    }
}
