/*
 * Connects an InfoActivity to its layout: the constructor looks up ten required views in source
 * and assigns them to the activity's fields, and unbind() sets those fields back to null. No
 * listeners are attached, so only the view fields need clearing.
 */
package io.znz.hospital.act;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eunut.widget.TopBar;
import com.jiuruys.app.R;

public class InfoActivity_ViewBinding<T extends InfoActivity> implements Unbinder {
  /**
   * Null after unbind(), which is how a repeated unbind() is detected.
   */
  protected T target;

  @UiThread
  public InfoActivity_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id makes Butter Knife throw an IllegalStateException naming the quoted field, so
    // the layout must contain all ten ids.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'mTopBar'", TopBar.class);
    target.mMarital = Utils.findRequiredViewAsType(source, R.id.marital, "field 'mMarital'", TextView.class);
    target.mHeight = Utils.findRequiredViewAsType(source, R.id.height, "field 'mHeight'", TextView.class);
    target.mWeight = Utils.findRequiredViewAsType(source, R.id.weight, "field 'mWeight'", TextView.class);
    target.mAllergy = Utils.findRequiredViewAsType(source, R.id.allergy, "field 'mAllergy'", TextView.class);
    target.mHistory = Utils.findRequiredViewAsType(source, R.id.history, "field 'mHistory'", TextView.class);
    target.mFamily = Utils.findRequiredViewAsType(source, R.id.family, "field 'mFamily'", TextView.class);
    target.mInheritance = Utils.findRequiredViewAsType(source, R.id.inheritance, "field 'mInheritance'", TextView.class);
    target.mSmoke = Utils.findRequiredViewAsType(source, R.id.smoke, "field 'mSmoke'", TextView.class);
    target.mDrink = Utils.findRequiredViewAsType(source, R.id.drink, "field 'mDrink'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second call because the end of this method clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTopBar = null;
    target.mMarital = null;
    target.mHeight = null;
    target.mWeight = null;
    target.mAllergy = null;
    target.mHistory = null;
    target.mFamily = null;
    target.mInheritance = null;
    target.mSmoke = null;
    target.mDrink = null;

    this.target = null;
  }
}
