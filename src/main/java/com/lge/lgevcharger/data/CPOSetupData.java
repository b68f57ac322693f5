/*
 * Carries five string settings, set together by the five-argument constructor or one at a time
 * through setters after the no-argument constructor. Values are stored and returned as given, with
 * no parsing or checks, and any field not set stays null.
 */
package com.lge.lgevcharger.data;

public class CPOSetupData {

    private String cpo_url;
    private String evse_ID;
    private String connectionStatus;
    private String auto_mode;
    private String mac_addr;

    public CPOSetupData() {
    }

    /**
     * Arguments map in order to cpo_url, evse_ID, connectionStatus, auto_mode and mac_addr; since
     * all five are strings, swapping two of them still compiles.
     */
    public CPOSetupData(String CPO_URL, String EVSE_ID, String connectionStatus, String auto_mode, String mac_addr) {
        this.cpo_url = CPO_URL;
        this.evse_ID = EVSE_ID;
        this.connectionStatus = connectionStatus;
        this.auto_mode = auto_mode;
        this.mac_addr = mac_addr;
    }

    public String getCpo_url() {
        return cpo_url;
    }

    public void setCpo_url(String CPO_URL) {
        this.cpo_url = CPO_URL;
    }

    public String getEvse_ID() {
        return evse_ID;
    }

    public void setEvse_ID(String EVSE_ID) {
        this.evse_ID = EVSE_ID;
    }

    public String getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(String connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public String getAuto_mode() {
        return auto_mode;
    }

    public void setAuto_mode(String auto_mode) {
        this.auto_mode = auto_mode;
    }

    public String getMac_addr() {
        return mac_addr;
    }

    public void setMac_addr(String mac_addr) {
        this.mac_addr = mac_addr;
    }
}
