/*
 * Wires GroupActivity's views to its fields and the list's item clicks to onItemClick, and undoes
 * both on unbind. The constructor looks up each required view in source and keeps the list view so
 * unbind can later remove its listener. unbind clears everything and throws if called a second
 * time.
 */
package io.znz.hospital.act;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eunut.widget.TopBar;
import com.jiuruys.app.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class GroupActivity_ViewBinding<T extends GroupActivity> implements Unbinder {
  protected T target;

  /**
   * Keeps the list view so unbind can still detach its item-click listener after the target's
   * fields are nulled.
   */
  private View view2131689747;

  @UiThread
  public GroupActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'mTopBar'", TopBar.class);
    // Looked up once with a message naming both the field and the click method, then cast for the
    // field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.list_view, "field 'mListView' and method 'onItemClick'");
    target.mListView = Utils.castView(view, R.id.list_view, "field 'mListView'", ListView.class);
    view2131689747 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Forwards all four arguments unchanged to the activity's handler.
        target.onItemClick(p0, p1, p2, p3);
      }
    });
    target.mPullViewFrame = Utils.findRequiredViewAsType(source, R.id.pull_view_frame, "field 'mPullViewFrame'", PtrClassicFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already released, so a second unbind throws instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTopBar = null;
    target.mListView = null;
    target.mPullViewFrame = null;

    ((AdapterView<?>) view2131689747).setOnItemClickListener(null);
    view2131689747 = null;

    this.target = null;
  }
}
