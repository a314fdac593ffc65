// Stand-in for the bigapple library's Validators: not the real library; only what the app calls.
package com.winupon.andframe.bigapple.utils;

public class Validators {

    /** null or "" (not trimmed). */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
