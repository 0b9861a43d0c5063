/*
 * Extends the IM library's conversation screen so its input extension view can be hidden on
 * demand. onCreateView packs its arguments and a JoinPoint into a closure and hands it to the
 * analytics FragmentAspectj advice. That advice proceeds into onCreateView_aroundBody0, which
 * builds the parent view and caches the extension view for hideInput.
 */
package io.znz.hospital.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jiuruys.app.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import io.rong.imkit.fragment.ConversationFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ChatFrag extends ConversationFragment {
    /**
     * Describes the onCreateView execution; it is built once in the static initializer and reused
     * by every call.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    View extension;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("ChatFrag.java", ChatFrag.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "io.znz.hospital.frag.ChatFrag",
                        "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                        "inflater:container:savedInstanceState", "", "android.view.View"), 18);
    }

    static final View onCreateView_aroundBody0(ChatFrag ajc$this, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, JoinPoint point) {
        // A static method cannot use super, so the parent's onCreateView is reached through the
        // private bridge at the end of the class.
        View view = ajc$this.super$onCreateView(inflater, container, savedInstanceState);
        // Cached for hideInput; stays null if the parent's layout has no view with this id.
        ajc$this.extension = view.findViewById(R.id.rc_extension);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this,
                    new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] os = {this, inflater, container, savedInstanceState, point};
            return (View) aspectj.fragmentOnCreateViewMethod(new ChatFrag$AjcClosure1(os).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    public void hideInput() {
        // The field is null before onCreateView runs, or when the view was not found, and then the
        // call does nothing.
        if (extension != null) {
            extension.setVisibility(View.GONE);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable leave a method that declares no throws
        // clause, unchanged and unwrapped.
        throw (T) thrown;
    }

    private View super$onCreateView(LayoutInflater p0, ViewGroup p1, Bundle p2) {
        return super.onCreateView(p0, p1, p2);
    }
}
