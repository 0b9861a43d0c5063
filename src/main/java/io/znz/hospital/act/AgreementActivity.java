package io.znz.hospital.act;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jiuruys.app.R;

import io.znz.hospital.Const;

/**
 * 用户协议: the agreement page of the server, shown in a WebView.
 */
public class AgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        WebView web = (WebView) findViewById(R.id.web_view);
        // Links open inside this view rather than in a browser.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(Const.SERVER + "web/agreement.html");
    }
}
