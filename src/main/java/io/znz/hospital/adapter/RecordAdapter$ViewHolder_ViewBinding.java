/*
 * Binds a record row's holder. The constructor looks up six text views and the image grid by id
 * and writes them into the holder. Grid item clicks go to the holder's onItemClick with all four
 * arguments. unbind nulls the fields and detaches the item listener, and it throws if the bindings
 * were already cleared.
 */
package io.znz.hospital.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jiuruys.app.R;

// Generated code from Butter Knife. Do not modify!
public class RecordAdapter$ViewHolder_ViewBinding<T extends RecordAdapter.ViewHolder> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the item listener after mImages has been nulled.
   */
  private View imagesView;

  @UiThread
  public RecordAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDate'", TextView.class);
    // The time view's id comes from the io.znz.share R class rather than the app's own, so the row
    // layout must carry that id.
    target.mTime = Utils.findRequiredViewAsType(source, io.znz.share.R.id.time, "field 'mTime'", TextView.class);
    target.mHospital = Utils.findRequiredViewAsType(source, R.id.hospital, "field 'mHospital'", TextView.class);
    target.mDepartment = Utils.findRequiredViewAsType(source, R.id.department, "field 'mDepartment'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
    target.mDoctor = Utils.findRequiredViewAsType(source, R.id.doctor, "field 'mDoctor'", TextView.class);
    View view;
    // Fails at bind time if the grid is missing, naming both the field and the click method in the
    // error.
    view = Utils.findRequiredView(source, R.id.images, "field 'mImages' and method 'onItemClick'");
    target.mImages = Utils.castView(view, R.id.images, "field 'mImages'", GridView.class);
    imagesView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p0, p1, p2, p3);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null here and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mDate = null;
    target.mTime = null;
    target.mHospital = null;
    target.mDepartment = null;
    target.mDescription = null;
    target.mDoctor = null;
    target.mImages = null;

    ((AdapterView<?>) imagesView).setOnItemClickListener(null);
    imagesView = null;

    this.target = null;
  }
}
