/*
 * Shared numeric constants: timeout intervals and handler message codes.
 */
package com.lge.lgevcharger.utils;

public class Constants {
    //time out interval value
    public static final int TIMER_INTERVAL_RECEIVEDATA = 1;
    /**
     * The handler codes 100 to 102 lie outside the characteristic range 0x00 to 0x0A, so
     * JsonParser can switch on both sets in one statement.
     */
    public static final int TIMER_INTERVAL_SEARCH = 20;
    public static final int TIMER_INTERVAL_CONNECT = 30;
    public static final int TIMER_INTERVAL_DISCONNECT = 5;
    public static final int TIMER_INTERVAL_SEARCHREFRESH = 30;
    public static final int TIMER_INTERVAL_SERVERSETUPRESP = 60;
    public static final int TIMER_INTERVAL_APSETUPRESP = 300;
    public static final int TIMER_INTERVAL_DEFAULTRESP = 6;
    public static final int TIMER_INTERVAL_LOAD = 20;

    //message for handler
    public static final int CHARGER_RESPONSE = 100;
    public static final int CHARGER_AUTH = 101;
    public static final int CHARGER_AUTH_NOTI = 102;
}
