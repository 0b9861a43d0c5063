/*
 * Holds the arguments captured from one HomeFrag.onCreateView call, so the around advice can run
 * the real body later. run unpacks the state array in a fixed order and calls the static body
 * method.
 */
package io.znz.hospital.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HomeFrag$AjcClosure1 extends AroundClosure {
    // 构造函数，传进来一个数组，
    public HomeFrag$AjcClosure1(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        // The slot order must match the array built in HomeFrag.onCreateView; a mismatch fails the
        // casts.
        Object[] state = this.state;
        return HomeFrag.onCreateView_aroundBody0(
                (HomeFrag) state[0],
                (LayoutInflater) state[1],
                (ViewGroup) state[2],
                (Bundle) state[3],
                (JoinPoint) state[4]);
    }
}
