/*
 * Connects the views of the department picker's layout to the activity's fields. Item clicks from
 * both lists go to the one onItemClick method, which tells them apart by the list's id. unbind
 * undoes this: it clears the fields and removes both click listeners. It can run only once per
 * binding.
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

public class DepartmentPickerActivity_ViewBinding<T extends DepartmentPickerActivity> implements Unbinder {
  protected T target;

  /**
   * Keeps the left list so that unbind can remove its listener after the activity's field has been
   * set to null. The field below does the same for the right list.
   */
  private View view2131689784;

  private View view2131689785;

  @UiThread
  public DepartmentPickerActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with an error naming the quoted field when the layout lacks that id.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'mTopBar'", TopBar.class);
    view = Utils.findRequiredView(source, R.id.left_list, "field 'mLeftList' and method 'onItemClick'");
    target.mLeftList = Utils.castView(view, R.id.left_list, "field 'mLeftList'", ListView.class);
    view2131689784 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p0, p1, p2, p3);
      }
    });
    view = Utils.findRequiredView(source, R.id.right_list, "field 'mRightList' and method 'onItemClick'");
    target.mRightList = Utils.castView(view, R.id.right_list, "field 'mRightList'", ListView.class);
    view2131689785 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p0, p1, p2, p3);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws, since target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The fields are cleared first. The listeners are then removed through the views kept here,
    // because the target's fields no longer reach them.
    target.mTopBar = null;
    target.mLeftList = null;
    target.mRightList = null;

    ((AdapterView<?>) view2131689784).setOnItemClickListener(null);
    view2131689784 = null;
    ((AdapterView<?>) view2131689785).setOnItemClickListener(null);
    view2131689785 = null;

    this.target = null;
  }
}
