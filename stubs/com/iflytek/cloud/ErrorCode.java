/*
 * Stand-in for the iFlytek speech SDK, which no registry serves: only the members this app calls.
 */
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** No speech was given. */
    public static final int MSP_ERROR_NO_DATA = 10118;
}
