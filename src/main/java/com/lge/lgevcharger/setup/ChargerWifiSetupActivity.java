/*
 * Asks for the password of the Wi-Fi network the phone is on and passes it, with that network's
 * details, to ChargerConnectingActivity. onCreate inflates the layout and wires the controls in
 * initLayout. It then calls getWifiStats, which reads the SSID, BSSID, IPv4 address and a security
 * code into fields and writes the name into mWifiName, so initLayout has to run first. The
 * continue button sends those fields together with the password as typed at the moment of the
 * click. While resumed, a receiver and, outside debug builds, a link check in onResume show a
 * dialog on BLE loss or Bluetooth off that returns to the menu in a cleared task.
 */
package com.lge.lgevcharger.setup;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lge.lgevcharger.ChargerApplication;
import com.lge.lgevcharger.ChargerMenuActivity;
import com.lge.lgevcharger.R;
import com.lge.lgevcharger.ble.ChargerBLE;
import com.lge.lgevcharger.dialog.ConfirmDialog;
import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.Util;

import java.util.List;

public class ChargerWifiSetupActivity extends AppCompatActivity {
    private final static String TAG = ChargerWifiSetupActivity.class.getSimpleName();
    /**
     * Shared BLE helper from the application; onResume checks it only when Config.DEBUG is false.
     */
    private ChargerBLE mChargerBLE;
    private BleBroadcastReceiver mBroadcastReceiver;
    /**
     * Set in onCreate and used by the handler, the receiver, the listeners, getWifiStats and
     * hideKeyboard.
     */
    private Context mContext;
    /**
     * Same object as mContext; passed to Util.setLocale before each dialog.
     */
    private Activity mActivity;

    /**
     * getWifiStats replaces these empty values in onCreate, and the continue button sends them as
     * extras.
     */
    private String mWiFiSSID = "";
    private String mWiFiBSSID = "";
    private String mWiFiAddr = "";
    /**
     * Security code sent as secType: 0 open, 1 WEP, 2 WPA, 3 WPA2. It stays 0 unless getWifiStats
     * finds a matching scan entry or a platform security type.
     */
    private int mSecType = 0;

    //layout
    private ImageView mHomeBtn;
    private TextView mWifiName;
    private EditText mWifiPwd;
    private RelativeLayout mShowBtn;
    private ImageView mIvShow;
    private RelativeLayout mDelBtn;
    private ConstraintLayout mCancelBtn;
    private ConstraintLayout mSaveBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setLocale(getApplication(), this);
        setContentView(R.layout.activity_setting_wifi_connect);


        mActivity = this;
        mContext = this;
        mChargerBLE = ((ChargerApplication) getApplication()).getTumakuBLEInstance(this);
        mBroadcastReceiver = new BleBroadcastReceiver();

