/*
 * Holds four setup values, three strings and an integer group id, filled by the four-argument
 * constructor or by setters after the no-argument constructor. The strings are kept as given with
 * no numeric parsing, including max_charging_current, so callers must convert them themselves.
 */
package com.lge.lgevcharger.data;

public class MasterSetupData {

    private String master;
    private String max_charging_current;
    private String multi_grouping;
    private int group_id;

    /**
     * Leaves the strings null and group_id at 0 until they are set.
     */
    public MasterSetupData() {
    }

    public MasterSetupData(String master, String max_charging_current, String multi_grouping, int group_id) {
        this.master = master;
        this.max_charging_current = max_charging_current;
        this.multi_grouping = multi_grouping;
        this.group_id = group_id;
    }

    public String getMaster() {
        return master;
    }

    public void setMaster(String master) {
        this.master = master;
    }

    public String getMax_charging_current() {
        return max_charging_current;
    }

    public void setMax_charging_current(String max_charging_current) {
        this.max_charging_current = max_charging_current;
    }

    public String getMulti_grouping() {
        return multi_grouping;
    }

    public void setMulti_grouping(String multi_grouping) {
        this.multi_grouping = multi_grouping;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }
}
