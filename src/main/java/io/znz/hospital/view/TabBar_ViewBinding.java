/*
 * Binding for TabBar: the constructor looks up each tab button in the source view, stores it in
 * the target's field and gives it a checked-change listener that calls target.onCheckedChanged and
 * then reports the call to an analytics aspect. unbind clears the target's fields and the
 * listeners, and may run only once. The static block prepares the join-point descriptions that the
 * four listeners hand to the aspect.
 */
package io.znz.hospital.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jiuruys.app.R;
import com.sensorsdata.analytics.android.runtime.CheckBoxOnCheckedChangedAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class TabBar_ViewBinding<T extends TabBar> implements Unbinder {
  protected T target;

  /**
   * view2131690232 holds the home tab, view2131690233 the patient tab, view2131690235 the me tab
   * and view2131690234 the rest tab; they are kept so unbind can remove the listeners set here.
   */
  private View view2131690232;

  private View view2131690233;

  private View view2131690234;

  private View view2131690235;

  @UiThread
  public TabBar_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error quoting this description if source has no such id, so a
    // layout missing a tab fails at bind time rather than later.
    view = Utils.findRequiredView(source, R.id.tab_home, "field 'mTabHome' and method 'onCheckedChanged'");
    target.mTabHome = Utils.castView(view, R.id.tab_home, "field 'mTabHome'", RadioButton.class);
    view2131690232 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // The join point records this listener, the button and the boxed checked flag before the
        // handler runs.
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, p0, Conversions.booleanObject(p1));
        try {
          // castParam narrows the CompoundButton to the RadioButton that TabBar's handler expects.
          target.onCheckedChanged(Utils.<RadioButton>castParam(p0, "onCheckedChanged", 0, "onCheckedChanged", 0), p1);
        } finally {
          // Running in finally means the aspect still sees the call when TabBar's handler throws.
          CheckBoxOnCheckedChangedAspectj.aspectOf().onCheckedChangedAOP(point);
        }
      }
    });
    // The patient, me and rest tabs repeat the same wiring, each with its own join-point
    // description.
    view = Utils.findRequiredView(source, R.id.tab_patient, "field 'mTabPatient' and method 'onCheckedChanged'");
    target.mTabPatient = Utils.castView(view, R.id.tab_patient, "field 'mTabPatient'", RadioButton.class);
    view2131690233 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, p0, Conversions.booleanObject(p1));
        try {
          target.onCheckedChanged(Utils.<RadioButton>castParam(p0, "onCheckedChanged", 0, "onCheckedChanged", 0), p1);
        } finally {
          CheckBoxOnCheckedChangedAspectj.aspectOf().onCheckedChangedAOP(point);
        }
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_me, "field 'mTabMe' and method 'onCheckedChanged'");
    target.mTabMe = Utils.castView(view, R.id.tab_me, "field 'mTabMe'", RadioButton.class);
    view2131690235 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, p0, Conversions.booleanObject(p1));
        try {
          target.onCheckedChanged(Utils.<RadioButton>castParam(p0, "onCheckedChanged", 0, "onCheckedChanged", 0), p1);
        } finally {
          CheckBoxOnCheckedChangedAspectj.aspectOf().onCheckedChangedAOP(point);
        }
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_rest, "field 'mRest' and method 'onCheckedChanged'");
    target.mRest = Utils.castView(view, R.id.tab_rest, "field 'mRest'", RadioButton.class);
    view2131690234 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this, p0, Conversions.booleanObject(p1));
        try {
          target.onCheckedChanged(Utils.<RadioButton>castParam(p0, "onCheckedChanged", 0, "onCheckedChanged", 0), p1);
        } finally {
          CheckBoxOnCheckedChangedAspectj.aspectOf().onCheckedChangedAOP(point);
        }
      }
    });
    // The group gets no listener; TabBar uses it to turn a button into an index and to check a
    // tab.
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'mRadioGroup'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Once these are null, TabBar.check would throw on the missing group.
    target.mTabHome = null;
    target.mTabPatient = null;
    target.mTabMe = null;
    target.mRest = null;
    target.mRadioGroup = null;

    ((CompoundButton) view2131690232).setOnCheckedChangeListener(null);
    // Each button's listener is removed before the reference is dropped, so later check changes no
    // longer reach the target.
    view2131690232 = null;
    ((CompoundButton) view2131690233).setOnCheckedChangeListener(null);
    view2131690233 = null;
    ((CompoundButton) view2131690235).setOnCheckedChangeListener(null);
    view2131690235 = null;
    ((CompoundButton) view2131690234).setOnCheckedChangeListener(null);
    view2131690234 = null;

    this.target = null;
  }

  // Join point descriptions for the analytics aspect, one per listener class.
  private static JoinPoint.StaticPart ajc$tjp_0;

  private static JoinPoint.StaticPart ajc$tjp_1;

  private static JoinPoint.StaticPart ajc$tjp_2;

  private static JoinPoint.StaticPart ajc$tjp_3;

  static {
    // Runs once at class load, so the descriptions exist before any listener can build a join
    // point.
    ajc$preClinit0();
  }

  private static void ajc$preClinit0() {
    Factory factory = new Factory("TabBar_ViewBinding.java", TabBar_ViewBinding.class);
    // Each description names the onCheckedChanged of one anonymous listener class; $1 to $4 match
    // creation order in the constructor: home, patient, me, rest.
    ajc$tjp_0 = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onCheckedChanged", "io.znz.hospital.view.TabBar_ViewBinding$1", "android.widget.CompoundButton:boolean", "p0:p1", "", "void"), 38);
    ajc$tjp_1 = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onCheckedChanged", "io.znz.hospital.view.TabBar_ViewBinding$2", "android.widget.CompoundButton:boolean", "p0:p1", "", "void"), 47);
    ajc$tjp_2 = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onCheckedChanged", "io.znz.hospital.view.TabBar_ViewBinding$3", "android.widget.CompoundButton:boolean", "p0:p1", "", "void"), 56);
    ajc$tjp_3 = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onCheckedChanged", "io.znz.hospital.view.TabBar_ViewBinding$4", "android.widget.CompoundButton:boolean", "p0:p1", "", "void"), 65);
  }
}