        initLayout();
        getWifiStats();
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter theFilter = new IntentFilter("com.lge.lgevcharger.DEVICE_DISCONNECTED");
        theFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBroadcastReceiver, theFilter);

        // With Config.DEBUG on, the Bluetooth and connection check is skipped and no dialog is
        // posted from here. The receiver above is still registered.
        if (!Config.DEBUG) {
            if (mChargerBLE.enableBluetooth() == false || !mChargerBLE.isConnected()) {
                Message msg = Message.obtain();
                msg.what = 0;
                uiHandler.sendMessage(msg);
                return;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Util.setLocale(getApplication(), this);
    }

    private void initLayout() {
        mHomeBtn = findViewById(R.id.home_btn);
        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChargerMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        //와이파이명
        mWifiName = findViewById(R.id.txtWiFi);

        //와이파이 비밀번호
        mWifiPwd = findViewById(R.id.pwInput);
        mWifiPwd.setContentDescription(" ");
        mWifiPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The delete button is visible only while the field holds text. The callback uses
                // mDelBtn, which is looked up further down in initLayout; no text is set before
                // that lookup.
                if (s.length() > 0) {
                    mDelBtn.setVisibility(View.VISIBLE);
                } else {
                    mDelBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        
        //와이파이 비밀번호 보기
        mShowBtn = findViewById(R.id.showBtn);
        mShowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TYPE_TEXT_VARIATION_PASSWORD alone is the value set by the else branch.
                // Without the text class it shows the password, so this branch masks it again.
                if (mWifiPwd.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mIvShow.setImageResource(R.drawable.ic_password_hide);
                    mShowBtn.setContentDescription(getString(R.string.desc_off) + "," + getString(R.string.desc_wifi_pwd));
                } else {
                    mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mIvShow.setImageResource(R.drawable.ic_password_look);
                    mShowBtn.setContentDescription(getString(R.string.desc_on) + "," + getString(R.string.desc_wifi_pwd));
                }
                // Once the input type is switched, the cursor is placed after the last character.
                mWifiPwd.setSelection(mWifiPwd.length());
            }
        });
        // Any accessibility action on this button, such as a screen-reader activation, first
        // closes the password field's soft keyboard and then runs the default handling. The
        // delete, cancel and save buttons use the same delegate.
        mShowBtn.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                hideKeyboard(mWifiPwd);
                return super.performAccessibilityAction(host, action, args);
            }
        });
        // The first description uses desc_off, the same text the first branch of the click handler
        // sets.
        mShowBtn.setContentDescription(getString(R.string.desc_off) + "," + getString(R.string.desc_wifi_pwd));
        // Looked up after the click listener that uses it; the listener reads it only when
        // clicked.
        mIvShow = findViewById(R.id.ivShow);

        //와이파이 비밀번호 지우기
        mDelBtn = findViewById(R.id.delBtn);
        mDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWifiPwd.setText("");
                // After clearing, accessibility focus moves to the now empty password field.
                mWifiPwd.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            }
        });
        mDelBtn.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                hideKeyboard(mWifiPwd);
                return super.performAccessibilityAction(host, action, args);
            }
        });
        mDelBtn.setContentDescription(getString(R.string.desc_wifi_pwd_del));

        //취소 버튼
        mCancelBtn = findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCancelBtn.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                hideKeyboard(mWifiPwd);
                return super.performAccessibilityAction(host, action, args);
            }
        });
        mCancelBtn.setContentDescription(getString(R.string.btn_cancel) + "," + getString(R.string.desc_button));

        //확인버튼
        mSaveBtn = findViewById(R.id.btn_ok);
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ChargerConnectingActivity gets menu "wifi", the ssid, bssid, ip and secType
                // stored by getWifiStats at creation, and pwd, the field's current text, which may
                // be empty.
                Intent intent = new Intent(mContext, ChargerConnectingActivity.class);
                intent.putExtra("menu", "wifi");
                intent.putExtra("ssid", mWiFiSSID);
                intent.putExtra("bssid", mWiFiBSSID);
                intent.putExtra("pwd", mWifiPwd.getText().toString());
                intent.putExtra("ip", mWiFiAddr);
                intent.putExtra("secType", mSecType);
                startActivity(intent);
            }
        });
        mSaveBtn.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                hideKeyboard(mWifiPwd);
                return super.performAccessibilityAction(host, action, args);
            }
        });
        mSaveBtn.setContentDescription(getString(R.string.btn_continue) + "," + getString(R.string.desc_button));
    }

    //입력창 클릭 외부시
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch outside the focused view's visible rectangle hides the keyboard and clears
        // focus. The event is still dispatched afterwards, so the tapped view receives it. With
        // nothing focused, the touch passes straight through.
        View focusView = getCurrentFocus();
        if (focusView != null) {
            Rect rect = new Rect();
            focusView.getGlobalVisibleRect(rect);
            int x = (int) event.getX(), y = (int) event.getY();
            if (!rect.contains(x, y)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                focusView.clearFocus();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void getWifiStats() {
        // The WifiManager is taken from the application context rather than the activity.
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The SSID comes wrapped in double quotes; removing them gives the bare name, e.g. "Home"
        // in quotes becomes Home, which is then compared with ScanResult.SSID.
        String currentwifiSSId = wifiInfo.getSSID().replace("\"", "");
        int currentSecurityType = 0;

        // getCurrentSecurityType exists from API 31. On older versions currentSecurityType stays 0
        // and only the scan decides.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            currentSecurityType = wifiInfo.getCurrentSecurityType();
            if (Config.DEBUG) Log.d(TAG, "SecurityType = " + currentSecurityType);
        }

        List<ScanResult> networkList = wifiManager.getScanResults();
        if(networkList != null) {
            // Only the first scan entry with the same SSID is used; the loop breaks after
            // classifying it.
            for(ScanResult network : networkList) {
                if(currentwifiSSId.equals(network.SSID)) {
                    String capabilities = network.capabilities;
                    Log.d(TAG, network.SSID + " capabilities:" + capabilities);
                    // WPA2 is tested before WPA because a string such as [WPA2-PSK-CCMP][ESS] also
                    // contains WPA. In the other order it would give 2 instead of 3.
                    if(capabilities.contains("WPA2")) {
                        mSecType = 3; //WPA2
                    } else if(capabilities.contains("WPA")) {
                        mSecType = 2; //WPA
                    } else if(capabilities.contains("WEP")) {
                        mSecType = 1; // WEP
                    } else {
                        mSecType = 0; // OPEN
                    }
                    if(Config.DEBUG) Log.d(TAG, "sectype = " + mSecType);
                    break;
                }
            }
        } else {
            if(Config.DEBUG) Log.d(TAG, "networkList is null");
        }
        // The scan-based value wins. The platform security type is used only when the scan found
        // nothing or found an open network: WEP stays WEP, the others (PSK, EAP, SAE...) are sent
        // as WPA2.
        if(mSecType == 0 && currentSecurityType > 0) {
            mSecType = currentSecurityType == WifiInfo.SECURITY_TYPE_WEP ? 1 : 3;
        }

        if(Config.DEBUG) Log.d(TAG, "result SecurityType = " + mSecType);

        // Holds the same value as currentwifiSSId; it is kept in the field for the continue
        // button.
        mWiFiSSID = wifiInfo.getSSID().replace("\"", "");
        // BSSID is null when no network is connected
        String bssid = wifiInfo.getBSSID();
        // With no connection the BSSID is an empty string, and the extra is sent as that.
        mWiFiBSSID = bssid != null ? bssid.replace("\"", "") : "";

        int wIp = wifiInfo.getIpAddress();
        mWiFiAddr = String.format("%d.%d.%d.%d", (wIp & 0xff), (wIp >> 8 & 0xff), (wIp >> 16 & 0xff), (wIp >> 24 & 0xff));

        //layout에 적용
        mWifiName.setText(currentwifiSSId);
        // The description repeats the displayed name for screen readers.
        mWifiName.setContentDescription(mWifiName.getText().toString());
    }

    /**
     * Used by the dialog callbacks. The flags clear the task, so the menu becomes the only screen
     * and Back does not return here.
     */
    private void goToHome() {
        Intent intent = new Intent(mContext, ChargerMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Bound to the main looper. Only what == 0, posted from onResume, shows the disconnected
     * dialog; other codes do nothing.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Util.setLocale(getApplication(), mActivity);

            if (msg.what == 0) {
                ConfirmDialog dialog = new ConfirmDialog(
                        mContext,
                        getString(R.string.pop_notification),
                        getString(R.string.pop_error_disconnected),
                        getString(R.string.btn_ok),
                        confirmDialog -> {
                            confirmDialog.dismiss();
                            goToHome();
                        });
                dialog.show();
            }
        }
    };

    /**
     * The disconnect broadcast always shows the disconnected dialog. A Bluetooth state change
     * shows the try-again dialog only when the new state is STATE_OFF.
     */
    private class BleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lge.lgevcharger.DEVICE_DISCONNECTED")) {
                if (Config.DEBUG) Log.i(TAG, "DEVICE_DISCONNECTED message received");
                Util.setLocale(getApplication(), mActivity);

                ConfirmDialog dialog = new ConfirmDialog(
                        mContext,
                        getString(R.string.pop_notification),
                        getString(R.string.pop_error_disconnected),
                        getString(R.string.btn_ok),
                        confirmDialog -> {
                            confirmDialog.dismiss();
                            goToHome();

                        });
                dialog.show();

            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // The default of -1 matches no adapter state, so an intent without the extra is
                // ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF) {

                    Util.setLocale(getApplication(), mActivity);

                    ConfirmDialog dialog = new ConfirmDialog(
                            mContext,
                            getString(R.string.pop_notification),
                            getString(R.string.pop_try_bt_again),
                            getString(R.string.btn_ok),
                            confirmDialog -> {
                                // Resets the BLE updater before going home, so the next screen
                                // starts from a fresh BLE state object.
                                ChargerBLE.resetUpdaterBLE();
                                goToHome();
                            });
                    dialog.show();
                }
            }
        }
    }

    /**
     * Closes the soft keyboard attached to v's window. Every caller passes the password field.
     */
    private void hideKeyboard(View v) {
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
