package com.lge.lgevcharger.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.lge.lgevcharger.utils.CharacteristicID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the EV charger, which is a device: it advertises through Robolectric's Bluetooth
 * shadows, accepts the GATT connection, serves the eleven characteristics of CharacteristicID from
 * its own state, applies each write to that state and answers it with a notification on the
 * written characteristic when the app enabled notifications there.
 */
public class StandInCharger {
    /** The stand-in's own service */
    public static final UUID SERVICE = UUID.fromString("6e4c0000-7a3b-4d1c-9f00-5e0c4a2b1d00");
    public static final String FACTORY_PASSWORD = "000000";
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int COMPANY_ID = 0xFFFF;
    private static final int PACKET_ROWS = 13;

    /** Wi-Fi networks in the chargers' range: SSID to password */
    private static final Map<String, String> sNetworks = new HashMap<>();

    public final String name;
    public final String serial;
    public final String address;
    // A newer charger reports multi-grouping and has voice guidance languages
    private final boolean mNewModel;

    /** A busy charger does not answer connections */
    public boolean accepting = true;
    public String password = FACTORY_PASSWORD;
    public String wifiSsid = "";
    public boolean wifiConnected = false;
    public boolean ethernetConnected = true;
    public String ipAddress;
    public String serverUrl = "";
    public String chargerId = "";
    public String autoMode = "off";
    public List<String> languages;
    public String sound = "on";
    public int volume = 3;
    public int testedVolume = -1;
    public String master = "off";
    public int maxCurrent = 32;
    public String multiGrouping = "off";
    public int groupId = 0;
    public String loadMode = "off";
    public int maxLoad = 0;
    /** Load group rows: [id, "m"|"s", "y"|"n", load] */
    public final List<String[]> loadList = new ArrayList<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<UUID> mNotifying = new HashSet<>();
    private JSONObject mPendingSet;
    private BluetoothGatt mGatt;
    private BluetoothGattCallback mPhone;
    private BluetoothGattService mService;

    /**
     * Switches two chargers on: a newer EVW011SK-SN and an older EVW011SK-SR, both advertising to
     * the phone's Bluetooth, which must be on.
     */
    public static List<StandInCharger> switchOn() {
        return Arrays.asList(new StandInCharger("EVW011SK-SN", "SN2301A0017", "12:34:56:78:9A:01", true),
                new StandInCharger("EVW011SK-SR", "SR2208B0042", "12:34:56:78:9A:02", false));
    }

    /** A Wi-Fi network within the chargers' reach. */
    public static void addWifiNetwork(String ssid, String password) {
        sNetworks.put(ssid, password);
    }

