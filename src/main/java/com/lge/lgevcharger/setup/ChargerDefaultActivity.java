/*
 * Shows a form where the user enters a server address and a charger ID, chooses whether the ID is
 * typed (manual) or filled from the charger's MAC address (auto), and passes the values to
 * ChargerConnectingActivity on save. When a charger is connected, onStart enables notifications on
 * the CPO setup characteristic. The WRITE_DESCRIPTOR_SUCCESS broadcast then triggers a read, and
 * the READ_SUCCESS value is stored in preferences as a '#'-joined string and shown by
 * updateDisplay and applyMode. The receiver is registered in onResume and removed in onPause. A
 * disconnect, Bluetooth turning off, or no connection at resume shows a notice and returns to
 * ChargerMenuActivity.
 */
package com.lge.lgevcharger.setup;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lge.lgevcharger.ChargerApplication;
import com.lge.lgevcharger.ChargerMenuActivity;
import com.lge.lgevcharger.R;
import com.lge.lgevcharger.ble.ChargerBLE;
import com.lge.lgevcharger.data.CPOSetupData;
import com.lge.lgevcharger.dialog.ConfirmDialog;
import com.lge.lgevcharger.dialog.SelectDialog;
import com.lge.lgevcharger.utils.CharacteristicID;
import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.JsonParser;
import com.lge.lgevcharger.utils.KeyString;
import com.lge.lgevcharger.utils.Util;


public class ChargerDefaultActivity extends AppCompatActivity {
    private static final String TAG = ChargerDefaultActivity.class.getSimpleName();
    private Activity mActivity;
    private Context mContext;
    private EditText mServerAddr;
    private EditText mChargerID;
    private TextView noti1;
    private TextView noti2;
    private RelativeLayout mAutoMode;
    private RelativeLayout mManualMode;
    private ConstraintLayout mInputArea;
    private ConstraintLayout mModeArea;
    private ConstraintLayout mDropMenu;
    private ImageView mDelAddrBtn;
    private ImageView mDelIDBtn;
    private TextView mModeText;
    private ImageView mDropBtn;
    private ImageView mHomeBtn;
    /**
     * Read by applyMode to enable or lock the ID field, and by the save handler, which sends it as
     * auto_mode "on" for 1 and "off" otherwise.
     */
    private int mIdInputMode = 0; // 0 : manual , 1 : auto
    /**
     * Set once in onCreate from the stored connection status, where 1 means connected; it gates
     * both enabling notifications in onStart and the read in requestData.
     */
    private boolean mIsConnectedCharger = false;
    /**
     * Stays empty until a READ_SUCCESS broadcast is parsed. In auto mode applyMode copies it into
     * the ID field, so picking auto before any read empties the ID, and saveSetting then rejects
     * the save.
     */
    private String mMacAddress = "";
    private ConstraintLayout mSaveBtn;
    private ConstraintLayout mCancelBtn;
    /**
     * Kept in fields so the Bluetooth-off branch of the receiver can dismiss an open validation or
     * cancel dialog before showing its own notice.
     */
    private ConfirmDialog mCfDialog;
    private SelectDialog mSelDialog;
    private BleBroadcastReceiver mBroadcastReceiver;
    private ChargerBLE mChargerBLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setLocale(getApplication(), this);
        setContentView(R.layout.activity_setting_default);

        mActivity = this;
        mContext = this;

        // Shared BLE object from the application, used for the notification enable, the
        // characteristic read and the connection checks in onResume.
        mChargerBLE = ((ChargerApplication)getApplication()).getTumakuBLEInstance(this);

        mBroadcastReceiver = new BleBroadcastReceiver();

        if (Config.getInt(KeyString.KEY_CONNECT_CHARGER_STATUS, mContext) == 1) {
            mIsConnectedCharger = true;
        }
        // Must run before the visibility calls below, because noti1, noti2 and mModeArea are only
        // assigned inside initLayout.
        initLayout();

        int cur_loc = Config.getInt(KeyString.KEY_APP_SETTINGS_LOC, mContext);

