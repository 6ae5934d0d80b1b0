// Stand-in for the iFlytek speech SDK (com.iflytek.cloud.SpeechUtility), not served: the SDK's set-up with the app id (plain: nothing to set up on this host).
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private SpeechUtility() {
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
