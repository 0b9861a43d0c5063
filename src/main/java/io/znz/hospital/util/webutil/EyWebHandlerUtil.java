/*
 * Bridge object whose @JavascriptInterface methods page script can call once the object is added
 * to a WebView; each method forwards to the registered EyWebLister and silently drops the call if
 * none is set. WebView invokes these methods on its own background thread, so listener code runs
 * off the UI thread.
 */
package io.znz.hospital.util.webutil;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class EyWebHandlerUtil {
    private Context context;

    private EyWebLister eyWebLister;

    public EyWebHandlerUtil(Context context) {
        this.context = context;
    }

    public EyWebLister getEyWebLister() {
        return eyWebLister;
    }

    public void setEyWebLister(EyWebLister eyWebLister) {
        this.eyWebLister = eyWebLister;
    }

    public interface EyWebLister {
        void setWebTitle(String title);

        void goBack();

        void showBack(Boolean show);

        void setTitleAction(String name, String url);
    }

    @JavascriptInterface
    public void titleName(String title) {
        if (eyWebLister != null) {
            eyWebLister.setWebTitle(title);
        }
    }

    @JavascriptInterface
    public void backTouch() {
        if (eyWebLister != null) {
            eyWebLister.goBack();
        }
    }

    @JavascriptInterface
    public void showBack(String flag) {
        if (eyWebLister != null) {
            // Only the exact string "true" shows the back control; any other value hides it, and a
            // null flag throws NullPointerException.
            eyWebLister.showBack(flag.equals("true"));
        }
    }

    @JavascriptInterface
    public void navName(String name, String flag) {
        if (eyWebLister != null) {
            eyWebLister.setTitleAction(name, flag);
        }
    }
}
