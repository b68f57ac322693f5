/*
 * Process-wide holder for the connected charger's session state: service name, characteristic IDs,
 * load-master flag, connection flag and location; values persist only in memory until overwritten.
 */
package com.lge.lgevcharger.utils;

import android.content.Context;

public class ChargerInfo {

    private final Context mContext;

    /**
     * Created lazily by getInstance and shared by all callers; it keeps the Context from the first
     * call, and later calls ignore their argument.
     */
    private static ChargerInfo mChargerInfo = null;

    private String mService;
    private String[] mCharacteristics;
    private boolean mLoadMasterState;
    private boolean mIsConnect;
    private int mLocation;

    public static ChargerInfo getInstance(Context context) {
        if (mChargerInfo == null) {
            mChargerInfo = new ChargerInfo(context);
        }
        return mChargerInfo;
    }

    private ChargerInfo(Context context) {
        this.mContext = context;
        mService = null;
        mCharacteristics = null;
        mLoadMasterState = false;
        mIsConnect = false;
        mLocation = 0;
    }

    public void setService(String name) {
        mService = name;
    }

    public String getService() {
        return mService;
    }

    /**
     * Stores the caller's array reference itself, so later changes to that array show through
     * getCharacteristic.
     */
    public void setCharacteristic(String[] characteristicID) {
        mCharacteristics = characteristicID;
    }

    public String[] getCharacteristic() {
        return mCharacteristics;
    }

    public void setMaster(boolean isMaster) {
        mLoadMasterState = isMaster;
    }

    public boolean getMaster() {
        return mLoadMasterState;
    }

    public void setConnect(boolean onoff) {
        mIsConnect = onoff;
    }

    public boolean getConnect() {
        return mIsConnect;
    }

    public void setLocation(int location) {
        mLocation = location;
    }

    public int getLocation() {
        return mLocation;
    }
}
