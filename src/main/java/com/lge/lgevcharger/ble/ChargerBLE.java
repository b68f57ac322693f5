/*
 * Keeps one GATT connection to a charger behind a process-wide instance. connect() opens the link,
 * and the callback announces it only after discovery finds a service holding the EVSE info
 * characteristic, whose UUID is then stored in ChargerInfo. read, write and enableNotification
 * each wrap their GATT call in an operation queued through the main-thread handler: nextOperation
 * starts one at a time, and each completion callback calls operationDone to start the next.
 * close() ends the link and clears the queue, the busy flag and the stored connection state.
 */
package com.lge.lgevcharger.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lge.lgevcharger.utils.CharacteristicID;
import com.lge.lgevcharger.utils.ChargerInfo;
import com.lge.lgevcharger.utils.Config;
import com.lge.lgevcharger.utils.KeyString;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The app's BLE client for the connected charger. GATT operations are queued and run one at a
 * time on the main thread; each result goes out as a broadcast to this app's own package.
 */
@SuppressLint("MissingPermission")
public class ChargerBLE {
    private static final String TAG = ChargerBLE.class.getSimpleName();

    /**
     * Receivers register for these exact strings, so changing one here means changing every
     * receiver's filter too.
     */
    public static final String ACTION_DEVICE_CONNECTED = "com.lge.lgevcharger.DEVICE_CONNECTED";
    public static final String ACTION_DEVICE_DISCONNECTED = "com.lge.lgevcharger.DEVICE_DISCONNECTED";
    public static final String ACTION_READ_SUCCESS = "com.lge.lgevcharger.READ_SUCCESS";
    public static final String ACTION_WRITE_SUCCESS = "com.lge.lgevcharger.WRITE_SUCCESS";
    public static final String ACTION_WRITE_DESCRIPTOR_SUCCESS = "com.lge.lgevcharger.WRITE_DESCRIPTOR_SUCCESS";
    public static final String ACTION_NOTIFICATION = "com.lge.lgevcharger.NOTIICATION";

    // Client Characteristic Configuration descriptor
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Last instance constructed, so the static resetUpdaterBLE can reach it without a reference; a
     * second construction replaces it.
     */
    private static ChargerBLE mChargerBLE;

    private final Context mContext;
    private final ChargerInfo mChargerInfo;
    /**
     * Queue access and every callback result run on this main-thread handler, so mQueue and mBusy
     * need no locking.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Each supplier looks up its characteristic when it is started, not when queued, and returns
     * whether the GATT call was accepted.
     */
    private final Queue<BooleanSupplier> mQueue = new ArrayDeque<>();
    /**
     * True from an accepted operation until its completion callback calls operationDone, so only
     * one GATT operation is outstanding at a time.
     */
    private boolean mBusy = false;
    /**
     * Null when closed; callbacks compare their gatt to this to drop events from an earlier
     * connection.
     */
    private BluetoothGatt mGatt;

    public ChargerBLE(Context context) {
        mContext = context;
        mChargerInfo = ChargerInfo.getInstance(context);
        // A new client starts out disconnected, whatever ChargerInfo held before.
        mChargerInfo.setConnect(false);
        mChargerBLE = this;
    }

    /**
     * Drops the connection, the queued operations and the connection state.
     */
    public static void resetUpdaterBLE() {
        // Nothing to drop before the first instance exists.
        if (mChargerBLE != null) {
            mChargerBLE.close();
        }
    }

    /**
     * Only checks the adapter; unlike BluetoothService it never asks the user to switch Bluetooth
     * on, and it gives false on a phone without an adapter.
     */
    public boolean enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Connected, and the charger's services found.
     */
    public boolean isConnected() {
        return mChargerInfo.getConnect();
    }

