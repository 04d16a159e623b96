/*
 * Stand-in for the iFlytek speech SDK, which no registry serves: only the members this app calls.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
