package com.lge.lgevcharger.data;

import java.util.ArrayList;

/**
 * Voice settings with the list of guidance languages.
 */
public class SystemSetupData {

    private ArrayList<String> language;
    private String sound;
    private int volume;

    public SystemSetupData() {
    }

    public ArrayList<String> getLanguage() {
        return language;
    }

    public void setLanguage(ArrayList<String> language) {
        this.language = language;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
