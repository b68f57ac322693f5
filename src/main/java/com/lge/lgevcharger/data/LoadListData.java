/*
 * Groups a list of LoadObejct entries with three integer counters, total, cnt and max_load, set
 * together by the constructor or separately by setters.
 */
package com.lge.lgevcharger.data;

import java.util.List;

public class LoadListData {

    private int total;
    private int cnt;
    private int max_load;
    private List<LoadObejct> list;

    public LoadListData() {
    }

    public LoadListData(int total, int cnt, int max_load, List<LoadObejct> loadList) {
        this.total = total;
        this.cnt = cnt;
        this.max_load = max_load;
        // The list reference is stored as given, so later changes to the caller's list show up
        // through getList.
        this.list = loadList;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public int getMax_load() {
        return max_load;
    }

    public void setMax_laod(int max_load) {
        this.max_load = max_load;
    }

    public List<LoadObejct> getList() {
        return list;
    }

    public void setList(List<LoadObejct> list) {
        this.list = list;
    }
}
