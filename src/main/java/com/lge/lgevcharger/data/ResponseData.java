/*
 * Pairs a setup string with an error code string, set together by the constructor or one at a time
 * by setters; values are neither checked nor converted.
 */
package com.lge.lgevcharger.data;

public class ResponseData {
    private String setup;
    private String error_code;

    public ResponseData() {

    }

    public ResponseData(String setup, String error_code) {
        this.setup = setup;
        this.error_code = error_code;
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
