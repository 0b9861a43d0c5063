/*
 * Binds the five views of one patient row onto a PatientAdapter.ViewHolder by id. Each lookup
 * casts the view to the holder field's type. There are no click listeners, so unbind only nulls
 * those fields and drops target.
 */
package io.znz.hospital.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eunut.widget.image.RoundedImageView;
import com.jiuruys.app.R;

public class PatientAdapter$ViewHolder_ViewBinding<T extends PatientAdapter.ViewHolder> implements Unbinder {
  /**
   * Set to null by unbind; a later unbind finds null and throws.
   */
  protected T target;

  @UiThread
  public PatientAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Throws, quoting the field description, when the id is absent from source or the view has
    // another type.
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", RoundedImageView.class);
    target.mLetter = Utils.findRequiredViewAsType(source, R.id.letter, "field 'mLetter'", TextView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mGender = Utils.findRequiredViewAsType(source, R.id.gender, "field 'mGender'", ImageView.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.check_box, "field 'mCheckBox'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAvatar = null;
    target.mLetter = null;
    target.mName = null;
    target.mGender = null;
    target.mCheckBox = null;

    this.target = null;
  }
}