    /**
     * Connects to the charger; DEVICE_CONNECTED follows once its services are found.
     */
    public void connect(BluetoothDevice device) {
        // An earlier connection and its queued operations are dropped first, so its late callbacks
        // fail the gatt != mGatt checks.
        close();
        // autoConnect false makes a direct connection attempt, and TRANSPORT_LE forces LE on
        // dual-mode devices.
        mGatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    public void read(String uuid) {
        // The queue moves on when onCharacteristicRead arrives, which broadcasts READ_SUCCESS with
        // the value on success.
        enqueue(uuid, characteristic -> mGatt.readCharacteristic(characteristic));
    }

    public void write(String uuid, String value) {
        // The string is sent as UTF-8 bytes with a write that expects a response, so
        // onCharacteristicWrite follows and frees the queue.
        enqueue(uuid, characteristic -> {
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            characteristic.setValue(value.getBytes(StandardCharsets.UTF_8));
            return mGatt.writeCharacteristic(characteristic);
        });
    }

    /**
     * Turns the characteristic's notification on or off, here and on the charger (0x2902).
     */
    public void enableNotification(String uuid, boolean on) {
        enqueue(uuid, characteristic -> {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_DESCRIPTOR);
            // With no CCC descriptor, or if notification can't be set locally, the operation
            // counts as not started and the queue moves on.
            if (descriptor == null || !mGatt.setCharacteristicNotification(characteristic, on)) {
                return false;
            }
            descriptor.setValue(on ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            // Only the descriptor write goes to the charger, and its onDescriptorWrite frees the
            // queue.
            return mGatt.writeDescriptor(descriptor);
        });
    }

    /**
     * Returns whether the stack accepted the call, which decides whether a completion callback
     * will follow.
     */
    private interface Operation {
        boolean start(BluetoothGattCharacteristic characteristic);
    }

    private void enqueue(String uuid, Operation operation) {
        // Posting keeps every queue change on the main thread, even for callers on other threads.
        mHandler.post(() -> {
            mQueue.add(() -> {
                BluetoothGattCharacteristic characteristic = findCharacteristic(uuid);
                // No connection, or an unknown service or characteristic, makes the supplier
                // return false instead of throwing.
                return characteristic != null && operation.start(characteristic);
            });
            nextOperation();
        });
    }

    /**
     * Polls until one operation is accepted or the queue is empty; a rejected one gets no
     * callback, so mBusy is cleared and the next is tried at once. Example: with queue [read A
     * where A is missing, write B], read A gives false, write B gives true, and mBusy stays true
     * until onCharacteristicWrite.
     */
    private void nextOperation() {
        while (!mBusy && !mQueue.isEmpty()) {
            mBusy = true;
            if (!mQueue.poll().getAsBoolean()) {
                Log.e(TAG, "GATT operation not started");
                mBusy = false;
            }
        }
    }

    /**
     * Called from every completion callback whatever its status, so a failed operation still frees
     * the queue.
     */
    private void operationDone() {
        mBusy = false;
        nextOperation();
    }

    private BluetoothGattCharacteristic findCharacteristic(String uuid) {
        // The service UUID is set only after discovery succeeds, so operations queued before that
        // fail to start.
        if (mGatt == null || mChargerInfo.getService() == null) {
            return null;
        }
        // UUID.fromString throws IllegalArgumentException on a malformed string.
        BluetoothGattService service = mGatt.getService(UUID.fromString(mChargerInfo.getService()));
        return service == null ? null : service.getCharacteristic(UUID.fromString(uuid));
    }

    private void close() {
        // Queued operations belonged to the old link and are discarded; clearing mBusy lets the
        // next connection's operations start.
        mQueue.clear();
        mBusy = false;
        if (mGatt != null) {
            mGatt.disconnect();
            mGatt.close();
            // Nulling mGatt makes callbacks of this connection that were already posted fail their
            // identity check.
            mGatt = null;
        }
        mChargerInfo.setService(null);
        mChargerInfo.setCharacteristic(null);
        mChargerInfo.setConnect(false);
        // Resets the stored charger status to 0, the key ChargerAuthActivity sets to 1 once the
        // password is accepted.
        Config.setInt(KeyString.KEY_CONNECT_CHARGER_STATUS, 0, mContext);
    }

    private void broadcast(String action, String characteristic, byte[] value) {
        Intent intent = new Intent(action);
        // Delivers only to receivers in this app's package.
        intent.setPackage(mContext.getPackageName());
        if (characteristic != null) {
            intent.putExtra("characteristic", characteristic);
        }
        if (value != null) {
            // Values go out as UTF-8 text, so receivers read a String extra, not bytes.
            intent.putExtra("value", new String(value, StandardCharsets.UTF_8));
        }
        mContext.sendBroadcast(intent);
    }

    /**
     * Callbacks may come on a binder thread: each is handed to the main thread, and dropped there
     * if its connection has been closed meanwhile.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mHandler.post(() -> {
                // Events of a closed or replaced connection are ignored.
                if (gatt != mGatt) return;
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // DEVICE_CONNECTED waits until service discovery has finished.
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Closing before the broadcast means receivers already see isConnected() as
                    // false.
                    close();
                    broadcast(ACTION_DEVICE_DISCONNECTED, null, null);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mHandler.post(() -> {
                if (gatt != mGatt) return;
                // The charger is recognized by the service that holds the EVSE info
                // characteristic, not by a fixed service UUID.
                UUID infoId = UUID.fromString(CharacteristicID.CHARACTERISTIC_ID[CharacteristicID.CH_ID_EVSE_INFO]);
                for (BluetoothGattService service : gatt.getServices()) {
                    // A failed discovery status matches no service and falls through to the
                    // disconnect below.
                    if (status == BluetoothGatt.GATT_SUCCESS && service.getCharacteristic(infoId) != null) {
                        mChargerInfo.setService(service.getUuid().toString());
                        mChargerInfo.setCharacteristic(CharacteristicID.CHARACTERISTIC_ID);
                        mChargerInfo.setConnect(true);
                        broadcast(ACTION_DEVICE_CONNECTED, null, null);
                        return;
                    }
                }
                Log.e(TAG, "charger service not found");
                // Without a matching service the link is dropped and reported as a disconnect.
                close();
                broadcast(ACTION_DEVICE_DISCONNECTED, null, null);
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The value is taken here on the callback thread, not inside the posted task.
            byte[] value = characteristic.getValue();
            mHandler.post(() -> {
                if (gatt != mGatt) return;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    broadcast(ACTION_READ_SUCCESS, characteristic.getUuid().toString(), value);
                }
                // Runs whatever the status, so a failed read does not stall the queue.
                operationDone();
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mHandler.post(() -> {
                if (gatt != mGatt) return;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    broadcast(ACTION_WRITE_SUCCESS, characteristic.getUuid().toString(), null);
                }
                operationDone();
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mHandler.post(() -> {
                if (gatt != mGatt) return;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    broadcast(ACTION_WRITE_DESCRIPTOR_SUCCESS, descriptor.getCharacteristic().getUuid().toString(), null);
                }
                operationDone();
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            mHandler.post(() -> {
                if (gatt != mGatt) return;
                // Notifications are not queued operations and never call operationDone.
                broadcast(ACTION_NOTIFICATION, characteristic.getUuid().toString(), value);
            });
        }
    };
}
