package com.lge.lgevcharger.data;

import java.util.ArrayList;

/**
 * Voice settings with the list of guidance languages.
 */
public class SystemSetupData extends SystemData {

    /**
     * Null when the charger sends no language list; otherwise the charger's order is kept.
     */
    private ArrayList<String> language;

    public SystemSetupData() {
    }

    public ArrayList<String> getLanguage() {
        return language;
    }

    public void setLanguage(ArrayList<String> language) {
        this.language = language;
    }
}
