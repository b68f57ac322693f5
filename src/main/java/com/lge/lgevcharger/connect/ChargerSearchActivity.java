/*
 * Runs a timed BLE scan for chargers, lists each one once by address, and connects to the tapped
 * one through the shared ChargerBLE. A single main-thread handler times both phases: message 0
 * ends the search, 1 ends a connection attempt that took too long, and 2 reports a disconnect
 * during the attempt. The receiver registered in onResume turns DEVICE_CONNECTED into the password
 * screen, and Bluetooth being switched off into a dialog that resets the client and leaves.
 * Pausing stops the scan, the timers and the progress dialog, and each resume starts a fresh
 * search.
 */
package com.lge.lgevcharger.connect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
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
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.lgevcharger.ChargerApplication;
import com.lge.lgevcharger.ChargerMenuActivity;
import com.lge.lgevcharger.R;
import com.lge.lgevcharger.ble.ChargerBLE;
import com.lge.lgevcharger.data.BleData;
import com.lge.lgevcharger.dialog.ChargerProgressBar;
import com.lge.lgevcharger.dialog.ConfirmDialog;
import com.lge.lgevcharger.setup.ChargerAuthActivity;
import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.Constants;
import com.lge.lgevcharger.utils.Util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Scans for chargers, lists them, and connects to the one tapped; the charger password comes
 * next.
 */
@SuppressLint("MissingPermission")
public class ChargerSearchActivity extends AppCompatActivity {
    private static final String TAG = ChargerSearchActivity.class.getSimpleName();
    /**
     * Only advertisements whose device name begins with this text are listed.
     */
    private static final String CHARGER_NAME_PREFIX = "EVW011SK";

    private Activity mActivity;
    private Context mContext;

    private ChargerBLE mChargerBLE;
    private BluetoothLeScanner mScanner;
    private BleBroadcastReceiver mBroadcastReceiver;

    private ImageView mHomeBtn;
    private RecyclerView mChargerList;
    private ChargerListAdapter mListAdapter;
    private TextView mEmptyLabel;
    private ConstraintLayout mRefreshBtn;
    private ChargerProgressBar mProgress;

    /**
     * Chargers found in this search, in order of discovery; list positions index into it, so
     * connect(position) reads the address from here.
     */
    private final ArrayList<BleData> mChargers = new ArrayList<>();
    /**
     * True from a tap until the connection succeeds or fails; while it is set, refresh is ignored,
     * and connection broadcasts are acted on only then.
     */
    private boolean mIsConnecting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setLocale(getApplication(), this);
        setContentView(R.layout.activity_charger_search);

        mActivity = this;
        mContext = this;

        mChargerBLE = ((ChargerApplication) getApplication()).getTumakuBLEInstance(this);
        mScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        mBroadcastReceiver = new BleBroadcastReceiver();

        initLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(ChargerBLE.ACTION_DEVICE_CONNECTED);
        filter.addAction(ChargerBLE.ACTION_DEVICE_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered here and unregistered in onPause, so broadcasts reach this screen only while
        // it is in front.
        registerReceiver(mBroadcastReceiver, filter);

        // Every resume starts a new search and clears the previous list.
        startSearch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mBroadcastReceiver);
        stopSearch();
        // Removes any pending search or connect timeout, so none fires after the screen is left.
        stopTimer();
        mProgress.dismiss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Util.setLocale(getApplication(), this);
    }

    private void initLayout() {
        mHomeBtn = findViewById(R.id.home_btn);
        mHomeBtn.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, ChargerMenuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });

        mEmptyLabel = findViewById(R.id.labelEmpty);

        mListAdapter = new ChargerListAdapter(mContext);
        // A tap passes the row position to connect.
        mListAdapter.setOnDeviceSelectListener(this::connect);
        mChargerList = findViewById(R.id.chargerList);
        mChargerList.setAdapter(mListAdapter);

        mRefreshBtn = findViewById(R.id.reloadBtn);
        mRefreshBtn.setOnClickListener(v -> {
            // Refresh is ignored during a connection attempt, because startSearch would replace
            // the connect timeout with a search timer.
            if (!mIsConnecting) {
                // Stopping first keeps the same callback from being started twice.
                stopSearch();
                startSearch();
            }
        });
        mRefreshBtn.setContentDescription(getString(R.string.btn_refresh) + "," + getString(R.string.desc_button));

        mProgress = new ChargerProgressBar(mContext);
        mProgress.setMessage(getString(R.string.menu_connecting));
    }

    /*
    Scan for TIMER_INTERVAL_SEARCH seconds; the list fills as chargers are found.
     */
    private void startSearch() {
        // Both the backing list and the adapter are emptied so old entries don't come back.
        mChargers.clear();
        mListAdapter.deleteAll();
        mEmptyLabel.setVisibility(View.GONE);
        mScanner.startScan(mScanCallback);
        // Posts message 0 after the search interval; startTimer removes any pending message first.
        startTimer(0, Constants.TIMER_INTERVAL_SEARCH);
    }

    private void stopSearch() {
        mScanner.stopScan(mScanCallback);
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            String name = (record == null) ? null : record.getDeviceName();
            // Advertisements without a name, or with a name lacking the prefix, are skipped.
            if (name == null || !name.startsWith(CHARGER_NAME_PREFIX)) return;

            String address = result.getDevice().getAddress();
            // Repeated advertisements from an address already listed are ignored.
            for (BleData charger : mChargers) {
                if (charger.address.equals(address)) return;
            }
            // The serial number is the advertised manufacturer data
            SparseArray<byte[]> data = record.getManufacturerSpecificData();
            // The first manufacturer entry's bytes are read as ASCII text; with no entry the
            // serial is empty.
            String serial = (data.size() > 0) ? new String(data.valueAt(0), StandardCharsets.US_ASCII) : "";
            mChargers.add(new BleData(name, serial, "", address));
            mListAdapter.setItem(mChargers);
        }
    };

    private void connect(int position) {
        // Scanning stops and the search timer is removed, so message 0 can't end the connection
        // attempt.
        stopSearch();
        stopTimer();
        mIsConnecting = true;
        mProgress.show();
        // The tapped row's address is turned into a device and handed to ChargerBLE, which drops
        // any earlier connection first.
        mChargerBLE.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mChargers.get(position).address));
        // Message 1 fails the attempt if DEVICE_CONNECTED hasn't arrived within the connect
        // interval.
        startTimer(1, Constants.TIMER_INTERVAL_CONNECT);
    }

    /*
    what 0: the search time is over, 1: connecting timed out, 2: the connection failed.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message ends a wait, so the progress dialog is dismissed for all of them.
            mProgress.dismiss();
            if (msg.what == 0) {
                stopSearch();
                // The empty label shows only when the search ended with nothing found.
                mEmptyLabel.setVisibility(mChargers.isEmpty() ? View.VISIBLE : View.GONE);
                return;
            }
            mIsConnecting = false;
            // Timeout and disconnect both drop the half-made connection and its state before the
            // user is told.
            ChargerBLE.resetUpdaterBLE();
            Util.setLocale(getApplication(), mActivity);
            new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(R.string.pop_connect_fail),
                    getString(R.string.btn_ok), dialog -> dialog.dismiss()).show();
        }
    };

    private class BleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Config.DEBUG) Log.i(TAG, action + " message received");

            // A connected event counts only during an attempt started on this screen.
            if (action.equals(ChargerBLE.ACTION_DEVICE_CONNECTED) && mIsConnecting) {
                stopTimer();
                mIsConnecting = false;
                mProgress.dismiss();
                // The password screen comes next, and this one is finished so back does not return
                // to the scan.
                startActivity(new Intent(mContext, ChargerAuthActivity.class));
                finish();
            } else if (action.equals(ChargerBLE.ACTION_DEVICE_DISCONNECTED) && mIsConnecting) {
                stopTimer();
                // Reported through message 2, the same path as a timeout.
                uiHandler.sendEmptyMessage(2);
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                // Bluetooth was switched off: once the dialog is acknowledged, the client is reset
                // and the screen closes.
                Util.setLocale(getApplication(), mActivity);
                new ConfirmDialog(mContext, getString(R.string.pop_notification), getString(R.string.pop_try_bt_again),
                        getString(R.string.btn_ok), dialog -> {
                    ChargerBLE.resetUpdaterBLE();
                    finish();
                }).show();
            }
        }
    }

    private void startTimer(int what, int seconds) {
        stopTimer();
        // Only one timer runs at a time, since every pending message is removed first. Example:
        // startTimer(1, 10) posts message 1 after 10000 ms.
        uiHandler.sendEmptyMessageDelayed(what, 1000L * seconds);
    }

    private void stopTimer() {
        // A null token removes every message and callback of this handler.
        uiHandler.removeCallbacksAndMessages(null);
    }
}