    public StandInCharger(String name, String serial, String address, boolean newModel) {
        this.name = name;
        this.serial = serial;
        this.address = address;
        mNewModel = newModel;
        factoryReset();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            throw new IllegalStateException("the phone's Bluetooth is off");
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::accept);
        shadowOf(scanner).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -60, 0));
    }

    private void factoryReset() {
        password = FACTORY_PASSWORD;
        wifiSsid = "";
        wifiConnected = false;
        ethernetConnected = true;
        ipAddress = "10.0.0." + (10 + address.charAt(address.length() - 1) - '0');
        serverUrl = "";
        chargerId = "";
        autoMode = "off";
        languages = mNewModel ? new ArrayList<>(Arrays.asList("english", "french")) : null;
        sound = "on";
        volume = 3;
        master = "off";
        maxCurrent = 32;
        multiGrouping = "off";
        groupId = 0;
        loadMode = "off";
        maxLoad = 0;
        loadList.clear();
    }

    /** Flags, complete local name, and the serial number as manufacturer data. */
    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        byte[] serialBytes = serial.getBytes(StandardCharsets.US_ASCII);
        out.write(serialBytes.length + 3);
        out.write(0xFF);
        out.write(COMPANY_ID & 0xFF);
        out.write(COMPANY_ID >> 8);
        out.write(serialBytes, 0, serialBytes.length);
        return out.toByteArray();
    }

    /** The master's group: itself and the slaves it manages. */
    public void setLoadGroup(int slaves, int load) {
        loadList.clear();
        loadList.add(new String[] {serial, "m", "y", String.valueOf(load)});
        for (int i = 1; i <= slaves; i++) {
            loadList.add(new String[] {String.format("%s-%02d", serial, i), "s", i % 2 == 0 ? "y" : "n", String.valueOf(load)});
        }
    }

    /** Drops the connection, as a charger that goes out of reach. */
    public void dropConnection() {
        if (mGatt != null) {
            shadowOf(mGatt).notifyDisconnection(address);
            mGatt = null;
        }
    }

    public boolean isConnected() {
        return mGatt != null;
    }

    // ---------------------------------------------------------------------------------------
    // GATT server
    // ---------------------------------------------------------------------------------------

    private void accept(BluetoothGatt gatt) {
        if (!accepting) return;
        mGatt = gatt;
        mNotifying.clear();
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        mService = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String id : CharacteristicID.CHARACTERISTIC_ID) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(id),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            mService.addCharacteristic(characteristic);
            shadowGatt.allowCharacteristicNotification(characteristic);
        }
        refreshValues();
        shadowGatt.addDiscoverableService(mService);
        mPhone = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Link());
        mHandler.post(() -> shadowGatt.notifyConnection(address));
    }

    /** Stands between the phone's GATT client and its callback: sees what the phone writes. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == mGatt) {
                mGatt = null;
            }
            mPhone.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mPhone.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            // read from the state as it is now, which may have changed since the last write
            refreshValues();
            mPhone.onCharacteristicRead(gatt, characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // applied before the write is acknowledged; the answers follow as notifications
            received(characteristic.getUuid(), new String(characteristic.getValue(), StandardCharsets.UTF_8));
            mPhone.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            UUID id = descriptor.getCharacteristic().getUuid();
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                mNotifying.add(id);
            } else {
                mNotifying.remove(id);
            }
            mPhone.onDescriptorWrite(gatt, descriptor, status);
        }
    }

    private static int index(UUID id) {
        for (int i = 0; i < CharacteristicID.CHARACTERISTIC_ID.length; i++) {
            if (UUID.fromString(CharacteristicID.CHARACTERISTIC_ID[i]).equals(id)) return i;
        }
        return -1;
    }

    /** What a read of each characteristic returns: its part of the state. */
    private void refreshValues() {
        for (BluetoothGattCharacteristic characteristic : mService.getCharacteristics()) {
            JSONObject state = state(index(characteristic.getUuid()));
            characteristic.setValue(state == null ? new byte[0] : state.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject state(int index) {
        try {
            switch (index) {
                case CharacteristicID.CH_ID_EVSE_INFO:
                    return new JSONObject().put("model_name", name).put("serial_number", serial).put("version", "1.4.2")
                            .put("cb_version", "2.0.7").put("ocpp_version", "1.6J").put("coc_version", "3.1.0");
                case CharacteristicID.CH_ID_AP_INFO_SETUP:
                    return new JSONObject().put("isWifiConfigured", wifiSsid.isEmpty() ? "no" : "yes")
                            .put("connectionStatusWifi", wifiConnected ? "connect" : "disconnect")
                            .put("connectionStatusEth", ethernetConnected ? "connect" : "disconnect")
                            .put("ip_addr", ipAddress);
                case CharacteristicID.CH_ID_CPO_SETUP:
                    return new JSONObject().put("cpo_url", serverUrl).put("evse_ID", chargerId)
                            .put("connectionStatus", serverUrl.isEmpty() ? "disconnect" : "connect")
                            .put("auto_mode", autoMode).put("mac_addr", address);
                case CharacteristicID.CH_ID_SYSTEM_SETUP:
                    JSONObject system = new JSONObject().put("sound", sound).put("volume", volume);
                    return languages == null ? system : system.put("language", new JSONArray(languages));
                case CharacteristicID.CH_ID_LOADMANAGEMENT_MASTER:
                    JSONObject masterState = new JSONObject().put("master", master).put("max_charging_current", String.valueOf(maxCurrent));
                    return mNewModel ? masterState.put("multi_grouping", multiGrouping).put("group_id", groupId) : masterState;
                case CharacteristicID.CH_ID_LOADMANAGEMENT_MODE:
                    return new JSONObject().put("mode", loadMode);
                default:
                    return null;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void received(UUID id, String value) {
        int index = index(id);
        try {
            JSONObject in = new JSONObject(value);
            switch (index) {
                case CharacteristicID.CH_ID_EVSE_INFO:
                    if (in.optBoolean("req_disconnect")) mHandler.post(this::dropConnection);
                    return;
                case CharacteristicID.CH_ID_AP_INFO_SETUP:
                    answer(id, response(joinWifi(in)));
                    return;
                case CharacteristicID.CH_ID_CPO_SETUP:
                    answer(id, response(setServer(in)));
                    return;
                case CharacteristicID.CH_ID_SYSTEM_SETUP:
                    JSONArray language = in.optJSONArray("language");
                    if (language != null) {
                        languages = new ArrayList<>();
                        for (int i = 0; i < language.length(); i++) languages.add(language.getString(i));
                    }
                    sound = in.getString("sound");
                    volume = in.getInt("volume");
                    answer(id, response("000"));
                    return;
                case CharacteristicID.CH_ID_VOLUME_TEST:
                    testedVolume = in.getInt("volume");
                    answer(id, response("000"));
                    return;
                case CharacteristicID.CH_ID_LOADMANAGEMENT_MASTER:
                    master = in.getString("master");
                    maxCurrent = in.getInt("max_charging_current");
                    if (mNewModel) {
                        multiGrouping = in.getString("multi_grouping");
                        groupId = in.getInt("group_id");
                    }
                    answer(id, response("000"));
                    return;
                case CharacteristicID.CH_ID_LOADMANAGEMENT_MODE:
                    loadMode = in.getString("mode");
                    answer(id, response("000"));
                    return;
                case CharacteristicID.CH_ID_LOADMANAGEMENT_LIST1:
                case CharacteristicID.CH_ID_LOADMANAGEMENT_LIST2:
                case CharacteristicID.CH_ID_LOADMANAGEMENT_LIST3:
                    loadPacket(index, in);
                    return;
                case CharacteristicID.CH_ID_EVSE_AUTH:
                    answer(id, auth(in));
                    return;
                default:
            }
        } catch (JSONException e) {
            answer(id, response("001"));
        } finally {
            refreshValues();
        }
    }

    private String joinWifi(JSONObject in) throws JSONException {
        String ssid = in.getString("ssid");
        if (!sNetworks.containsKey(ssid)) return "003";
        if (!sNetworks.get(ssid).equals(in.getString("pwd"))) return "002";
        String phoneIp = in.getString("ip");
        wifiSsid = ssid;
        wifiConnected = true;
        ethernetConnected = false;
        ipAddress = phoneIp.substring(0, phoneIp.lastIndexOf('.') + 1) + (100 + address.charAt(address.length() - 1) - '0');
        return "000";
    }

    private String setServer(JSONObject in) throws JSONException {
        String url = in.getString("cpo_url");
        try {
            URI uri = new URI(url);
            if (uri.getScheme() == null || uri.getHost() == null) return "004";
        } catch (Exception e) {
            return "004";
        }
        serverUrl = url;
        chargerId = in.getString("evse_ID");
        autoMode = in.getString("auto_mode");
        return "000";
    }

    private JSONObject auth(JSONObject in) throws JSONException {
        String type = in.getString("type");
        if (type.equals("reset_data")) {
            factoryReset();
            return new JSONObject().put("setup", "complete").put("error_code", "000");
        }
        boolean right = password.equals(in.getString("pwd"));
        if (type.equals("auth")) {
            return new JSONObject().put("auth_level", right ? (password.equals(FACTORY_PASSWORD) ? "0" : "1") : "")
                    .put("error_code", right ? "000" : "002");
        }
        if (right) password = in.getString("new_pwd");
        return new JSONObject().put("setup", right ? "complete" : "error").put("error_code", right ? "000" : "002");
    }

    /**
     * get: the whole list in three packets on 7, 8 and 9. set: three packets in the same places,
     * answered after the third; "012" when they don't add up.
     */
    private void loadPacket(int index, JSONObject in) throws JSONException {
        UUID id = UUID.fromString(CharacteristicID.CHARACTERISTIC_ID[index]);
        if (index == CharacteristicID.CH_ID_LOADMANAGEMENT_LIST1 && "get".equals(in.optString("type"))) {
            for (int packet = 0; packet < 3; packet++) {
                JSONArray rows = new JSONArray();
                for (int i = packet * PACKET_ROWS; i < Math.min(loadList.size(), (packet + 1) * PACKET_ROWS); i++) {
                    rows.put(new JSONObject().put("obj", new JSONArray(Arrays.asList(loadList.get(i)))));
                }
                JSONObject out = new JSONObject().put("cnt", rows.length()).put("list", rows);
                if (packet == 0) out.put("total", loadList.size()).put("max_load", maxLoad);
                answer(UUID.fromString(CharacteristicID.CHARACTERISTIC_ID[index + packet]), out);
            }
            return;
        }
        if (index == CharacteristicID.CH_ID_LOADMANAGEMENT_LIST1) {
            mPendingSet = in;
            mPendingSet.put("rows", new JSONArray());
        }
        if (mPendingSet == null) {
            answer(id, response("012"));
            return;
        }
        JSONArray list = in.getJSONArray("list");
        for (int i = 0; i < list.length(); i++) mPendingSet.getJSONArray("rows").put(list.getJSONArray(i));
        if (index < CharacteristicID.CH_ID_LOADMANAGEMENT_LIST3) return;

        JSONArray rows = mPendingSet.getJSONArray("rows");
        int total = mPendingSet.getInt("total");
        int max = mPendingSet.getInt("max_load");
        mPendingSet = null;
        if (rows.length() != total) {
            answer(id, response("012"));
            return;
        }
        loadList.clear();
        for (int i = 0; i < rows.length(); i++) {
            JSONArray row = rows.getJSONArray(i);
            loadList.add(new String[] {row.getString(0), row.getString(1), row.getString(2), row.getString(3)});
        }
        maxLoad = max;
        answer(id, response("000"));
    }

    private static JSONObject response(String code) {
        try {
            return new JSONObject().put("setup", code.equals("000") ? "complete" : "error").put("error_code", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A notification, sent only where the phone enabled it. */
    private void answer(UUID id, JSONObject message) {
        BluetoothGatt gatt = mGatt;
        if (gatt == null || !mNotifying.contains(id)) return;
        BluetoothGattCharacteristic characteristic = mService.getCharacteristic(id);
        byte[] value = message.toString().getBytes(StandardCharsets.UTF_8);
        mHandler.post(() -> {
            if (gatt != mGatt) return;
            characteristic.setValue(value);
            mPhone.onCharacteristicChanged(gatt, characteristic, value);
            refreshValues();
        });
    }
}
