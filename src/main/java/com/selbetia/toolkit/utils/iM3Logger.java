/*
 * Thin wrappers over android.util.Log for the verbose, debug, warn and error levels. They use the
 * fixed tag, or a caller's tag where one is passed.
 */
package com.selbetia.toolkit.utils;

import android.util.Log;

/**
 * Logs through android.util.Log under one tag, or the tag given.
 */
public final class iM3Logger
{
    /**
     * The tag for every overload that takes no tag.
     */
    private static final String TAG = "iM3";

    private iM3Logger()
    {}

    public static void v(String message)
    {
        Log.v(TAG, message);
    }

    public static void d(String message)
    {
        Log.d(TAG, message);
    }

    public static void d(Throwable throwable)
    {
        // The throwable overloads log its message with the stack trace.
        Log.d(TAG, throwable.getMessage(), throwable);
    }

    /**
     * Passes the caller's tag through, as iM3AsyncTask does with its task name.
     */
    public static void d(String tag, String message)
    {
        Log.d(tag, message);
    }

    public static void w(String message)
    {
        Log.w(TAG, message);
    }

    public static void w(Throwable throwable)
    {
        Log.w(TAG, throwable.getMessage(), throwable);
    }

    public static void w(String tag, String message)
    {
        Log.w(tag, message);
    }

    public static void e(Throwable throwable)
    {
        Log.e(TAG, throwable.getMessage(), throwable);
    }
}
