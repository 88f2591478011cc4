/*
 * Writes an info-level message to the Android log under the given tag.
 */
package com.lanmerix.lib;

import android.util.Log;

public class ecLogUtil
{
    public static void ecLogInfo(String tag, String msg) {
        Log.i(tag, msg);
    }
}
