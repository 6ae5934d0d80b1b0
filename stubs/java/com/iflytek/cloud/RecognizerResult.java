// Stand-in for the iFlytek speech SDK (com.iflytek.cloud.RecognizerResult), not served: the recognised text of a session, as the service's JSON.
package com.iflytek.cloud;

public class RecognizerResult {

    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
