/*
 * Binds RestFrag's WebView and TopBar fields by id from the inflated view and sets them to null on
 * unbind.
 */
package io.znz.hospital.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eunut.widget.TopBar;
import com.jiuruys.app.R;

public class RestFrag_ViewBinding<T extends RestFrag> implements Unbinder {
  protected T target;

  @UiThread
  public RestFrag_ViewBinding(T target, View source) {
    this.target = target;

    target.mWeb = Utils.findRequiredViewAsType(source, R.id.rest_web, "field 'mWeb'", WebView.class);
    target.mtopbar = Utils.findRequiredViewAsType(source, R.id.mtopbar, "field 'mtopbar'", TopBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of unbind, so a second call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mWeb = null;
    target.mtopbar = null;

    this.target = null;
  }
}
