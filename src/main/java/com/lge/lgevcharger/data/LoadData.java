/*
 * Describes one load entry with an index, an id, an integer value, a mode string and a selection
 * flag, all mutable through setters. It is Serializable, so instances can be passed in serialized
 * form. The copy constructor lets a caller edit a duplicate without changing the source object.
 */
package com.lge.lgevcharger.data;

import java.io.Serializable;

public class LoadData implements Serializable {

    private int loadIdx;
    private String loadId;
    private int loadValue;
    private String loadMode;
    private boolean select;

    public LoadData(int loadIdx, String loadId, int loadValue, String loadMode, boolean select) {
        this.loadIdx = loadIdx;
        this.loadId = loadId;
        this.loadValue = loadValue;
        this.loadMode = loadMode;
        this.select = select;
    }

    /**
     * Copies field by field; the two strings are shared references, which cannot cause shared
     * edits because String is immutable. Passing null throws NullPointerException.
     */
    public LoadData(LoadData load) {
        this.loadIdx = load.loadIdx;
        this.loadId = load.loadId;
        this.loadValue = load.loadValue;
        this.loadMode = load.loadMode;
        this.select = load.select;
    }


    public int getLoadIdx() {
        return loadIdx;
    }

    public void setLoadIdx(int loadIdx) {
        this.loadIdx = loadIdx;
    }

    public String getLoadId() {
        return loadId;
    }

    public void setLoadId(String loadId) {
        this.loadId = loadId;
    }

    public int getLoadValue() {
        return loadValue;
    }

    public void setLoadValue(int loadValue) {
        this.loadValue = loadValue;
    }

    public String getLoadMode() {
        return loadMode;
    }

    public void setLoadMode(String loadMode) {
        this.loadMode = loadMode;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
