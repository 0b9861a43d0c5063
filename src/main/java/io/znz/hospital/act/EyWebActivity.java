/*
 * Shows a web page in a WebView under a top bar. The page comes from an intent extra, or from a
 * default address when the extra is missing. The page's JavaScript reaches the activity through an
 * EyWebHandlerUtil object registered as "doSomething". That object calls back through the
 * EyWebLister methods, which post messages to myHandler so the top bar is changed by the handler.
 * The back key and the top bar's back button step back through the web history before closing. The
 * top bar's action button opens the last URL the page supplied in a new instance.
 */
package io.znz.hospital.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eunut.FinalKit;
import com.eunut.widget.TopBar;
import com.eunut.xutils.util.LogUtil;
import com.jiuruys.app.R;
import com.ysh.rn.printet.util.ToastUtil;

import io.znz.hospital.App;
import io.znz.hospital.Const;
import io.znz.hospital.util.webutil.EyWebHandlerUtil;

public class EyWebActivity extends BaseActivity implements EyWebHandlerUtil.EyWebLister,
        TopBar.onTopBarGoBackLister,
        TopBar.ActionClickListener {

  @BindView(R.id.top_bar)
  TopBar mTopBar;
  public static final String TAG = "EyWebActivity";

  /**
   * Protected, like setLayout and LoadUrl, so a subclass can reuse this setup with its own layout
   * or its own way of loading.
   */
  protected String web_url = "";

  private String action_url = "";



  @BindView(R.id.product_webview)
  WebView mWeb;
  private EyWebHandlerUtil webHandlerUtil;

  public static String EXINTENT = "enwebactivity_ex_url";

  /**
   * Runs before ButterKnife.bind, so any replacement layout must still contain the top_bar and
   * product_webview views.
   */
  protected void setLayout() {
    setContentView(R.layout.activity_product);
  }

  /**
   * The handler is created with the activity, and every top-bar change goes through it. Message
   * what 1 shows or hides back, based on arg1 > 0. Message 2 sets the title. Message 3 sets the
   * action label.
   */
  Handler myHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {

      switch (msg.what) {
        case 1:
          mTopBar.setBackHideAndShow(msg.arg1 > 0);
          break;
        case 2:
          mTopBar.setTitle(msg.obj.toString());
          break;
        case 3:
          mTopBar.setAction(msg.obj.toString());
          break;
      }
      super.handleMessage(msg);
    }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setLayout();
    ButterKnife.bind(this);

    if (getIntent() != null && getIntent().getStringExtra(EXINTENT) != null) {
      web_url = getIntent().getStringExtra(EXINTENT);

    }else{
      web_url = Const.YSH_PAHS;
    }

    // Must exist before init, because init registers this object with the WebView.
    webHandlerUtil = new EyWebHandlerUtil(this);
    webHandlerUtil.setEyWebLister(this);
    mTopBar.setOnActionClickListener(this);

    init();
  }

  /**
   * 描  述：打开指定的webActivity
   */
  public static void openActivity(String url) {
    // The current activity from App is used both to build the intent and to start it. A null URL
    // only shows a toast.
    if (url != null) {
      Intent intent = new Intent(App.get().getCurrentActivity(), EyWebActivity.class);
      intent.putExtra(EXINTENT, url);
      App.get().getCurrentActivity().startActivity(intent);
    }else{
      ToastUtil.showToast(App.get().getCurrentActivity(), "数据错误");
    }
  }

  /**
   * 描  述：初始化webview
   */
  private void init() {
    mWeb.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only the app's own pages load here, with the bridge and the user agent that carries
        // the user; other sites open in the browser.
        if (url.startsWith(Const.SERVER)) {
          view.loadUrl(url);
        } else {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        return true;
      }
    });
    mWeb.setWebChromeClient(new WebChromeClient());
    mWeb.addJavascriptInterface(webHandlerUtil, "doSomething");
    WebSettings webSettings = mWeb.getSettings();
    String oldUserAgent = webSettings.getUserAgentString();
    // Example: if the starting URL begins with Const.SERVER, the agent becomes the old string plus
    // "kln_android?accessToken=" and the stored token, then "&userPhone=" and the stored user. The
    // check is made once, against the first URL only. The log below leaves out that suffix.
    webSettings.setUserAgentString(oldUserAgent + "kln_android" + (web_url.startsWith(Const.SERVER) ? "?accessToken="+FinalKit.fetchString("key_access_tokey") + "&userPhone=" +FinalKit.fetchString("key_user") : ""));
    LogUtil.i("WEB_TAG:" + oldUserAgent + "kln_android");
    //支持js
    webSettings.setJavaScriptEnabled(true);

    webSettings.setUseWideViewPort(false);
    webSettings.setSupportZoom(false);
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

    webSettings.setDomStorageEnabled(true);//开启本地DOM存储
    // Pages are always fetched from the network rather than the WebView cache.
    mWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    //访问文件
    webSettings.setAllowFileAccess(true);
    webSettings.setNeedInitialFocus(true);
    //缩放操作
    webSettings.setBuiltInZoomControls(false);
    //初始化大小
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setLoadsImagesAutomatically(true);

    // Loading comes last, so the first page already has the client, the interface and the
    // settings.
    LoadUrl();

  }

  /**
   * 描  述：加载网页
   */
  protected void LoadUrl() {
    LogUtil.d("EyWebActivity:" + web_url);
    mWeb.loadUrl(web_url);

  }


  @Override
  public void setWebTitle(String title) {
    Message message = new Message();
    message.what = 2;
    message.obj = title;
    myHandler.sendMessage(message);

  }

  @Override
  public void goBack() {
    finish();
  }

  @Override
  public void showBack(Boolean show) {

  }


  @Override
  public void setTitleAction(String actionName, String url) {

    // Only the label goes through the handler. The URL is kept here for onActionClick.
    action_url = url;
    Message message = new Message();
    message.what = 3;
    message.obj = actionName;
    myHandler.sendMessage(message);

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the back key is consumed. Other keys return false without calling the superclass.
    boolean handled = true;
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        if (mWeb.canGoBack()) {
          mWeb.goBack();
        } else {
          finish();
        }
        break;
      default:
        handled = false;
    }
    return handled;
  }

  @Override
  public void TopBarGoBack() {
    if (mWeb.canGoBack()) {
      mWeb.goBack();
    } else {
      finish();
    }
  }

  @Override
  public void onActionClick(View v, int position) {
    // A null or empty URL ignores the click. Otherwise a new EyWebActivity opens on top of this
    // one.
    if (action_url != null && !action_url.equals("")) {
      openActivity(Const.getXueShiUrl(action_url));
    }
  }
}
