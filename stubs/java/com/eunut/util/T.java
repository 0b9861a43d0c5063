// Stand-in for the helper SDK's toast helper T, not the real library.
package com.eunut.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast shortcuts. A null context (e.g. a detached fragment) shows nothing.
 */
public class T {

    public static void showLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    public static void showShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String msg, int duration) {
        if (context != null) {
            Toast.makeText(context, msg, duration).show();
        }
    }
}
