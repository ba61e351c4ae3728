// Stand-in for part of a utility library: logging.
package com.vise.common_utils.b;

import android.util.Log;

public class a_2 {
    private static final String TAG = "vise";

    public static void b(String message) {
        Log.e(TAG, message);
    }

    public static void c(String message) {
        Log.i(TAG, message);
    }
}
