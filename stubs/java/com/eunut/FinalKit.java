// Stand-in for the helper SDK's FinalKit, not the real library.
package com.eunut;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import java.io.File;

/**
 * Application helpers: preferences (file "final_kit"), strings, version name/code and cache folders.
 * init(context) must run first (in the Application).
 */
public class FinalKit {
    private static Context sContext;
    private static SharedPreferences sPrefs;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sPrefs = sContext.getSharedPreferences("final_kit", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        sPrefs.edit().putString(key, value).apply();
    }

    /** The stored string, or null when absent. */
    public static String fetchString(String key) {
        return sPrefs.getString(key, null);
    }

    public static void putBoolean(String key, boolean value) {
        sPrefs.edit().putBoolean(key, value).apply();
    }

    public static boolean fetchBoolean(String key, boolean def) {
        return sPrefs.getBoolean(key, def);
    }

    public static String getString(int resId) {
        return sContext.getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return sContext.getString(resId, args);
    }

    /** versionName of the app ("" if unknown). */
    public static String getVersion() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** versionCode of the app (0 if unknown). */
    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo() {
        try {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Sets the text, null as "". */
    public static void fill(TextView view, String text) {
        if (view != null) {
            view.setText(text == null ? "" : text);
        }
    }

    /** Path of the cache sub-folder (created), ending with a separator so a file name can be appended. */
    public static String getDiskCacheDir(String sub) {
        return getDiskCacheFile(sub).getAbsolutePath() + File.separator;
    }

    /** The cache sub-folder (created) under the external cache, or the internal one when there is none. */
    public static File getDiskCacheFile(String sub) {
        File base = sContext.getExternalCacheDir();
        if (base == null) {
            base = sContext.getCacheDir();
        }
        File dir = new File(base, sub);
        dir.mkdirs();
        return dir;
    }
}
