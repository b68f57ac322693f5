package com.lge.lgevcharger.data;

/**
 * Result of a charger password change or reset: setup "complete" or "error", and the error code.
 */
public class AuthNotiData {
    private String setup;
    private String error_code;

    public AuthNotiData() {
    }

    public String getSetup() {
        return setup;
    }

    public void setSetup(String setup) {
        this.setup = setup;
    }

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }
}
