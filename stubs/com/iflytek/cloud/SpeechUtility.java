/*
 * Stand-in for the iFlytek speech SDK, which no registry serves: only the members this app calls.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    /** Takes the app's "appid=..." parameters; the stand-in checks none. */
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
