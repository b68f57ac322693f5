/*
 * Turns a numeric charger message code, plus the screen the user is on, into a string resource for
 * an error popup; the three-digit string codes sit alongside as constants.
 */
package com.lge.lgevcharger.utils;

import com.lge.lgevcharger.R;

public class ChargerErrorCode {
    public static final String CODE_NONE_ERROR = "000";
    public static final String CODE_PARSE_ERROR = "001";
    public static final String CODE_PW_ERROR = "002";
    public static final String CODE_SSID_ERROR = "003";
    public static final String CODE_CONNECT_ERROR = "004";
    public static final String CODE_EVSE_ERROR = "005";
    public static final String CODE_MASTER_ERROR = "006";
    public static final String CODE_WIFI_ERROR = "007";
    public static final String CODE_SETUP_ERROR = "008";

    /**
     * Several message codes share one popup and some depend on workingMenu, so the resource number
     * often differs from msgCode; for example msgCode 2 gives pop_error_code001.
     */
    public static int getResIdErrCode(int msgCode, int workingMenu) {
        switch (msgCode) {
            case 1:
            case 3:
            case 4:
                // Codes 1, 3 and 4 give code002 only when workingMenu is 1; every other menu
                // value, including unexpected ones, falls to code003.
                if (workingMenu == 1) {
                    return R.string.pop_error_code002;
                } else {
                    return R.string.pop_error_code003;
                }
            // Code 5 checks menu 2 first: with menu 2 it gives code007, with menu 1 code002, and
            // with menu 0 code003.
            case 5:
                if (workingMenu == 2) {
                    return R.string.pop_error_code007;
                } else if (workingMenu == 1) {
                    return R.string.pop_error_code002;
                } else {
                    return R.string.pop_error_code003;
                }
            case 6:
                return R.string.pop_error_code004;
            case 7:
                return R.string.pop_error_code005;
            case 8:
                return R.string.pop_error_code006;
            case 9:
                return R.string.pop_error_code009;
            case 12:
                return R.string.pop_error_code012;
            case 13:
                // Code 13 has two wordings: code013 for menu 0 and code013_1 for any other menu.
                if (workingMenu == 0) {
                    return R.string.pop_error_code013;
                } else {
                    return R.string.pop_error_code013_1;
                }
            case 16:
                return R.string.pop_error_code016;
            case 18:
                return R.string.pop_error_code018;
            case 15:
                return R.string.pop_error_code015;
            case 11:
                return R.string.pop_error_code011;
            case 14:
                return R.string.pop_error_code014;
            case 2:
                return R.string.pop_error_code001;
            // Code 0 and any unlisted code, such as 10 or 17, fall through to the same code007
            // resource.
            case 0:
            default:
                return R.string.pop_error_code007;
        }
    }
}
