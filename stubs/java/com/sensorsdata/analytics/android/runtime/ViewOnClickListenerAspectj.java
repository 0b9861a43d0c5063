// Stand-in for the analytics SDK's click aspect, not the real library.
package com.sensorsdata.analytics.android.runtime;

import android.util.Log;

import org.aspectj.lang.JoinPoint;

/**
 * Receives the hand-woven ButterKnife click join points and logs them.
 */
public class ViewOnClickListenerAspectj {
    private static final ViewOnClickListenerAspectj INSTANCE = new ViewOnClickListenerAspectj();

    public static ViewOnClickListenerAspectj aspectOf() {
        return INSTANCE;
    }

    public void onButterknifeClickAOP(JoinPoint joinPoint) {
        Log.d("SensorsAspect", "click " + joinPoint.getSignature());
    }
}
