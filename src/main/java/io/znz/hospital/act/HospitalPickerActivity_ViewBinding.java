/*
 * Wires a HospitalPickerActivity to its layout: the constructor looks up nine views in source,
 * stores them in the activity's fields and attaches listeners, and unbind() undoes all of it. Four
 * list views (left, middle, right and qu) send item clicks to the activity's single onItemClick
 * method. Each goes through an anonymous listener that wraps the call in a join point and reports
 * it to Sensors Analytics afterwards. The right_list_add text view sends its clicks to
 * onViewClicked. The views that carry listeners are also kept in private fields so that unbind()
 * can detach them, and unbind() may run only once per binding.
 */
package io.znz.hospital.act;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eunut.sdk.R;
import com.eunut.widget.TopBar;
import com.sensorsdata.analytics.android.runtime.AdapterViewOnItemClickListenerAspectj;

import io.znz.hospital.view.FontIconEditText;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * T is bounded by HospitalPickerActivity so the constructor can assign the activity's view fields
 * and call onItemClick and onViewClicked on it without casts.
 */
public class HospitalPickerActivity_ViewBinding<T extends HospitalPickerActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind(), which sets it to null and uses that null to detect
   * a second call.
   */
  protected T target;

  /**
   * Holds the left list so unbind() can clear its item listener; the next three fields do the same
   * for the middle list, the right list and qu_list.
   */
  private View view2131689784;

  private View view2131689795;

  private View view2131689785;

  /**
   * Holds right_list_add, the only kept view whose listener is a plain click listener rather than
   * an item listener.
   */
  private View view2131689798;

  private View view2131689796;

  @UiThread
  public HospitalPickerActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: Butter Knife throws an IllegalStateException naming the quoted
    // field when the id is missing from source, so the layout must contain all nine ids.
    // root_layout is resolved through com.eunut.sdk.R, the others through com.jiuruys.app.R.
    target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'mRootLayout'", LinearLayout.class);
    target.mTopBar = Utils.findRequiredViewAsType(source, com.jiuruys.app.R.id.top_bar, "field 'mTopBar'", TopBar.class);
    target.mSearch = Utils.findRequiredViewAsType(source, com.jiuruys.app.R.id.search, "field 'mSearch'", FontIconEditText.class);
    // The view is fetched once and then cast, so the same instance ends up in both mLeftList and
    // view2131689784.
    view = Utils.findRequiredView(source, com.jiuruys.app.R.id.left_list, "field 'mLeftList' and method 'onItemClick'");
    target.mLeftList = Utils.castView(view, com.jiuruys.app.R.id.left_list, "field 'mLeftList'", ListView.class);
    view2131689784 = view;
    // Each item listener reports its clicks to Sensors Analytics through a join point.
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      // Static description of this listener's onItemClick as a method-execution join point, filled
      // in once per listener instance by the initializer block below.
      private JoinPoint.StaticPart ajc$tjp_0 = null;

      {
        ajc$preClinit();
      }

      private void ajc$preClinit() {
        Factory factory = new Factory("HospitalPickerActivity_ViewBinding.java", getClass());
        // The signature lists the four parameter types and names that match the argument array
        // built at click time.
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onItemClick", "io.znz.hospital.act.HospitalPickerActivity_ViewBinding$1", "android.widget.AdapterView:android.view.View:int:long", "p0:p1:p2:p3", "", "void"), 48);
      }

      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        try {
          // The position and id are boxed through Conversions so they fit into the Object[] of
          // join point arguments.
          JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, new Object[]{p0, p1, Conversions.intObject(p2), Conversions.longObject(p3)});
          try {
            target.onItemClick(p0, p1, p2, p3);
          } finally {
            // Because this sits in finally, the analytics report runs even when the activity's
            // handler throws, and the exception then reaches the outer catch.
            AdapterViewOnItemClickListenerAspectj.aspectOf().onItemClickAOP(point);
          }
        } catch (Throwable undeclared$) {
          // rethrow$ is declared to return RuntimeException only so the call can follow throw; it
          // actually throws the original Throwable unchanged.
          throw rethrow$(undeclared$);
        }
      }

      // The unchecked cast to T lets a checked exception leave onItemClick, which declares none,
      // without being wrapped.
      private <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
      }
    });
    // Same pattern as the left list; all four lists call the same target.onItemClick, which
    // receives the list as p0 to tell them apart.
    view = Utils.findRequiredView(source, com.jiuruys.app.R.id.middle_list, "field 'mMiddleList' and method 'onItemClick'");
    target.mMiddleList = Utils.castView(view, com.jiuruys.app.R.id.middle_list, "field 'mMiddleList'", ListView.class);
    view2131689795 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      private JoinPoint.StaticPart ajc$tjp_0 = null;

      {
        ajc$preClinit();
      }

      private void ajc$preClinit() {
        Factory factory = new Factory("HospitalPickerActivity_ViewBinding.java", getClass());
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onItemClick", "io.znz.hospital.act.HospitalPickerActivity_ViewBinding$2", "android.widget.AdapterView:android.view.View:int:long", "p0:p1:p2:p3", "", "void"), 57);
      }

      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        try {
          JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, new Object[]{p0, p1, Conversions.intObject(p2), Conversions.longObject(p3)});
          try {
            target.onItemClick(p0, p1, p2, p3);
          } finally {
            AdapterViewOnItemClickListenerAspectj.aspectOf().onItemClickAOP(point);
          }
        } catch (Throwable undeclared$) {
          throw rethrow$(undeclared$);
        }
      }

      private <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
      }
    });
    view = Utils.findRequiredView(source, com.jiuruys.app.R.id.right_list, "field 'mRightList' and method 'onItemClick'");
    target.mRightList = Utils.castView(view, com.jiuruys.app.R.id.right_list, "field 'mRightList'", ListView.class);
    view2131689785 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      private JoinPoint.StaticPart ajc$tjp_0 = null;

      {
        ajc$preClinit();
      }

      private void ajc$preClinit() {
        Factory factory = new Factory("HospitalPickerActivity_ViewBinding.java", getClass());
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onItemClick", "io.znz.hospital.act.HospitalPickerActivity_ViewBinding$3", "android.widget.AdapterView:android.view.View:int:long", "p0:p1:p2:p3", "", "void"), 66);
      }

      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        try {
          JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, new Object[]{p0, p1, Conversions.intObject(p2), Conversions.longObject(p3)});
          try {
            target.onItemClick(p0, p1, p2, p3);
          } finally {
            AdapterViewOnItemClickListenerAspectj.aspectOf().onItemClickAOP(point);
          }
        } catch (Throwable undeclared$) {
          throw rethrow$(undeclared$);
        }
      }

      private <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
      }
    });
    // right_list_rl gets no listener, so it is not kept for unbind().
    target.right_list_rl = Utils.findRequiredViewAsType(source, com.jiuruys.app.R.id.right_list_rl, "field 'right_list_rl'", RelativeLayout.class);
    view = Utils.findRequiredView(source, com.jiuruys.app.R.id.right_list_add, "field 'right_list_add' and method 'onViewClicked'");
    target.right_list_add = Utils.castView(view, com.jiuruys.app.R.id.right_list_add, "field 'right_list_add'", TextView.class);
    view2131689798 = view;
    // Butter Knife's DebouncingOnClickListener ignores further clicks until the main thread
    // re-enables it after the current one; unlike the lists, no analytics join point is wrapped
    // around this call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0
      ) {
        target.onViewClicked(p0
        );
      }

    });
    // qu_list is the fourth list routed to target.onItemClick, with its own join point built the
    // same way.
    view = Utils.findRequiredView(source, com.jiuruys.app.R.id.qu_list, "field 'qu_list' and method 'onItemClick'");
    target.qu_list = Utils.castView(view, com.jiuruys.app.R.id.qu_list, "field 'qu_list'", ListView.class);
    view2131689796 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      private JoinPoint.StaticPart ajc$tjp_0 = null;

      {
        ajc$preClinit();
      }

      private void ajc$preClinit() {
        Factory factory = new Factory("HospitalPickerActivity_ViewBinding.java", getClass());
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onItemClick", "io.znz.hospital.act.HospitalPickerActivity_ViewBinding$5", "android.widget.AdapterView:android.view.View:int:long", "p0:p1:p2:p3", "", "void"), 85);
      }

      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        try {
          JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, new Object[]{p0, p1, Conversions.intObject(p2), Conversions.longObject(p3)});
          try {
            target.onItemClick(p0, p1, p2, p3);
          } finally {
            AdapterViewOnItemClickListenerAspectj.aspectOf().onItemClickAOP(point);
          }
        } catch (Throwable undeclared$) {
          throw rethrow$(undeclared$);
        }
      }

      private <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the field into a local so the null check and every clear act on one reference.
    T target = this.target;
    // A second call fails here because the last step of this method sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the activity's fields drops its references to the views so they do not outlive the
    // bound layout.
    target.mRootLayout = null;
    target.mTopBar = null;
    target.mSearch = null;
    target.mLeftList = null;
    target.mMiddleList = null;
    target.mRightList = null;
    target.right_list_rl = null;
    target.right_list_add = null;
    target.qu_list = null;

    ((AdapterView<?>) view2131689784).setOnItemClickListener(null);
    view2131689784 = null;
    ((AdapterView<?>) view2131689795).setOnItemClickListener(null);
    view2131689795 = null;
    ((AdapterView<?>) view2131689785).setOnItemClickListener(null);
    view2131689785 = null;
    view2131689798.setOnClickListener(null);
    view2131689798 = null;
    ((AdapterView<?>) view2131689796).setOnItemClickListener(null);
    view2131689796 = null;

    // Set last, so if anything above throws, target stays set.
    this.target = null;
  }

}
