/*
 * Binds a prescription row's holder to its views. The constructor looks up the delete label, the
 * name label and the swipe layout by id and writes them into the holder's fields. It also attaches
 * debounced click listeners to the delete view and the rename view, which call the holder's two
 * handlers. unbind clears the fields and listeners, and it works only once per binding.
 */
package io.znz.hospital.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;
import com.jiuruys.app.R;

// Generated code from Butter Knife. Do not modify!
public class PrescriptionAdapter$ViewHolder_ViewBinding<T extends PrescriptionAdapter.ViewHolder> implements Unbinder {
  protected T target;

  /**
   * Kept alongside mDel so unbind can still remove the listener after it nulls the holder field.
   */
  private View deleteView;

  /**
   * The rename view has no holder field, so this reference is the only handle unbind has for
   * removing its listener.
   */
  private View reNameView;

  @UiThread
  public PrescriptionAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the row layout lacks this id, and the message names both the
    // field and the method that needed it.
    view = Utils.findRequiredView(source, R.id.del, "field 'mDel' and method 'onViewClicked'");
    target.mDel = Utils.castView(view, R.id.del, "field 'mDel'", TextView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mSwipe = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'mSwipe'", SwipeLayout.class);
    view = Utils.findRequiredView(source, R.id.re_name, "method 'onViewReNameClick'");
    reNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewReNameClick();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mDel = null;
    target.mName = null;
    target.mSwipe = null;

    deleteView.setOnClickListener(null);
    deleteView = null;
    reNameView.setOnClickListener(null);
    reNameView = null;

    this.target = null;
  }
}
