package com.lge.lgevcharger.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Voice settings without a language list (region 1); a language list the charger sends is ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemData {

    private String sound;
    /**
     * Stays 0 when the charger's JSON has no volume, just as sound stays null.
     */
    private int volume;

    public SystemData() {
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
