/*
 * Wires GroupDetailActivity's views by id and forwards grid item clicks to its onItemClick; unbind
 * clears the same fields and the listener. The constructor expects a source view that already
 * contains the layout's name, count and member views.
 */
package io.znz.hospital.act;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jiuruys.app.R;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class GroupDetailActivity_ViewBinding<T extends GroupDetailActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can still reach the grid to remove its click listener after target.mMember has
   * been set to null.
   */
  private View memberView;

  @UiThread
  public GroupDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mCount = Utils.findRequiredViewAsType(source, R.id.count, "field 'mCount'", TextView.class);
    View view;
    // The description names both the field and the method, so an error raised by a missing view
    // mentions both uses.
    view = Utils.findRequiredView(source, R.id.member, "field 'mMember' and method 'onItemClick'");
    target.mMember = Utils.castView(view, R.id.member, "field 'mMember'", GridViewWithHeaderAndFooter.class);
    memberView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> p0, final View p1, final int p2, final long p3) {
        target.onItemClick(p0, p1, p2, p3);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mName = null;
    target.mCount = null;
    target.mMember = null;

    ((AdapterView<?>) memberView).setOnItemClickListener(null);
    memberView = null;

    this.target = null;
  }
}
