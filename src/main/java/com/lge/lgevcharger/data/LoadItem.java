/*
 * Stores one item's serial, two string flags and an integer maximum load, read and written through
 * getters and setters.
 */
package com.lge.lgevcharger.data;

public class LoadItem {

    private String serial;
    private String isMaster;
    private String isMgr;
    private int maxLoad;


    /**
     * Package-private, so only classes in this package can create an empty item; its strings start
     * null and maxLoad starts at 0.
     */
    LoadItem() {
    }

    public LoadItem(String serial, String isMaster, String isMgr, int maxLoad) {
        this.serial = serial;
        this.isMaster = isMaster;
        this.isMgr = isMgr;
        this.maxLoad = maxLoad;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getIsMaster() {
        return isMaster;
    }

    public void setIsMaster(String isMaster) {
        this.isMaster = isMaster;
    }

    public String getIsMgr() {
        return isMgr;
    }

    public void setIsMgr(String isMgr) {
        this.isMgr = isMgr;
    }

    public int getMaxLoad() {
        return maxLoad;
    }

    public void setMaxLoad(int maxLoad) {
        this.maxLoad = maxLoad;
    }
}
