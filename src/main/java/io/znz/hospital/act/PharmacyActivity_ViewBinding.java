/*
 * Binds the pharmacy screen's views to its activity's fields and wires the category list's item
 * clicks and four clickable views to the activity's handlers, then reverses all of it in unbind.
 * The constructor resolves each view by id, assigns the typed view to the target, and keeps every
 * view that got a listener in a private field. Category item clicks run the activity's onItemClick
 * and then notify the analytics aspect. The prescription, pharmacy_rx_img_rl,
 * pharmacy_rx_goline_tv and common views all route to onViewClicked, which tells them apart by id.
 */
package io.znz.hospital.act;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eunut.widget.TopBar;
import com.jiuruys.app.R;
import com.sensorsdata.analytics.android.runtime.AdapterViewOnItemClickListenerAspectj;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class PharmacyActivity_ViewBinding<T extends PharmacyActivity> implements Unbinder {
  // Join point describing the type list item click, reported to the analytics aspect
  private static JoinPoint.StaticPart itemClickPart;

  static {
    // Built once when the class loads, so every item click reuses this static description.
    Factory factory = new Factory("PharmacyActivity_ViewBinding.java", PharmacyActivity_ViewBinding.class);
    itemClickPart = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "onItemClick", "io.znz.hospital.act.PharmacyActivity_ViewBinding$1",
            "android.widget.AdapterView:android.view.View:int:long", "p0:p1:p2:p3", "", "void"), 49);
  }

  /**
   * Set in the constructor and nulled by unbind; a null value is how unbind detects a repeat call.
   */
  protected T target;

  /**
   * These five fields hold exactly the views that received listeners, so unbind can detach them
   * without a new lookup.
   */
  private View typeListViewItemClick;

  private View prescriptionClick;

  private View pharmacyRxImgRlClick;

  private View pharmacyRxGolineTvClick;

  private View commonClick;

  @UiThread
  public PharmacyActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each findRequired call throws if source lacks the id, so a layout missing any bound view
    // fails at bind time.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'mTopBar'", TopBar.class);
    target.mSearch = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearch'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.type_list_view, "field 'mTypeListView' and method 'onItemClick'");
    target.mTypeListView = Utils.castView(view, R.id.type_list_view, "field 'mTypeListView'", ListView.class);
    typeListViewItemClick = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        try {
          // The position and id are boxed because the join point carries its arguments as an
          // Object array.
          JoinPoint point = Factory.makeJP(itemClickPart, this, this,
              new Object[]{p0, p1, Conversions.intObject(p2), Conversions.longObject(p3)});
          try {
            target.onItemClick(p0, p1, p2, p3);
          } finally {
            // Placed in finally so the click is reported even when the activity's handler throws,
            // before rethrow passes the throwable on.
            AdapterViewOnItemClickListenerAspectj.aspectOf().onItemClickAOP(point);
          }
        } catch (Throwable thrown) {
          throw rethrow(thrown);
        }
      }

      // Rethrows any throwable without declaring it
      private <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
      }
    });
    target.mMedicineListView = Utils.findRequiredViewAsType(source, R.id.medicine_list_view, "field 'mMedicineListView'", ListView.class);
    target.mPullViewFrame = Utils.findRequiredViewAsType(source, R.id.pull_view_frame, "field 'mPullViewFrame'", PtrClassicFrameLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    // One lookup serves both the field and the click listener, since this view is bound to both.
    view = Utils.findRequiredView(source, R.id.prescription, "field 'prescription' and method 'onViewClicked'");
    target.prescription = Utils.castView(view, R.id.prescription, "field 'prescription'", FrameLayout.class);
    prescriptionClick = view;
    // Passes the clicked view so onViewClicked can switch on its id; the debouncing base drops
    // rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.pharmacy_rx_goline_rl = Utils.findRequiredViewAsType(source, R.id.pharmacy_rx_goline_rl, "field 'pharmacy_rx_goline_rl'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.pharmacy_rx_img_rl, "field 'pharmacy_rx_img_rl' and method 'onViewClicked'");
    target.pharmacy_rx_img_rl = Utils.castView(view, R.id.pharmacy_rx_img_rl, "field 'pharmacy_rx_img_rl'", RelativeLayout.class);
    pharmacyRxImgRlClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pharmacy_rx_goline_tv, "field 'pharmacy_rx_goline_tv' and method 'onViewClicked'");
    target.pharmacy_rx_goline_tv = Utils.castView(view, R.id.pharmacy_rx_goline_tv, "field 'pharmacy_rx_goline_tv'", TextView.class);
    pharmacyRxGolineTvClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.pharmacy_rx_img = Utils.findRequiredViewAsType(source, R.id.pharmacy_rx_img, "field 'pharmacy_rx_img'", ImageView.class);
    target.pharmacy_rx_car_cunt_tv = Utils.findRequiredViewAsType(source, R.id.pharmacy_rx_car_cunt_tv, "field 'pharmacy_rx_car_cunt_tv'", TextView.class);
    // The common view has no field on the target and is looked up only for its click listener, so
    // unbind has no target field to clear for it.
    view = Utils.findRequiredView(source, R.id.common, "method 'onViewClicked'");
    commonClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second call instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTopBar = null;
    target.mSearch = null;
    target.mTypeListView = null;
    target.mMedicineListView = null;
    target.mPullViewFrame = null;
    target.mEmptyView = null;
    target.prescription = null;
    target.pharmacy_rx_goline_rl = null;
    target.pharmacy_rx_img_rl = null;
    target.pharmacy_rx_goline_tv = null;
    target.pharmacy_rx_img = null;
    target.pharmacy_rx_car_cunt_tv = null;

    ((AdapterView<?>) typeListViewItemClick).setOnItemClickListener(null);
    typeListViewItemClick = null;

    prescriptionClick.setOnClickListener(null);
    prescriptionClick = null;

    pharmacyRxImgRlClick.setOnClickListener(null);
    pharmacyRxImgRlClick = null;

    pharmacyRxGolineTvClick.setOnClickListener(null);
    pharmacyRxGolineTvClick = null;

    commonClick.setOnClickListener(null);
    commonClick = null;

    // Nulling target last makes any later unbind throw.
    this.target = null;
  }
}
