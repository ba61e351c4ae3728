// Stand-in for part of a base library: toasts.
package com.vise.common_base.c;

import android.content.Context;
import android.widget.Toast;

public class a_2 {

    public static void a(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
