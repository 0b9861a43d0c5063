// Stand-in for the analytics SDK's fragment aspect, not the real library.
package com.sensorsdata.analytics.android.runtime;

import android.util.Log;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

/**
 * Receives the hand-woven fragment join points and logs them. The onCreateView advice runs the
 * original method through proceed() and returns its view.
 */
public class FragmentAspectj {
    private static final FragmentAspectj INSTANCE = new FragmentAspectj();

    public static FragmentAspectj aspectOf() {
        return INSTANCE;
    }

    public Object fragmentOnCreateViewMethod(ProceedingJoinPoint joinPoint) throws Throwable {
        Object view = joinPoint.proceed();
        Log.d("SensorsAspect", "view created " + joinPoint.getSignature());
        return view;
    }

    public void setUserVisibleHintMethod(JoinPoint joinPoint) {
        Log.d("SensorsAspect", "visible hint " + joinPoint.getSignature());
    }

    public void onResumeMethod(JoinPoint joinPoint) {
        Log.d("SensorsAspect", "resume " + joinPoint.getSignature());
    }
}
