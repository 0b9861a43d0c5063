/*
 * Holds the arguments of MeFrag.onCreateView so the analytics aspect can run the real view
 * creation when it chooses. Slots 0 to 4 carry the fragment, inflater, container, saved state and
 * join point, and run hands them to onCreateViewBody.
 */
package io.znz.hospital.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MeFrag$AjcClosure1 extends AroundClosure {
    public  MeFrag$AjcClosure1(Object[] args) {
        super(args);
   }
    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        MeFrag ajc$this = (MeFrag) state[0];
        LayoutInflater inflater = (LayoutInflater) state[1];
        ViewGroup container = (ViewGroup) state[2];
        Bundle savedInstanceState = (Bundle) state[3];
        JoinPoint ajc$thisJoinPoint = (JoinPoint) state[4];
        return MeFrag.onCreateViewBody(ajc$this, inflater, container, savedInstanceState, ajc$thisJoinPoint);
    }
}
