/*
 * Shows a server web page in a WebView under a TopBar and lets the page control that bar.
 * onCreateView inflates and binds the views. onActivityCreated then builds the script bridge
 * handler, registers this fragment as its listener and as the TopBar back listener, and calls init
 * to configure and load the WebView; the views must already be bound at that point. Title and
 * back-button requests from the bridge become Messages that myHandler applies, and the bar's back
 * action steps back through the WebView history.
 */
package io.znz.hospital.frag;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.eunut.FinalKit;
import com.eunut.base.BaseFragment;
import com.eunut.widget.TopBar;
import com.eunut.xutils.util.LogUtil;
import com.jiuruys.app.R;

import io.znz.hospital.Const;
import io.znz.hospital.util.webutil.EyWebHandlerUtil;

public class RestFrag extends BaseFragment implements EyWebHandlerUtil.EyWebLister, TopBar.onTopBarGoBackLister {
    public static final String TAG = "RestFrag";
    @BindView(R.id.rest_web)
    WebView mWeb;
    /**
     * Created in onActivityCreated and exposed to page script under the name doSomething.
     */
    private EyWebHandlerUtil eyWebHandlerUtil;
    Unbinder unbinder;
    private View view;
    @BindView(R.id.mtopbar)
    TopBar mtopbar;


    /**
     * Inflating with a null parent drops the root's XML layout parameters; the fragment manager
     * attaches the returned view itself.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {             view = inflater.inflate(R.layout.fg_rest, null);
        // The unbinder is kept so onDestroyView can clear the bound fields.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        eyWebHandlerUtil = new EyWebHandlerUtil(getActivity());
        eyWebHandlerUtil.setEyWebLister(this);
        mtopbar.setOnTopBarGoBackLister(this);
        init();
    }

    private void init() {
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the app's own pages load here, with the bridge and the user agent that
                // carries the user; other sites open in the browser.
                if (url.startsWith(Const.SERVER)) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // Returning true tells the WebView the URL was handled here, in both branches.
                return true;
            }
        });
        // Registered before the first loadUrl, so the first page can already reach the bridge.
        mWeb.addJavascriptInterface(eyWebHandlerUtil, "doSomething");
        mWeb.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = mWeb.getSettings();
        String oldUserAgent = webSettings.getUserAgentString();
        // Appends a marker plus the stored access token and user phone to the default user agent,
        // so requests from this WebView carry them; both values are read once, here.
        webSettings.setUserAgentString(oldUserAgent + "kln_android?accessToken=" + FinalKit.fetchString("key_access_tokey") + "&userPhone=" + FinalKit.fetchString("key_user"));

        // The logged string leaves out the appended token and phone.
        LogUtil.i("WEB_TAG:" + oldUserAgent + "kln_android");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDomStorageEnabled(true);
        // Pages are fetched from the network every time instead of from cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置是否允许访问文件数据
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Loading starts only after every setting above is applied.
        mWeb.loadUrl(Const.OTHER_PAHS);
        // The back button starts hidden; the page can show it later through showBack.
        mtopbar.setBackHideAndShow(false);
        LogUtil.d("RestFrag:" + Const.OTHER_PAHS);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is destroyed before unbind sets the field that refers to it to null.
        mWeb.destroy();
        unbinder.unbind();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void setWebTitle(String title) {
        // Bridge callbacks may arrive off the main thread, so the title is passed to myHandler
        // instead of being set on the TopBar here.
        Message message = new Message();
        message.what = 2;
        message.obj = title;
        myHandler.sendMessage(message);

    }

    @Override
    public void goBack() {

    }

    @Override
    public void showBack(Boolean show) {
        Message message = new Message();
        message.what = 1;
        // The Boolean is packed into arg1 as 1 or 0; a null show would throw here on unboxing.
        message.arg1 = show?1:0;
        myHandler.sendMessage(message);
    }

    @Override
    public void setTitleAction(String action, String url) {

    }

    @Override
    public void TopBarGoBack() {
        // With no history left, a back tap does nothing.
        if (mWeb.canGoBack()) {
            mWeb.goBack();
        }
    }
    // what 1: show or hide the back button, what 2: set the title
    Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // arg1 is 1 for show and 0 for hide, so greater than zero means visible.
                    mtopbar.setBackHideAndShow(msg.arg1>0);
                    break;
                case 2:
                mtopbar.setTitle(msg.obj.toString());
                    break;
            }

            super.handleMessage(msg);
        }
    };
}
