/*
 * Holds four string values for network setup state, filled either all at once by the four-argument
 * constructor or one by one through setters after the no-argument constructor. No value is parsed
 * or checked: each getter returns exactly what was last stored, and any field left unset stays
 * null.
 */
package com.lge.lgevcharger.data;

public class ApInfoSetupData {

    private String isWifiConfigured;
    private String connectionStatusWifi;
    private String connectionStatusEth;
    private String ip_addr;

    /**
     * Leaves all four fields null until the setters run.
     */
    public ApInfoSetupData() {
    }

    public ApInfoSetupData(String isWifiConfigured, String connectionStatusWifi, String connectionStatusEth, String ip_addr) {
        this.isWifiConfigured = isWifiConfigured;
        this.connectionStatusWifi = connectionStatusWifi;
        this.connectionStatusEth = connectionStatusEth;
        this.ip_addr = ip_addr;
    }

    public void setIsWifiConfigured(String isWifiConfigured) {
        this.isWifiConfigured = isWifiConfigured;
    }

    public void setConnectionStatusWifi(String connectionStatusWifi) {
        this.connectionStatusWifi = connectionStatusWifi;
    }

    public void setConnectionStatusEth(String connectionStatusEth) {
        this.connectionStatusEth = connectionStatusEth;
    }

    public void setIp_addr(String ip_addr) {
        this.ip_addr = ip_addr;
    }

    public String getIsWifiConfigured() {
        return isWifiConfigured;
    }

    public String getConnectionStatusWifi() {
        return connectionStatusWifi;
    }

    public String getConnectionStatusEth() {
        return connectionStatusEth;
    }

    public String getIp_addr() {
        return ip_addr;
    }
}
