// Stand-in for the analytics SDK's checked-change aspect, not the real library.
package com.sensorsdata.analytics.android.runtime;

import android.util.Log;

import org.aspectj.lang.JoinPoint;

/**
 * Receives the hand-woven checked-change join points and logs them. Declares no checked exception:
 * the woven code calls it from a finally block without a catch.
 */
public class CheckBoxOnCheckedChangedAspectj {
    private static final CheckBoxOnCheckedChangedAspectj INSTANCE = new CheckBoxOnCheckedChangedAspectj();

    public static CheckBoxOnCheckedChangedAspectj aspectOf() {
        return INSTANCE;
    }

    public void onCheckedChangedAOP(JoinPoint joinPoint) {
        Log.d("SensorsAspect", "checked " + joinPoint.getSignature());
    }
}
