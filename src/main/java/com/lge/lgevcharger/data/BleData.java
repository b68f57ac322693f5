/*
 * Holds four public string fields set once by the constructor; the advInfo argument is stored in
 * reserved.
 */
package com.lge.lgevcharger.data;

public class BleData {
    public String name;
    public String serial;
    public String reserved;
    public String address;

    public BleData(String name, String serial, String advInfo, String address) {
        this.name = name;
        this.serial = serial;
        this.reserved = advInfo;
        this.address = address;
    }
}
