/*
 * Binds a PatientFrag's views from its inflated layout, wires its click and item-click listeners,
 * and undoes both on unbind. The constructor looks up each view by id and casts it into the
 * target's field. For the three buttons and the list, it also keeps the view in a private field so
 * unbind can detach the listener later. unbind can run once after construction; a second call
 * throws because target is cleared at its end.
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

import com.eunut.widget.LetterBar;
import com.eunut.widget.TopBar;
import com.eunut.widget.image.SquaredImageView;
import com.jiuruys.app.R;

import io.znz.hospital.view.FontIconEditText;

public class PatientFrag_ViewBinding<T extends PatientFrag> implements Unbinder {
  /**
   * Non-null from construction until unbind, which checks for null here to reject a repeated call.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener; the same view is also stored in
   * target.mAdd.
   */
  private View addClickView;

  private View weixinClickView;

  private View groupClickView;

  private View listViewItemClickView;

  @UiThread
  public PatientFrag_ViewBinding(final T target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'mTopBar'", TopBar.class);
    target.mSearch = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearch'", FontIconEditText.class);
    // The add id comes from the shared module's R class, not this app's; findRequiredView throws
    // if no view has that id, quoting the description in its message.
    View view = Utils.findRequiredView(source, io.znz.share.R.id.add, "field 'mAdd' and method 'onViewClicked'");
    target.mAdd = Utils.castView(view, io.znz.share.R.id.add, "field 'mAdd'", TextView.class);
    addClickView = view;
    // DebouncingOnClickListener suppresses repeat clicks fired in quick succession before passing
    // one on to doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All three buttons call the same onViewClicked, which has to tell them apart by the view
        // passed in.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.weixin, "field 'mWeixin' and method 'onViewClicked'");
    target.mWeixin = Utils.castView(view, R.id.weixin, "field 'mWeixin'", TextView.class);
    weixinClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.group, "field 'mGroup' and method 'onViewClicked'");
    target.mGroup = Utils.castView(view, R.id.group, "field 'mGroup'", TextView.class);
    groupClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The list takes an item-click listener, not a click listener, so the view is cast to
    // AdapterView and the four arguments go straight to onItemClick.
    view = Utils.findRequiredView(source, R.id.list_view, "field 'mListView' and method 'onItemClick'");
    target.mListView = Utils.castView(view, R.id.list_view, "field 'mListView'", ListView.class);
    listViewItemClickView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p0, p1, p2, p3);
      }
    });
    target.mLetterBar = Utils.findRequiredViewAsType(source, R.id.letter_bar, "field 'mLetterBar'", LetterBar.class);
    target.mLetterBarHit = Utils.findRequiredViewAsType(source, R.id.letter_bar_hit, "field 'mLetterBarHit'", TextView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    target.mQrcode = Utils.findRequiredViewAsType(source, R.id.qrcode, "field 'mQrcode'", SquaredImageView.class);
    // Bound as a plain View with no cast, so the container can be any layout type.
    target.mQrcodeContainer = Utils.findRequiredView(source, R.id.qrcode_container, "field 'mQrcodeContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTopBar = null;
    target.mSearch = null;
    target.mAdd = null;
    target.mWeixin = null;
    target.mGroup = null;
    target.mListView = null;
    target.mLetterBar = null;
    target.mLetterBarHit = null;
    target.mEmptyView = null;
    target.mQrcode = null;
    target.mQrcodeContainer = null;

    // Removing the listeners stops these views from holding the anonymous listeners, which capture
    // target.
    addClickView.setOnClickListener(null);
    addClickView = null;
    weixinClickView.setOnClickListener(null);
    weixinClickView = null;
    groupClickView.setOnClickListener(null);
    groupClickView = null;
    ((AdapterView<?>) listViewItemClickView).setOnItemClickListener(null);
    listViewItemClickView = null;

    this.target = null;
  }
}
