/*
 * Reads the phone's Wi-Fi state through the system services: whether Wi-Fi is switched on, whether
 * the active network uses Wi-Fi, and the current SSID and IPv4 address joined as one string.
 */
package com.lge.lgevcharger.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

public class ChargerWifiManager {
    private static final String TAG = ChargerWifiManager.class.getSimpleName();

    private final Context mContext;

    /**
     * Single shared instance; the Context given on the first getInstance call is kept for the life
     * of the process.
     */
    private static ChargerWifiManager mWifiManager = null;

    private ChargerWifiManager(Context context) {
        this.mContext = context;
    }

    public static ChargerWifiManager getInstance(Context context) {
        if (mWifiManager == null) {
            mWifiManager = new ChargerWifiManager(context);
        }
        return mWifiManager;
    }

    public boolean isWifiEnable() {
        // Uses the application context to reach WifiManager, so the lookup is not bound to an
        // Activity.
        WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm.isWifiEnabled();
    }

    @SuppressLint("MissingPermission")
    public boolean isWifiConnected() {
        boolean isWifiConnect = false;
        // Below API 23 the active-network query is skipped, and the method returns false even when
        // Wi-Fi is up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {

                Network nw = cm.getActiveNetwork();
                NetworkCapabilities actNw = cm.getNetworkCapabilities(nw);
                // getNetworkCapabilities yields null when there is no active network, leaving the
                // result false.
                if (actNw != null) {
                    isWifiConnect = actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                }
            }
        } else {
            Log.d(TAG, "android version is low");
        }
        return isWifiConnect;
    }

    public String getConnectWifiInfo() {
        WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifi = wm.getConnectionInfo();
        String ssid = wifi.getSSID();
        int wIp = wifi.getIpAddress();
        // The int holds the address with its first octet in the low byte, so bytes are taken from
        // low to high; for example 0x0100A8C0 gives 192.168.0.1.
        String ipAddr = String.format("%d.%d.%d.%d", (wIp & 0xff), (wIp >> 8 & 0xff), (wIp >> 16 & 0xff), (wIp >> 24 & 0xff));
        return ssid + "," + ipAddr;
    }
}
