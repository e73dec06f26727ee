/*
 * Writes debug and error lines to Android's log under the tag East2West; the overloads with an
 * important flag log exactly as the ones without it do.
 */
package com.mellevex.east2westsdk;

import android.util.Log;

// 日志，第二个参数标记重要的日志
public class Logger {
    private static final String TAG = "East2West";

    public static void LOGD(String msg)
    {
        Log.d(TAG, msg);
    }

    public static void LOGD(String msg, boolean important)
    {
        Log.d(TAG, msg);
    }

    public static void LOGE(String msg)
    {
        Log.e(TAG, msg);
    }

    public static void LOGE(String msg, boolean important)
    {
        Log.e(TAG, msg);
    }
}
