/*
 * Process-wide mutable setting held in a static field, default 1.
 */
package com.mitabex.dartbotcar2;

public class Constance {

    public static int playType = 1;

}
