package com.lge.lgevcharger.data;

import java.util.List;

/**
 * One row of a load list as the charger sends it: {"obj":[id, "m"|"s", "y"|"n", load]}.
 */
public class LoadObejct {

    /**
     * Positions are fixed: 0 is the id, 1 "m" or "s", 2 "y" or "n", 3 the load, all strings.
     */
    private List<String> obj;

    public LoadObejct() {
    }

    public List<String> getObj() {
        return obj;
    }

    public void setObj(List<String> obj) {
        this.obj = obj;
    }
}
