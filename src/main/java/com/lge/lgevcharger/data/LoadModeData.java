package com.lge.lgevcharger.data;

/**
 * Load management mode, "on" or "off".
 */
public class LoadModeData {

    /**
     * Holds the charger's text as sent; it is not checked against "on" or "off".
     */
    private String mode;

    public LoadModeData() {
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
