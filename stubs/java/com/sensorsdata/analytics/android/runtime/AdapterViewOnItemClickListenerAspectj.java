// Stand-in for the analytics SDK's item-click aspect, not the real library.
package com.sensorsdata.analytics.android.runtime;

import android.util.Log;

import org.aspectj.lang.JoinPoint;

/**
 * Receives the hand-woven AdapterView item-click join points and logs them.
 */
public class AdapterViewOnItemClickListenerAspectj {
    private static final AdapterViewOnItemClickListenerAspectj INSTANCE = new AdapterViewOnItemClickListenerAspectj();

    public static AdapterViewOnItemClickListenerAspectj aspectOf() {
        return INSTANCE;
    }

    public void onItemClickAOP(JoinPoint joinPoint) {
        Log.d("SensorsAspect", "item click " + joinPoint.getSignature());
    }
}
