/*
 * Stand-in for the iFlytek speech SDK, which no registry serves: only the members this app calls.
 */
package com.iflytek.speech.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /** The words of a recognition result, or "" when the JSON carries none. */
    public static String parseIatResult(String json) {
        try {
            return new JSONObject(json).optString("text");
        } catch (JSONException e) {
            return "";
        }
    }
}
