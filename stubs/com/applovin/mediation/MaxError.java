// Stand-in for AppLovin MAX's MaxError.
package com.applovin.mediation;

public class MaxError {
    /** The code the stand-ins give a request whose ad unit id is blank. */
    public static final int INVALID_AD_UNIT_ID = -5603;

    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
