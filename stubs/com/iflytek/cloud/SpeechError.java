// Stand-in for the iFlytek speech SDK: an error with its code in the message.
package com.iflytek.cloud;

public class SpeechError extends Exception {

    public SpeechError(int errorCode, String description) {
        super(description + " (" + errorCode + ")");
    }
}
