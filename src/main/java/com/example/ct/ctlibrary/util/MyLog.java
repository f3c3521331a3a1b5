/*
 * Writes info messages through android.util.Log while enabled is set, dropping every message
 * tagged MyListView.
 */
package com.example.ct.ctlibrary.util;

import android.util.Log;

public class MyLog {
    private static boolean enabled = true ;
    public static void i(String tag, String string) {
        if (enabled) {
            if (tag != "" && tag.equals("MyListView") == false) {
                Log.i(tag, string);
            }
        }
    }
}
