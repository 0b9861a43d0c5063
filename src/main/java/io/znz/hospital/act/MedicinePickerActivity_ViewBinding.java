/*
 * Binds MedicinePickerActivity's views and list click handlers from a root view, and later undoes
 * this. The constructor looks up each view by id, assigns it to the target's field, and makes both
 * ListViews forward item clicks to the target's onItemClick. unbind reverses all of this and may
 * be called once.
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

import io.znz.hospital.view.FontIconEditText;

public class MedicinePickerActivity_ViewBinding<T extends MedicinePickerActivity> implements Unbinder {
  /**
   * The activity being bound, set to null by unbind to mark the bindings as cleared.
   */
  protected T target;

  /**
   * Keeps the two list views so unbind can remove their click listeners after the target's fields
   * are nulled.
   */
  private View typeListView;

  private View medicineListView;

  @UiThread
  public MedicinePickerActivity_ViewBinding(T target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails if the id is absent from the layout. The quoted text names the
    // field, and the method where one exists, for that error.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'mTopBar'", TopBar.class);
    target.mSearch = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearch'", FontIconEditText.class);
    view = Utils.findRequiredView(source, R.id.type_list_view, "field 'mTypeListView' and method 'onItemClick'");
    target.mTypeListView = Utils.castView(view, R.id.type_list_view, "field 'mTypeListView'", ListView.class);
    typeListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p0, p1, p2, p3);
      }
    });
    view = Utils.findRequiredView(source, R.id.medicine_list_view, "field 'mMedicineListView' and method 'onItemClick'");
    target.mMedicineListView = Utils.castView(view, R.id.medicine_list_view, "field 'mMedicineListView'", ListView.class);
    medicineListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p0, p1, p2, p3);
      }
    });
    target.mPullViewFrame = Utils.findRequiredViewAsType(source, R.id.pull_view_frame, "field 'mPullViewFrame'", PtrClassicFrameLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mTopBar = null;
    target.mSearch = null;
    target.mTypeListView = null;
    target.mMedicineListView = null;
    target.mPullViewFrame = null;

    ((AdapterView<?>) typeListView).setOnItemClickListener(null);
    typeListView = null;
    ((AdapterView<?>) medicineListView).setOnItemClickListener(null);
    medicineListView = null;

    this.target = null;
  }
}
