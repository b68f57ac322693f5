package com.lge.lgevcharger.data;

/**
 * Voice settings without a language list (region 1).
 */
public class SystemData {

    private String sound;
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
