// Stand-in for the helper SDK's GsonUtil, not the real library.
package com.eunut.util;

import com.google.gson.Gson;

/**
 * The one shared Gson instance (also used by FinalHttp's converter).
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static Gson get() {
        return GSON;
    }
}
