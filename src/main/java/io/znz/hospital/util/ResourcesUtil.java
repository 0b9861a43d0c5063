/*
 * Looks up colours through the application context and converts dp values to pixels.
 */
package io.znz.hospital.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import io.znz.hospital.App;

/**
 * Resource helpers.
 */
public class ResourcesUtil {

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(App.get(), colorRes);
    }

    public static int dip2px(Context context, int dp) {
        // Adding 0.5f before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // giving 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
