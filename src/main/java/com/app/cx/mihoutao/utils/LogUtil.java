/*
 * Writes info logs under one tag, and only while the public isLog switch is true.
 */
package com.app.cx.mihoutao.utils;

import android.util.Log;

public class LogUtil {
    public static boolean isLog = true;
    public static String TAG = "lc";

    public static void i(String log) {
        if(isLog){
            Log.i(TAG, log);
        }
    }
}
