/*
 * Binds the header holder's fields to views found inside a given source view, and routes clicks on
 * the gender and more-info views to the holder's onViewClicked. The constructor fills every field,
 * and unbind() clears them again. unbind() works only once: it nulls target at the end, so a
 * second call hits the guard and throws.
 */
package io.znz.hospital.act;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jiuruys.app.R;

public class OrdonnanceActivity$HeaderViewHolder_ViewBinding<T extends OrdonnanceActivity.HeaderViewHolder> implements Unbinder {
  /**
   * Holds the holder until unbind(); null afterwards, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Kept only so unbind() can detach the gender view's click listener.
   */
  private View view2131690240;

  /**
   * Kept only so unbind() can detach the more-info toggle's click listener.
   */
  private View view2131690244;

  /**
   * Every lookup is required: a missing id or a view of the wrong type throws, and the quoted
   * description names the field in that error.
   */
  @UiThread
  public OrdonnanceActivity$HeaderViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    target.ordonnance_et = Utils.findRequiredViewAsType(source, R.id.ordonnance_et, "field 'ordonnance_et'", EditText.class);
    target.ordonnance_et1 = Utils.findRequiredViewAsType(source, R.id.ordonnance_et1, "field 'ordonnance_et1'", EditText.class);
    target.view_ord_oten_ll = Utils.findRequiredViewAsType(source, R.id.view_ord_oten_ll, "field 'view_ord_oten_ll'", LinearLayout.class);
    View view;
    // Looked up untyped once, so the same reference can be cast into the field and also kept for
    // listener removal.
    view = Utils.findRequiredView(source, R.id.view_ord_gender, "field 'view_ord_gender' and method 'onViewClicked'");
    target.view_ord_gender = Utils.castView(view, R.id.view_ord_gender, "field 'view_ord_gender'", TextView.class);
    view2131690240 = view;
    // The debouncing listener drops rapid repeat clicks, so the holder sees one onViewClicked per
    // tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.view_ord_nl = Utils.findRequiredViewAsType(source, R.id.view_ord_nl, "field 'view_ord_nl'", TextView.class);
    target.view_ord_phoen = Utils.findRequiredViewAsType(source, R.id.view_ord_phoen, "field 'view_ord_phoen'", EditText.class);
    target.view_ord_mz = Utils.findRequiredViewAsType(source, R.id.view_ord_mz, "field 'view_ord_mz'", EditText.class);
    view = Utils.findRequiredView(source, R.id.view_ord_oten, "field 'view_ord_oten' and method 'onViewClicked'");
    target.view_ord_oten = Utils.castView(view, R.id.view_ord_oten, "field 'view_ord_oten'", TextView.class);
    view2131690244 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.view_ord_yizhu = Utils.findRequiredViewAsType(source, R.id.view_ord_yizhu, "field 'view_ord_yizhu'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ordonnance_et = null;
    target.ordonnance_et1 = null;
    target.view_ord_oten_ll = null;
    target.view_ord_gender = null;
    target.view_ord_nl = null;
    target.view_ord_phoen = null;
    target.view_ord_mz = null;
    target.view_ord_oten = null;
    target.view_ord_yizhu = null;

    // Clearing the listeners drops the views' references to the holder, which the anonymous
    // listeners captured as target.
    view2131690240.setOnClickListener(null);
    view2131690240 = null;
    view2131690244.setOnClickListener(null);
    view2131690244 = null;

    this.target = null;
  }
}
