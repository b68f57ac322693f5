/*
 * Fixed indices for the charger's GATT characteristics, each paired with a UUID string in
 * CHARACTERISTIC_ID; JsonParser switches on these indices to pick the class a characteristic's
 * JSON is read into.
 */
package com.lge.lgevcharger.utils;

public class CharacteristicID {

    public static final int CH_ID_EVSE_INFO = 0x00;
    public static final int CH_ID_AP_INFO_SETUP = 0x01;
    public static final int CH_ID_CPO_SETUP = 0x02;
    public static final int CH_ID_SYSTEM_SETUP = 0x03;
    public static final int CH_ID_VOLUME_TEST = 0x04;

    public static final int CH_ID_LOADMANAGEMENT_MASTER = 0x05;
    public static final int CH_ID_LOADMANAGEMENT_MODE = 0x06;
    public static final int CH_ID_LOADMANAGEMENT_LIST1 = 0x07;
    public static final int CH_ID_LOADMANAGEMENT_LIST2 = 0x08;
    public static final int CH_ID_LOADMANAGEMENT_LIST3 = 0x09;
    public static final int CH_ID_EVSE_AUTH = 0x0A;

    /**
     * Position in this array equals the matching CH_ID_ value, so
     * CHARACTERISTIC_ID[CH_ID_EVSE_AUTH] (index 10) is the last entry; adding an ID means
     * appending a UUID at the same index.
     */
    public static final String[] CHARACTERISTIC_ID = { "942A9AFC-D2B6-4045-93E9-44279B54100E", "F0F67407-51CF-4A76-A3F0-BDF6216F8E3B",
            "7BA194F6-DEBD-4D20-A374-7E05296604AE", "E0EF6343-52E8-4875-BB25-B5B64656EB84", "F6F188E8-D926-405F-9A54-8511D67272AE",
            "96F82BF2-FFE0-4F8D-AF9F-1F2CC1889DFB", "9DE92A4D-9B86-4CB1-90FE-BF565BF45DD5", "9AE47DFE-9E7E-4267-817A-CE88DEE61B0F",
            "9A4B09CE-7183-4A3C-BAA1-FF9071929246", "910025C1-E65B-4B47-9AA8-AB41A50D9DF3", "9fef09b3-60c5-4756-a9f8-6e713e5d220d"  };

}
