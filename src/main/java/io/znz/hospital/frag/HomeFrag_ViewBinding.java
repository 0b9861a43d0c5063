/*
 * Binds the home screen's views to a HomeFrag and sends their events to it. The constructor finds
 * each view in the given root and stores five of them in the target's fields. Seven views get
 * click listeners that all call target.onViewClicked. The conversation list gets an item-click
 * listener that calls target.onItemClick and then reports the click to an analytics aspect. unbind
 * undoes all of this once, nulling the fields and removing every listener; a second call throws.
 */
package io.znz.hospital.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eunut.widget.image.RoundedImageView;
import com.eunut.widget.viewpage.BannerView;
import com.jiuruys.app.R;
import com.sensorsdata.analytics.android.runtime.AdapterViewOnItemClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class HomeFrag_ViewBinding<T extends HomeFrag> implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses a null value here to detect a repeated
   * call.
   */
  protected T target;

  /**
   * Each of these keeps the view that got a listener, so unbind can clear that listener even after
   * the target's fields are nulled.
   */
  private View amountView;

  private View conversationListView;

  private View avatarView;

  private View inviteView;

  private View pharmacyView;

  private View scanView;

  private View mainZjkyTvView;

  private View mainXstdTvView;

  /**
   * Must run on the UI thread with a source view that contains every id below. A missing view, or
   * one of the wrong type, stops binding with an exception, and any fields assigned before that
   * point stay set.
   */
  @UiThread
  public HomeFrag_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mBanner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'mBanner'", BannerView.class);
    view = Utils.findRequiredView(source, R.id.amount, "field 'mAmount' and method 'onViewClicked'");
    target.mAmount = Utils.castView(view, R.id.amount, "field 'mAmount'", TextView.class);
    amountView = view;
    // A debouncing listener, so a burst of taps reaches onViewClicked as one click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The list is the only view with an item-click listener; unbind casts conversationListView back to
    // AdapterView to clear it.
    view = Utils.findRequiredView(source, R.id.conversation_list_view, "field 'mConversationListView' and method 'onItemClick'");
    target.mConversationListView = Utils.castView(view, R.id.conversation_list_view, "field 'mConversationListView'", ListView.class);
    conversationListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      // Built once per listener and reused for every click, so each click only has to create its
      // own join point.
      private final JoinPoint.StaticPart ajc$tjp_0 = makeStaticPart();

      // Join point describing onItemClick for the item click aspect
      private JoinPoint.StaticPart makeStaticPart() {
        Factory factory = new Factory("HomeFrag_ViewBinding.java", getClass());
        return factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "onItemClick", "io.znz.hospital.frag.HomeFrag_ViewBinding$2",
            "android.widget.AdapterView:android.view.View:int:long", "p0:p1:p2:p3", "", "void"), 59);
      }

      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // The join point captures the four arguments, boxed, before the target runs. The finally
        // block reports the click to the analytics aspect even when onItemClick throws.
        try {
          JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this,
              new Object[]{p0, p1, Conversions.intObject(p2), Conversions.longObject(p3)});
          try {
            target.onItemClick(p0, p1, p2, p3);
          } finally {
            AdapterViewOnItemClickListenerAspectj.aspectOf().onItemClickAOP(point);
          }
        } catch (Throwable undeclared$) {
          // Any throwable, checked or not, leaves this method as it is rather than wrapped.
          throw rethrow$(undeclared$);
        }
      }

      // Rethrows any throwable without declaring it
      private <E extends Throwable> RuntimeException rethrow$(Throwable thrown) throws E {
        // The unchecked cast to E lets a checked throwable pass through a method that declares
        // none. The RuntimeException return type only lets callers write throw rethrow$(...).
        throw (E) thrown;
      }
    });
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.avatar, "field 'mAvatar' and method 'onViewClicked'");
    target.mAvatar = Utils.castView(view, R.id.avatar, "field 'mAvatar'", RoundedImageView.class);
    avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // No target field holds invite, pharmacy, scan or the two text views below; only the private
    // fields here keep them, so unbind can reach their listeners.
    view = Utils.findRequiredView(source, R.id.invite, "method 'onViewClicked'");
    inviteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pharmacy, "method 'onViewClicked'");
    pharmacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.scan, "method 'onViewClicked'");
    scanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_zjky_tv, "method 'onViewClicked'");
    mainZjkyTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_xstd_tv, "method 'onViewClicked'");
    mainXstdTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Because target is nulled at the end of this method, any second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only the five views that were stored on the target are cleared there; the other listeners
    // are removed through the views kept in this class.
    target.mBanner = null;
    target.mAmount = null;
    target.mConversationListView = null;
    target.mName = null;
    target.mAvatar = null;

    amountView.setOnClickListener(null);
    amountView = null;
    ((AdapterView<?>) conversationListView).setOnItemClickListener(null);
    conversationListView = null;
    avatarView.setOnClickListener(null);
    avatarView = null;
    inviteView.setOnClickListener(null);
    inviteView = null;
    pharmacyView.setOnClickListener(null);
    pharmacyView = null;
    scanView.setOnClickListener(null);
    scanView = null;
    mainZjkyTvView.setOnClickListener(null);
    mainZjkyTvView = null;
    mainXstdTvView.setOnClickListener(null);
    mainXstdTvView = null;

    // Cleared last, so the guard above fires on any later call.
    this.target = null;
  }
}
