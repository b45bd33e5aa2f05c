// Stand-in for the iFlytek speech SDK (not served by any registry): only the members the game calls.
// createUtility records the app id; SpeechRecognizer.createRecognizer refuses (null) before it.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    static SpeechUtility utility = null;

    final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null && context != null && params != null && params.startsWith("appid=")) {
            utility = new SpeechUtility(params);
        }
        return utility;
    }
}
