// Stand-in for the share SDK's entry class, not the real library.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

/**
 * Sharing goes through the system share sheet, so there is no platform to register: init only logs.
 */
public class ShareSDK {
    public static void initSDK(Context context) {
        Log.d("ShareSDK", "init for " + context.getPackageName());
    }
}
