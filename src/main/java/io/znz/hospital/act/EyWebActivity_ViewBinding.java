/*
 * Connects the web activity's top bar and WebView fields to their views, failing if either id is
 * missing. unbind clears both fields and throws when called a second time.
 */
package io.znz.hospital.act;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eunut.widget.TopBar;
import com.jiuruys.app.R;

public class EyWebActivity_ViewBinding<T extends EyWebActivity> implements Unbinder {
  protected T target;

  @UiThread
  public EyWebActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'mTopBar'", TopBar.class);
    target.mWeb = Utils.findRequiredViewAsType(source, R.id.product_webview, "field 'mWeb'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTopBar = null;
    target.mWeb = null;

    this.target = null;
  }
}
