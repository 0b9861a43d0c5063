/*
 * Connects ArchivesActivity's fields to views found under the given source view and routes list
 * item clicks to the activity's onItemClick. Each click is also reported to
 * AdapterViewOnItemClickListenerAspectj. unbind clears the fields and the listener, and it may be
 * called only once.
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
import com.sensorsdata.analytics.android.runtime.AdapterViewOnItemClickListenerAspectj;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class ArchivesActivity_ViewBinding<T extends ArchivesActivity> implements Unbinder {
  protected T target;

  private View listView;

  @UiThread
  public ArchivesActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // The required lookups throw when the id is absent or the view has the wrong type, and the
    // error message names the field.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'mTopBar'", TopBar.class);
    View view = Utils.findRequiredView(source, R.id.list_view, "field 'mListView' and method 'onItemClick'");
    target.mListView = Utils.castView(view, R.id.list_view, "field 'mListView'", ListView.class);
    // Kept so that unbind can detach the click listener from the same view.
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        try {
          // The arguments are packed with the int position and long id boxed, and the join point
          // pairs them with the static signature below.
          JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, new Object[] { p0, p1, Conversions.intObject(p2), Conversions.longObject(p3) });
          try {
            target.onItemClick(p0, p1, p2, p3);
          } finally {
            // Runs after the activity's handler even when that handler throws, so every click is
            // reported.
            AdapterViewOnItemClickListenerAspectj.aspectOf().onItemClickAOP(point);
          }
        } catch (Throwable undeclared$) {
          // Any Throwable leaves unchanged and unchecked, without being wrapped.
          throw rethrow$(undeclared$);
        }
      }

      private <E extends Throwable> RuntimeException rethrow$(Throwable thrown) throws E {
        throw (E) thrown;
      }

      private static final JoinPoint.StaticPart ajc$tjp_0;
      static {
       Factory factory = new Factory("ArchivesActivity_ViewBinding.java", ArchivesActivity_ViewBinding.class);
       ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onItemClick", "io.znz.hospital.act.ArchivesActivity_ViewBinding$1", "android.widget.AdapterView:android.view.View:int:long", "p0:p1:p2:p3", "", "void"), 34);
      }

    });
    target.mPullViewFrame = Utils.findRequiredViewAsType(source, R.id.pull_view_frame, "field 'mPullViewFrame'", PtrClassicFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails fast instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields and then removing the list listener ensures the views no longer call back
    // into the activity after unbinding.
    target.mTopBar = null;
    target.mListView = null;
    target.mPullViewFrame = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;

    this.target = null;
  }
}
