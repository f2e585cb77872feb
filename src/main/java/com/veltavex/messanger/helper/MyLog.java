/*
 * Writes error messages to Android's log under the tag messanger.
 */
package com.veltavex.messanger.helper;

import android.util.Log;

public class MyLog {
    public static void e(String message) {
        Log.e("messanger", message);
    }
}
