/*
 * Stand-in for the iFlytek speech SDK, which no registry serves: only the members this app calls.
 */
package com.iflytek.cloud;

/** A recognition result: a JSON string that JsonParser.parseIatResult reads the words from. */
public class RecognizerResult {

    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
