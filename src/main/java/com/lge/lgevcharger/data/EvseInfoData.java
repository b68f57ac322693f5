/*
 * Holds six string values describing a device: a model name, a serial number and four version
 * strings. They are filled either by the six-argument constructor or through the setters after the
 * no-argument constructor. Each getter returns what was last stored without conversion, and unset
 * fields stay null.
 */
package com.lge.lgevcharger.data;

public class EvseInfoData {

    private String model_name;
    private String serial_number;
    private String version;
    private String cb_version;
    private String ocpp_version;
    private String coc_version;

    public EvseInfoData() {

    }

    /**
     * The name and serial arguments go to model_name and serial_number; the remaining four keep
     * their field names, in the same order as the parameters.
     */
    public EvseInfoData(String name, String serial, String version, String cb_version, String ocpp_version, String coc_version) {

        this.model_name = name;
        this.serial_number = serial;
        this.version = version;
        this.cb_version = cb_version;
        this.ocpp_version = ocpp_version;
        this.coc_version = coc_version;
    }

    public String getmodel_name() {
        return model_name;
    }

    public String getserial_number() {
        return serial_number;
    }

    public String getversion() {
        return version;
    }

    public String getcb_version() {
        return cb_version;
    }

    public String getocpp_version() {
        return ocpp_version;
    }

    public String getCoc_version() {
        return coc_version;
    }

    public void setmodel_name(String mModel_name) {
        this.model_name = mModel_name;
    }

    public void setserial_number(String mSerial_number) {
        this.serial_number = mSerial_number;
    }

    public void setversion(String mVersion) {
        this.version = mVersion;
    }

    public void setcb_version(String mCb_version) {
        this.cb_version = mCb_version;
    }

    public void setocpp_version(String mOcpp_version) {
        this.ocpp_version = mOcpp_version;
    }

    public void setCoc_version(String coc_version) {
        this.coc_version = coc_version;
    }
}