        // Any value other than 1 shows the two notice texts and hides the ID mode selector, so the
        // mode cannot be changed from this screen.
        if(cur_loc != 1) {
            noti1.setVisibility(View.VISIBLE);
            noti2.setVisibility(View.VISIBLE);
            mModeArea.setVisibility(View.GONE);
        } else {
            noti1.setVisibility(View.GONE);
            noti2.setVisibility(View.GONE);
            mModeArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // enable notification
        if (mIsConnectedCharger) {
            // The receiver's WRITE_DESCRIPTOR_SUCCESS branch is the only caller of requestData,
            // and this is the only place here that enables notifications, so this step is what
            // leads to the stored setup being read and displayed.
            mChargerBLE.enableNotification(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_CPO_SETUP], true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on every resume and unregistered in onPause, keeping the two calls paired;
        // broadcasts that arrive while the screen is paused are not handled here.
        IntentFilter intent_filter = new IntentFilter("com.lge.lgevcharger.READ_SUCCESS");
        intent_filter.addAction("com.lge.lgevcharger.DEVICE_DISCONNECTED");
        intent_filter.addAction("com.lge.lgevcharger.WRITE_SUCCESS");
        intent_filter.addAction("com.lge.lgevcharger.NOTIICATION");
        intent_filter.addAction("com.lge.lgevcharger.WRITE_DESCRIPTOR_SUCCESS");
        intent_filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        registerReceiver(mBroadcastReceiver, intent_filter);

        // In debug mode the connection check is skipped entirely.
        if (!Config.DEBUG) {
            // The || short-circuits, so isConnected() is only asked when enableBluetooth()
            // returned true. Either failure posts message 0 to uiHandler, which shows the
            // disconnected notice and goes home.
            if (!mChargerBLE.enableBluetooth() || mChargerBLE.isConnected() != true) {
                Message msg = Message.obtain();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app locale when the configuration changes, as onCreate does before
        // inflating the layout.
        Util.setLocale(getApplication(), this);
    }

    private void initLayout() {
        noti1 = findViewById(R.id.noti1);
        noti2 = findViewById(R.id.noti2);
        mHomeBtn = findViewById(R.id.home_btn);
        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ChargerMenuActivity.class);
                // NEW_TASK together with CLEAR_TASK starts the menu as the root of a fresh task,
                // so Back cannot return to this screen; goToHome builds the same intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        mServerAddr = findViewById(R.id.serverInput);
        mServerAddr.setFocusableInTouchMode(true);
        mServerAddr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String str = charSequence.toString();
                // The clear button is visible only while the address has at least one character.
                if (str.length() > 0) {
                    mDelAddrBtn.setVisibility(View.VISIBLE);
                } else {
                    mDelAddrBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mServerAddr.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                // Any accessibility action on the address field collapses the mode drop menu,
                // shows the input area again and resets the arrow icon.
                mDropMenu.setVisibility(View.GONE);
                mInputArea.setVisibility(View.VISIBLE);
                mDropBtn.setImageResource(R.drawable.button_down);
                return super.performAccessibilityAction(host, action, args);
            }
        });

        mDelAddrBtn = findViewById(R.id.serverDelBtn);
        mDelAddrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mServerAddr.setText("");
                // After clearing, focus and screen reader focus both return to the now empty
                // address field.
                mServerAddr.requestFocus();
                mServerAddr.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            }
        });
        mDelAddrBtn.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                // Hides the soft keyboard whenever a screen reader acts on the clear button.
                hideKeyboard(mServerAddr); //hide keyboard;
                return super.performAccessibilityAction(host, action, args);
            }
        });


        mInputArea = findViewById(R.id.idInputArea);

        // drop box
        mModeArea = findViewById(R.id.modeSelArea);
        mModeArea.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                hideKeyboard(mServerAddr); //hide keyboard;
                return super.performAccessibilityAction(host, action, args);
            }
        });
        mModeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the drop menu. While it is open the ID input area is hidden and the
                // arrow points up; closing it reverses both.
                if (mDropMenu.getVisibility() == View.VISIBLE) {
                    mDropMenu.setVisibility(View.GONE);
                    mDropBtn.setImageResource(R.drawable.button_down);
                    mInputArea.setVisibility(View.VISIBLE);
                } else {
                    mDropMenu.setVisibility(View.VISIBLE);
                    mDropBtn.setImageResource(R.drawable.button_up);
                    mInputArea.setVisibility(View.GONE);
                }
            }
        });

        // The initial description names manual mode, matching mIdInputMode's starting value 0;
        // applyMode rewrites it on every mode change.
        mModeArea.setContentDescription(getString(R.string.desc_dropbox_type_id) +
                                              "," + getString(R.string.label_server_manaul));

        mModeText = findViewById(R.id.modeText);
        mDropBtn = findViewById(R.id.dropBtn);
        mDropMenu = findViewById(R.id.dropMenus);
        mAutoMode = findViewById(R.id.menu_auto);
        mAutoMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDropBtn.setImageResource(R.drawable.button_down);
                mDropMenu.setVisibility(View.GONE);
                mInputArea.setVisibility(View.VISIBLE);

                // Switches to auto mode and moves screen reader focus to the mode selector,
                // because applyMode disables the ID field in this mode.
                mIdInputMode = 1;
                applyMode();
                mModeArea.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            }
        });

        mManualMode = findViewById(R.id.menu_manual);
        mManualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDropBtn.setImageResource(R.drawable.button_down);
                mDropMenu.setVisibility(View.GONE);
                mInputArea.setVisibility(View.VISIBLE);

                // Switches to manual mode and moves screen reader focus to the ID field, which
                // applyMode has just made editable again.
                mIdInputMode = 0;
                applyMode();
                mChargerID.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            }
        });

        mChargerID = findViewById(R.id.idInput);
        mChargerID.setFocusableInTouchMode(true);
        mChargerID.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        mChargerID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String str = charSequence.toString();
                if (str.length() > 0) {
                    // In auto mode the field is disabled, so the MAC address text that applyMode
                    // sets does not bring the clear button back.
                    if(mChargerID.isEnabled()) {
                        mDelIDBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    mDelIDBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mDelIDBtn = findViewById(R.id.idDelBtn);
        mDelIDBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mChargerID.setText("");
                mChargerID.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            }
        });
        mDelIDBtn.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                hideKeyboard(mChargerID); // keyboard hide
                // Besides hiding the keyboard, it returns input focus to the ID field when a
                // screen reader acts on its clear button.
                mChargerID.requestFocus();
                return super.performAccessibilityAction(host, action, args);
            }
        });

        mCancelBtn = findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.setLocale(getApplication(), mActivity);

                // The first callback only closes the dialog; the second also finishes this
                // activity, dropping whatever was typed.
                mSelDialog = new SelectDialog(mContext, getString(R.string.btn_cancel),
                        getString(R.string.pop_cancel_not_save),
                        (dialog) -> { dialog.dismiss();
                        }, (dialog) -> {
                    dialog.dismiss();
                    finish();
                });
                mSelDialog.show();
            }
        });
        mCancelBtn.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                // Same collapse as for the address field, so the drop menu is closed when a screen
                // reader reaches the cancel button.
                mDropMenu.setVisibility(View.GONE);
                mInputArea.setVisibility(View.VISIBLE);
                mDropBtn.setImageResource(R.drawable.button_down);
                return super.performAccessibilityAction(host, action, args);
            }
        });

        mSaveBtn = findViewById(R.id.btn_ok);
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked before both values are sent exactly as typed; this
                // activity is not finished, so it stays on the back stack.
                if (saveSetting()) {
                    Intent intent = new Intent(mContext, ChargerConnectingActivity.class);
                    intent.putExtra("menu", "server");
                    intent.putExtra("cpo_url", mServerAddr.getText().toString());
                    intent.putExtra("evse_id", mChargerID.getText().toString());
                    intent.putExtra("auto_mode", (mIdInputMode == 1) ? "on" : "off");

                    startActivity(intent);
                }
            }
        });
    }

    private void requestData() {
        // The result is handled in the receiver's READ_SUCCESS branch, which stores it and
        // refreshes the form.
        if (mIsConnectedCharger)
            mChargerBLE.read(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_CPO_SETUP]);
    }

    private boolean saveSetting() {
        String addr = mServerAddr.getText().toString();
        String id = mChargerID.getText().toString();

        Util.setLocale(getApplication(), mActivity);

        // The address is checked before the ID, so with both empty only the address notice is
        // shown; true is returned only when both fields have text.
        if (addr.equals("")) {
            mCfDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification),
                    getString(R.string.pop_input_address), getString(R.string.btn_ok),
                                          (dialog) -> {
                dialog.dismiss();
            });
            mCfDialog.show();
            return false;
        }

        if (id.equals("")) {
            mCfDialog = new ConfirmDialog(mContext, getString(R.string.pop_notification),
                    getString(R.string.pop_input_chargerid), getString(R.string.btn_ok),
                    (dialog) -> {
                dialog.dismiss();
            });
            mCfDialog.show();
            return false;
        }

        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View focusView = getCurrentFocus();
        if (focusView != null) {
            Rect rect = new Rect();
            focusView.getGlobalVisibleRect(rect);
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            // A touch outside the focused view's visible area hides the keyboard and clears focus.
            // The event is still passed on below, so the touched view handles it normally.
            if(!rect.contains(x, y)){
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);

                focusView.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void updateDisplay() {
        // display value :  charger_cpo_info
        //  url#evse_id#status#mode#mac
        String current = Config.getString(KeyString.KEY_CPO_INFO, mContext);
        // Example: "u#e#c#on#m" gives five parts, so the address becomes u and auto mode is
        // chosen, after which applyMode replaces the ID text with mMacAddress. Any other count
        // leaves the form unchanged. Because split drops trailing empty strings, an empty MAC
        // field yields four parts and also skips the update.
        String [] infos = current.split("#");
        if (infos.length == 5) {
            mServerAddr.setText(infos[0]);
            mChargerID.setText(infos[1]);
            if (infos[3].equals("on")) {
                mIdInputMode = 1;
                mChargerID.setText(infos[1]);
            } else {
                mIdInputMode = 0;
                mChargerID.setText(infos[1]);
            }
            // Called after the text is set so that applyMode's checks on the ID text, and its MAC
            // overwrite in auto mode, see the stored value.
            applyMode();
        }
    }

    private void applyMode() {
        // Mode 0 unlocks the ID field and its clear button. The clear button is shown again only
        // if there is text, since auto mode may have hidden it.
        if (mIdInputMode == 0) {
            mModeText.setText(R.string.label_server_manaul);
            mModeArea.setContentDescription(getString(R.string.desc_dropbox_type_id) +
                                                    "," + getString(R.string.label_server_manaul));
            mChargerID.setEnabled(true);
            mDelIDBtn.setEnabled(true);
            if(mChargerID.getText().toString().length() > 0) {
                mDelIDBtn.setVisibility(View.VISIBLE);
            }

            // Manual and auto mode use different background and text colours so the ID field looks
            // editable or locked.
            mInputArea.setBackgroundColor(Color.parseColor("#ffffff"));
            mChargerID.setTextColor(Color.parseColor("#000000"));
        } else {
            mModeText.setText(R.string.label_server_auto);
            mModeArea.setContentDescription(getString(R.string.desc_dropbox_type_id) +
                                                    "," + getString(R.string.label_server_auto));
            // Disabling the field before calling setText matters, because the ID watcher shows the
            // clear button only while the field is enabled.
            mChargerID.setEnabled(false);
            mDelIDBtn.setVisibility(View.GONE);
            mDelIDBtn.setEnabled(false);
            mInputArea.setBackgroundColor(Color.parseColor("#19888888"));
            mChargerID.setTextColor(Color.parseColor("#6c6c6c"));
            // In auto mode the ID shown, and later sent on save, is the last MAC address read from
            // the charger, or empty if none has been read yet.
            mChargerID.setText(mMacAddress);
        }
    }

    private boolean isValidURL(String url)
    {
        return Patterns.WEB_URL.matcher(url).matches();
    }

    private class BleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the BLE and Bluetooth broadcasts while the screen is resumed. Only
            // disconnect, read success, descriptor-write success and Bluetooth off change state;
            // the write and notification branches only log.
            if (intent.getAction().equals("com.lge.lgevcharger.DEVICE_DISCONNECTED")) {
                if (Config.DEBUG) Log.i(TAG, "DEVICE_DISCONNECTED message received");

                Util.setLocale(getApplication(), mActivity);

                new ConfirmDialog(mContext, getString(R.string.pop_notification),
                        getString(R.string.pop_error_disconnected),
                        getString(R.string.btn_ok),
                        (dialog) -> {
                    dialog.dismiss();

                    // Returns home only after the user confirms; this dialog is not kept in a
                    // field, so the Bluetooth-off branch cannot dismiss it.
                    goToHome();
                }).show();
            } else if (intent.getAction().equals("com.lge.lgevcharger.READ_SUCCESS")) {
                if (Config.DEBUG) Log.i(TAG, "READ_SUCCESS message received");

                String receiveValue = intent.getStringExtra("value");

                if (Config.DEBUG) Log.i(TAG, "receive :" + receiveValue);

                JsonParser jsonParser = JsonParser.getInstance(mContext);
                try {
                    // The fields are joined in the order url, evse_id, status, mode, mac, which is
                    // the layout updateDisplay splits on '#'; a null field becomes the text
                    // "null".
                    CPOSetupData jsonObj = (CPOSetupData)jsonParser.JsonToObject(receiveValue, CharacteristicID.CH_ID_CPO_SETUP);
                    String url = jsonObj.getCpo_url();
                    String evse_id = jsonObj.getEvse_ID();
                    String connection = jsonObj.getConnectionStatus();
                    String auto_mode = jsonObj.getAuto_mode();
                    // Assigned before updateDisplay runs so that applyMode's auto branch can show
                    // the new address.
                    mMacAddress = jsonObj.getMac_addr();

                    String stored = url + "#" + evse_id + "#" + connection + "#" + auto_mode + "#" + mMacAddress;
                    if (Config.DEBUG) Log.i(TAG, "cpoInfo :" + stored);

                    // save to preference
                    Config.setString(KeyString.KEY_CPO_INFO, stored, mContext);

                    updateDisplay();
                } catch (JsonProcessingException e) {
                    // A parse error only prints the stack trace; nothing is stored and the form
                    // keeps its current values.
                    e.printStackTrace();
                }

            } else if (intent.getAction().equals("com.lge.lgevcharger.WRITE_SUCCESS")) {
                if (Config.DEBUG) Log.i(TAG, "WRITE_SUCCESS message received");
            } else if (intent.getAction().equals("com.lge.lgevcharger.NOTIICATION")) {
                if (Config.DEBUG) Log.i(TAG, "------- NOTIFICATION message received");
            } else if (intent.getAction().equals("com.lge.lgevcharger.WRITE_DESCRIPTOR_SUCCESS")) {
                // notification enabled : read the current setup data
                if (Config.DEBUG) Log.i(TAG, "------- WRITE_DESCRIPTOR_SUCCESS message received");

                requestData();
            } else if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // -1 is returned when the extra is missing; only STATE_OFF is acted on.
                int states = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (states == BluetoothAdapter.STATE_OFF) {
                    // Open dialogs are closed first so that only the Bluetooth notice remains on
                    // screen.
                    if (mCfDialog != null) {
                        mCfDialog.dismiss();
                    }
                    if (mSelDialog != null) {
                        mSelDialog.dismiss();
                    }

                    Util.setLocale(getApplication(), mActivity);

                    new ConfirmDialog(mContext, getString(R.string.pop_notification),
                            getString(R.string.pop_try_bt_again),
                            getString(R.string.btn_ok),
                            (dialog) -> {
                                // Resets the BLE helper before going home, so the menu starts
                                // without the old BLE state.
                                ChargerBLE.resetUpdaterBLE();
                                goToHome();
                            }).show();
                }
            }
        }
    }

    /**
     * Built on the main looper, so the dialog is always created on the UI thread. Only what 0 is
     * handled, and onResume is the only sender.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            Util.setLocale(getApplication(), mActivity);

            if (msg.what == 0) {
                // Connection lost : show the error and go back to home.
                new ConfirmDialog(mContext,
                        getString(R.string.pop_notification),
                        getString(R.string.pop_error_disconnected),
                        getString(R.string.btn_ok),
                    (dialog) -> {
                        dialog.dismiss();
                        goToHome();
                    }).show();
            }
        }
    };

    private void goToHome() {
        // Same intent as the home button: the menu becomes the root of a new task and this screen
        // is cleared from the back stack.
        Intent intent = new Intent(mContext, ChargerMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void hideKeyboard(View v) {
        final InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the window token of the given view; the view itself keeps its
        // focus.
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }

}
