// Stand-in for Meta Audience Network SDK AdError: an ad error with a message (the ad stand-ins report none).
package com.facebook.ads;

public class AdError {
    private final int errorCode;
    private final String errorMessage;

    private AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
