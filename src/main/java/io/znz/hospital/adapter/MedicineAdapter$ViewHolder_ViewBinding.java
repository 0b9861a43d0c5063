/*
 * Binds the views of one medicine row onto a MedicineAdapter.ViewHolder and routes their clicks
 * back to it. The constructor finds each required view in source and casts it to the holder
 * field's type. For minus, plus, add, del and the row layout it also installs a
 * DebouncingOnClickListener that forwards to target.onViewClicked, and keeps each of those five
 * views in a field. unbind later uses those fields to detach the listeners, clears every holder
 * field and drops target, so a second unbind throws.
 */
package io.znz.hospital.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.znz.share.R;

public class MedicineAdapter$ViewHolder_ViewBinding<T extends MedicineAdapter.ViewHolder> implements Unbinder {
  /**
   * Holder being filled; set back to null by unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Minus view, kept so unbind can remove its click listener; the four fields below do the same
   * for plus, add, del and the row layout.
   */
  private View view2131689983;

  private View view2131689984;

  private View view2131689634;

  private View view2131689977;

  private View view2131689978;

  @UiThread
  public MedicineAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fails with an exception quoting the field description when the id is missing from source or
    // the view is not of the requested type.
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, com.jiuruys.app.R.id.name, "field 'mName'", TextView.class);
    target.mPacking = Utils.findRequiredViewAsType(source, com.jiuruys.app.R.id.packing, "field 'mPacking'", TextView.class);
    target.mVender = Utils.findRequiredViewAsType(source, com.jiuruys.app.R.id.vender, "field 'mVender'", TextView.class);
    // The view is looked up once and then used both for the field and as the listener's view, so
    // both refer to the same instance.
    view = Utils.findRequiredView(source, com.jiuruys.app.R.id.minus, "field 'mMinus' and method 'onViewClicked'");
    target.mMinus = Utils.castView(view, com.jiuruys.app.R.id.minus, "field 'mMinus'", TextView.class);
    view2131689983 = view;
    // The debouncing listener filters clicks that arrive before a previous debounced click has
    // been released, then calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All five listeners call the same method; the holder tells the views apart by id.
        target.onViewClicked(p0);
      }
    });
    target.mAmount = Utils.findRequiredViewAsType(source, com.jiuruys.app.R.id.amount, "field 'mAmount'", TextView.class);
    view = Utils.findRequiredView(source, com.jiuruys.app.R.id.plus, "field 'mPlus' and method 'onViewClicked'");
    target.mPlus = Utils.castView(view, com.jiuruys.app.R.id.plus, "field 'mPlus'", TextView.class);
    view2131689984 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mAmountGroup = Utils.findRequiredViewAsType(source, com.jiuruys.app.R.id.amount_group, "field 'mAmountGroup'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.add, "field 'mAdd' and method 'onViewClicked'");
    target.mAdd = Utils.castView(view, R.id.add, "field 'mAdd'", ImageView.class);
    view2131689634 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, com.jiuruys.app.R.id.del, "field 'mDel' and method 'onViewClicked'");
    target.mDel = Utils.castView(view, com.jiuruys.app.R.id.del, "field 'mDel'", ImageView.class);
    view2131689977 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, com.jiuruys.app.R.id.i_medicine_rl, "field 'relativeLayout' and method 'onViewClicked'");
    target.relativeLayout = Utils.castView(view, com.jiuruys.app.R.id.i_medicine_rl, "field 'relativeLayout'", LinearLayout.class);
    view2131689978 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // image_icon gets no listener, so unbind only has to null it.
    target.image_icon = Utils.findRequiredViewAsType(source, com.jiuruys.app.R.id.image_icon, "field 'image_icon'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind after target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImage = null;
    target.mName = null;
    target.mPacking = null;
    target.mVender = null;
    target.mMinus = null;
    target.mAmount = null;
    target.mPlus = null;
    target.mAmountGroup = null;
    target.mAdd = null;
    target.mDel = null;
    target.relativeLayout = null;
    target.image_icon = null;

    // Listeners are removed before the references are dropped, because each anonymous listener
    // captures target and would otherwise stay reachable from the views.
    view2131689983.setOnClickListener(null);
    view2131689983 = null;
    view2131689984.setOnClickListener(null);
    view2131689984 = null;
    view2131689634.setOnClickListener(null);
    view2131689634 = null;
    view2131689977.setOnClickListener(null);
    view2131689977 = null;
    view2131689978.setOnClickListener(null);
    view2131689978 = null;

    this.target = null;
  }
}
