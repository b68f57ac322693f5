package com.lge.lgevcharger.data;

import java.util.ArrayList;

/**
 * Follow-up packet of a load list (second and third characteristic): a count and its rows.
 */
public class LoadSubListData {

    /**
     * cnt is the count the charger reports; it is not checked against the list, which stays null
     * if absent.
     */
    private int cnt;
    private ArrayList<LoadObejct> list;

    public LoadSubListData() {
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public ArrayList<LoadObejct> getList() {
        return list;
    }

    public void setList(ArrayList<LoadObejct> list) {
        this.list = list;
    }
}
