package com.lge.lgevcharger.data;

/**
 * Result of a charger password change or reset: setup "complete" or "error", and the error code.
 */
public class AuthNotiData extends ResponseData {

    /**
     * The JSON mapping builds the object with this, then sets the fields.
     */
    public AuthNotiData() {
    }
}
