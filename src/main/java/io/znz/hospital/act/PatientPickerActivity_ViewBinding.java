/*
 * Binds the patient picker screen's views to its activity's fields, sends the list's item clicks
 * and the submit button's clicks to the activity, and undoes all of it in unbind. The constructor
 * looks up each view by id and stores it on the target. It also keeps the two views that got
 * listeners in private fields, so unbind can detach them later. Each list item click runs the
 * activity's handler first and is then reported to the analytics aspect. unbind may be called only
 * once; a second call throws.
 */
package io.znz.hospital.act;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eunut.widget.LetterBar;
import com.eunut.widget.TopBar;
import com.jiuruys.app.R;
import com.sensorsdata.analytics.android.runtime.AdapterViewOnItemClickListenerAspectj;

import io.znz.hospital.view.FontIconEditText;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * T lets a subclass of the activity reuse this binder, and target holds that activity until unbind
 * clears it.
 */
public class PatientPickerActivity_ViewBinding<T extends PatientPickerActivity> implements Unbinder {
  // Join point describing the list item click, reported to the analytics aspect
  private static JoinPoint.StaticPart itemClickPart;

  static {
    // Built once when the class loads, so every click reuses this static description and only the
    // per-call arguments change.
    Factory factory = new Factory("PatientPickerActivity_ViewBinding.java", PatientPickerActivity_ViewBinding.class);
    itemClickPart = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "onItemClick", "io.znz.hospital.act.PatientPickerActivity_ViewBinding$1",
            "android.widget.AdapterView:android.view.View:int:long", "p0:p1:p2:p3", "", "void"), 40);
  }

  protected T target;

  private View listViewItemClick;

  private View submitClick;

  @UiThread
  public PatientPickerActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each findRequired call throws if source lacks the id, so a layout missing any of these views
    // fails here at bind time instead of later with a null field.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'mTopBar'", TopBar.class);
    target.mSearch = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearch'", FontIconEditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.list_view, "field 'mListView' and method 'onItemClick'");
    target.mListView = Utils.castView(view, R.id.list_view, "field 'mListView'", ListView.class);
    // Kept so unbind can remove the item listener; the target's mListView reference is cleared
    // separately.
    listViewItemClick = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        try {
          // The int position and long id are boxed because the join point carries its arguments as
          // an Object array.
          JoinPoint point = Factory.makeJP(itemClickPart, this, this,
              new Object[]{p0, p1, Conversions.intObject(p2), Conversions.longObject(p3)});
          try {
            target.onItemClick(p0, p1, p2, p3);
          } finally {
            // Placed in finally so the analytics aspect hears about the click even if the
            // activity's handler throws; rethrow then passes that throwable on unchanged.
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
    target.mLetterBar = Utils.findRequiredViewAsType(source, R.id.letter_bar, "field 'mLetterBar'", LetterBar.class);
    target.mLetterBarHit = Utils.findRequiredViewAsType(source, R.id.letter_bar_hit, "field 'mLetterBarHit'", TextView.class);
    view = Utils.findRequiredView(source, R.id.submit, "method 'onViewClicked'");
    submitClick = view;
    // The debouncing base drops rapid repeat clicks, so a quick double tap on submit reaches
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target marks the binder as spent, so a second unbind fails fast instead of touching
    // released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTopBar = null;
    target.mSearch = null;
    target.mListView = null;
    target.mLetterBar = null;
    target.mLetterBarHit = null;

    ((AdapterView<?>) listViewItemClick).setOnItemClickListener(null);
    listViewItemClick = null;

    // Removing the listeners drops the anonymous classes that capture target, which would
    // otherwise keep the activity reachable from its views.
    submitClick.setOnClickListener(null);
    submitClick = null;

    this.target = null;
  }
}
