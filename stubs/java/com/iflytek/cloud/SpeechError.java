// Stand-in for the iFlytek speech SDK (com.iflytek.cloud.SpeechError), not served: a failed speech session, with its code and description.
package com.iflytek.cloud;

public class SpeechError extends Exception {

    private final int errorCode;

    private final String errorDescription;

    public SpeechError(int errorCode, String errorDescription) {
        super(errorDescription);
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    @Override
    public String toString() {
        return errorDescription + "(" + errorCode + ")";
    }
}
