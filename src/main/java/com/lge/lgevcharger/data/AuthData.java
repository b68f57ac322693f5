/*
 * Pairs two string values, an authorization level and an error code, set by the two-argument
 * constructor or by setters after the no-argument one; nothing is validated or converted.
 */
package com.lge.lgevcharger.data;

public class AuthData {
    private String auth_level;
    private String error_code;

    public AuthData() {
    }

    public AuthData(String auth_level, String error_code) {
        this.auth_level = auth_level;
        this.error_code = error_code;
    }

    public String getAuth_level() {
        return auth_level;
    }

    public void setAuth_level(String auth_level) {
        this.auth_level = auth_level;
    }

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }
}
