/*
 * Stand-in for the iFlytek speech SDK, which no registry serves: only the members this app calls.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

    public SpeechError(int errorCode, String description) {
        super(errorCode + ": " + description);
    }
}
