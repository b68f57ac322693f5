/*
 * Turns JSON text read from a charger characteristic or response into the matching data class, and
 * turns data objects back into JSON with Jackson. The caller passes a command value: a
 * CharacteristicID index or a Constants handler code. That value alone picks the target class,
 * except for system setup, where the stored location setting also decides. A new ObjectMapper is
 * built for each call, so no mapper state is shared between calls.
 */
package com.lge.lgevcharger.utils;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lge.lgevcharger.data.ApInfoSetupData;
import com.lge.lgevcharger.data.AuthData;
import com.lge.lgevcharger.data.AuthNotiData;
import com.lge.lgevcharger.data.CPOSetupData;
import com.lge.lgevcharger.data.EvseInfoData;
import com.lge.lgevcharger.data.LoadListData;
import com.lge.lgevcharger.data.LoadModeData;
import com.lge.lgevcharger.data.LoadSubListData;
import com.lge.lgevcharger.data.MasterSetupData;
import com.lge.lgevcharger.data.ResponseData;
import com.lge.lgevcharger.data.SystemData;
import com.lge.lgevcharger.data.SystemSetupData;

public class JsonParser {
    private final Context mContext;

    /**
     * Lazily created shared instance; the constructor is also public, so callers can make separate
     * instances bound to other contexts.
     */
    private static JsonParser mJasonparser = null;


    public static JsonParser getInstance(Context context) {
        if (mJasonparser == null) {
            mJasonparser = new JsonParser(context);
        }
        return mJasonparser;
    }

    public JsonParser(Context context) {
        this.mContext = context;
    }

    /**
     * Returns null when Cmd matches no case, for example Constants.CHARGER_AUTH_NOTI (102); the
     * caller must check for null and cast to the class the case chose. Malformed JSON or fields
     * the target class cannot map make readValue throw JsonProcessingException, which reaches the
     * caller unhandled.
     */
    public Object JsonToObject(String strJson, int Cmd) throws JsonProcessingException {
        Object psObject = null;
        switch (Cmd) {
            case CharacteristicID.CH_ID_EVSE_INFO:
                ObjectMapper objectMapper0 = new ObjectMapper();
                psObject = objectMapper0.readValue(strJson, EvseInfoData.class);
                break;

            case CharacteristicID.CH_ID_AP_INFO_SETUP:
                ObjectMapper objectMapper1 = new ObjectMapper();
                psObject = objectMapper1.readValue(strJson, ApInfoSetupData.class);
                break;
            case CharacteristicID.CH_ID_CPO_SETUP:
                ObjectMapper objectMapper2 = new ObjectMapper();
                // Only the CPO setup case ignores letter case in JSON field names, so a key such
                // as "URL" still binds to a property named url.
                objectMapper2.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
                psObject = objectMapper2.readValue(strJson, CPOSetupData.class);
                break;
            case CharacteristicID.CH_ID_SYSTEM_SETUP:
                // Reads the location setting on every call: a stored 1 selects SystemData, and any
                // other value selects SystemSetupData, including -1 when the key was never saved
                // and 0 after a preferences error.
                int loc = Config.getInt(KeyString.KEY_APP_SETTINGS_LOC, mContext);
                if(loc != 1){
                    ObjectMapper objectMapper3 = new ObjectMapper();
                    psObject = objectMapper3.readValue(strJson, SystemSetupData.class);
                }else{
                    ObjectMapper objectMapper3 = new ObjectMapper();
                    psObject = objectMapper3.readValue(strJson, SystemData.class);
                }

                break;
            case CharacteristicID.CH_ID_LOADMANAGEMENT_MASTER:
                ObjectMapper objectMapper5 = new ObjectMapper();
                psObject = objectMapper5.readValue(strJson, MasterSetupData.class);
                break;
            case CharacteristicID.CH_ID_LOADMANAGEMENT_MODE:
                ObjectMapper objectMapper6 = new ObjectMapper();
                psObject = objectMapper6.readValue(strJson, LoadModeData.class);
                break;
            case CharacteristicID.CH_ID_LOADMANAGEMENT_LIST1:
                ObjectMapper objectMapper7 = new ObjectMapper();
                psObject = objectMapper7.readValue(strJson, LoadListData.class);
                break;
            case CharacteristicID.CH_ID_LOADMANAGEMENT_LIST2:
                ObjectMapper objectMapper8 = new ObjectMapper();
                // Lists 2 and 3 share the LoadSubListData shape; only list 1 uses LoadListData.
                psObject = objectMapper8.readValue(strJson, LoadSubListData.class);
                break;
            case CharacteristicID.CH_ID_LOADMANAGEMENT_LIST3:
                ObjectMapper objectMapper9 = new ObjectMapper();
                psObject = objectMapper9.readValue(strJson, LoadSubListData.class);
                break;
            // The auth characteristic maps to AuthNotiData, while the CHARGER_AUTH handler code
            // below maps to AuthData.
            case CharacteristicID.CH_ID_EVSE_AUTH:
                ObjectMapper objectMapper10 = new ObjectMapper();
                psObject = objectMapper10.readValue(strJson, AuthNotiData.class);
                break;
            case Constants.CHARGER_RESPONSE:
                ObjectMapper objectMapper100 = new ObjectMapper();
                psObject = objectMapper100.readValue(strJson, ResponseData.class);
                break;
            case Constants.CHARGER_AUTH:
                ObjectMapper objectMapper101 = new ObjectMapper();
                psObject = objectMapper101.readValue(strJson, AuthData.class);
                break;
            default:
                break;
        }

        return psObject;
    }

    /**
     * Serializes writeData through its getters, the reverse of JsonToObject; mode is not used. A
     * failure returns an empty string.
     */
    public String ObjectToJson(Object writeData, int mode) {
        String jsonString = "";
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            jsonString = objectMapper.writeValueAsString(writeData);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

}
