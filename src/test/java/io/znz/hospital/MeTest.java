/*
 * Covers the Me tab, the settings screen and the web pages after a login against the local test
 * server. Helpers switch tabs with tab, click a text with clickText, make real PNG files that feed
 * the image picker's result with picked, and check pixels with red. webPage asserts the address a
 * WebView loaded, its user agent, that JavaScript is on, and that the server really serves HTML at
 * that address. outsideLink asserts that an off-site link leaves the view and opens the browser.
 * Tests build MainActivity and SettingActivity through ActivityController when they need to
 * destroy them, and then check what outlives the screen: the server store, the EventBus
 * subscribers, the cached user or stored preferences.
 */
package io.znz.hospital;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eunut.FinalKit;
import com.eunut.ext.imagepicker.ImagePicker;
import com.eunut.ext.imagepicker.activity.AlbumActivity;
import com.eunut.ext.imagepicker.bean.ImageItem;
import com.eunut.widget.SwitchButton;
import com.jiuruys.app.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.znz.hospital.act.EyWebActivity;
import io.znz.hospital.act.MainActivity;
import io.znz.hospital.act.SettingActivity;
import io.znz.hospital.event.UserDetailEvent;
import io.znz.hospital.util.webutil.EyWebHandlerUtil;
import io.znz.hospital.view.TabBar;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Store;

/** The Me tab, settings and the web pages. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTest extends JobTest {

    /** Shows tab i of the main screen and returns its page. */
    static View tab(MainActivity main, int i) {
        ((TabBar) main.findViewById(com.eunut.sdk.R.id.tool_bar)).check(i);
        // Idling runs the fragment transactions of the tab switch before the fragments are
        // inspected.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The shown page is the first fragment whose user-visible hint is set and whose view
            // exists; if none qualifies, the AssertionError names the tab index.
            if (f.getUserVisibleHint() && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + i);
    }

    static String t(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the shown text view with this text. */
    static void clickText(View v, String text) {
        // Walks the whole tree and clicks every shown TextView with exactly this text, not only
        // the first one.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                clickText(((ViewGroup) v).getChildAt(i), text);
            }
        } else if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            v.performClick();
        }
    }

    /** A red PNG file (w x h) as the album's result data: "extra_result_items". */
    static Intent picked(String name, int w, int h) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        // TYPE_INT_RGB has no alpha, so the decoded bitmap's centre reads as opaque 0xFFFF0000,
        // which red tests for; the size sets the picture's shape.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] red = new int[w * h];
        java.util.Arrays.fill(red, 0xFF0000);
        img.setRGB(0, 0, w, h, red, 0, w);
        ImageIO.write(img, "png", f);
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(new ImageItem(f.getPath()));
        return new Intent().putExtra("extra_result_items", items);
    }

    static boolean red(android.graphics.Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == 0xFFFF0000;
    }

    static void webPage(WebView web, String url) throws Exception {
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Pages opened from the app must carry the server's access token and the signed-in phone
        // after the kln_android marker in the user agent.
        assertTrue(web.getSettings().getUserAgentString().endsWith("kln_android?accessToken="
                + server.store().doctor(1).accessToken + "&userPhone=" + PHONE));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Fetches the same address over HTTP from the running server to prove a real HTML page is
        // served there.
        try (java.io.InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<html"));
        }
    }

    /** A link to another site opens in the browser; the view stays on its page. */
    static void outsideLink(WebView web) {
        String url = "https://example.org/b", last = shadowOf(web).getLastLoadedUrl();
        // true means the app handled the link itself; the view's last loaded address stays the
        // same and a VIEW intent for the link is queued.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, url));
        assertEquals(last, shadowOf(web).getLastLoadedUrl());
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + url, view.getAction() + " " + view.getDataString());
    }

    @Test
    public void meOverview() {
        login(PHONE);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        View me = tab(main, 3);
        // Tab 3 is the Me page; name, certification state and points are joined with '|' so a
        // single assertion checks all three.
        assertEquals("李明|已认证|120", t(me, R.id.name) + "|" + t(me, R.id.state) + "|" + t(me, R.id.integral_text));
        assertEquals("我的|", texts(me.findViewById(R.id.top_bar))); // no back arrow on a tab
        // the review rejects the doctor; the home page's refresh when it shows again changes the
        // user, App posts UserDetailEvent, and the Me page (drawn with the old user) shows the new one
        server.review(1, false, "照片不清晰");
        server.store().doctor(1).integral = 150;
        tab(main, 0);
        tab(main, 3);
        // Switching to the home tab and back triggers the refresh; await polls until the rejected
        // state and the new points are drawn.
        await(() -> t(me, R.id.state).equals("未通过") && t(me, R.id.integral_text).equals("150"));
        // the page, shown when its screen goes, takes no more events
        c.destroy();
        // Once the screen is destroyed, nothing may still subscribe to UserDetailEvent.
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(UserDetailEvent.class));
    }

    @Test
    public void meAvatar() throws Exception {
        login(PHONE);
        // The IM connection must be up so that getCurrentUserId is set, since the test later reads
        // IM user info for that id.
        await(() -> RongIM.getInstance().getCurrentUserId() != null);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        View me = tab(main, 3);
        me.findViewById(R.id.avatar).performClick();
        Intent album = started(AlbumActivity.class);
        // The avatar picker must be in crop mode with a single pick.
        assertTrue(ImagePicker.getInstance().isCrop() && !ImagePicker.getInstance().isMultiMode());
        // an empty picture: the upload's refusal shows and the avatar stays
        shadowOf(main).receiveResult(album, 1004, emptyPicture("empty"));
        toast("上传内容为空");
        // The refused upload leaves the doctor's stored avatar path unchanged.
        assertEquals("img/doctor1.png", server.store().doctor(1).avatar);
        me.findViewById(R.id.avatar).performClick();
        album = started(AlbumActivity.class);
        Intent data = picked("avatar", 30, 50);
        shadowOf(main).receiveResult(album, 1004, data);
        toast("修改成功!");
        // the new picture is shown (drawn for real: red in the middle)
        ImageView avatar = me.findViewById(R.id.avatar);
        // The avatar counts as replaced only once the new bitmap is decoded and drawn red in the
        // middle.
        await(() -> avatar.getDrawable() instanceof BitmapDrawable && red(((BitmapDrawable) avatar.getDrawable()).getBitmap()));
        Store.Doctor d = server.store().doctor(1);
        assertTrue(d.avatar.startsWith("upload/"));
        // The server stored byte for byte the file that the picker result named.
        assertArrayEquals(Files.readAllBytes(new File(((ArrayList<ImageItem>) data.getSerializableExtra(
                "extra_result_items")).get(0).path).toPath()), server.store().uploads.get(d.avatar));
        assertEquals(d.avatar, App.get().getCurrentUser().getAvatar());
        AtomicReference<UserInfo> info = new AtomicReference<>();
        RongIM.getInstance().getUserInfo(RongIM.getInstance().getCurrentUserId(),
                new RongIMClient.ResultCallback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo i) {
                        info.set(i);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
        await(() -> info.get() != null);
        // The IM user info's portrait is the full address App.getPath builds from the new avatar
        // path.
        assertEquals(App.getPath(d.avatar), info.get().getPortraitUri().toString());
        // the screen is left while a new picture uploads: the change still lands
        String first = d.avatar;
        me.findViewById(R.id.avatar).performClick();
        shadowOf(main).receiveResult(started(AlbumActivity.class), 1004, picked("avatar2", 8, 8));
        // The screen is destroyed before the upload reply; the toast and the changed path prove
        // that the reply is still handled.
        c.destroy();
        toast("修改成功!");
        assertEquals(server.store().doctor(1).avatar, App.get().getCurrentUser().getAvatar());
        assertFalse(first.equals(d.avatar));
    }

    @Test
    public void meWebPages() throws Exception {
        login(PHONE);
        // Stores the phone under key_user before any page is built.
        FinalKit.putString("key_user", PHONE);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_xstd_tv);
        EyWebActivity page = start(EyWebActivity.class, started(EyWebActivity.class));
        WebView web = page.findViewById(R.id.product_webview);
        webPage(web, Const.YSH_PAHS);
        View bar = page.findViewById(R.id.top_bar);
        // the page calls the bridge the activity added
        EyWebHandlerUtil js = (EyWebHandlerUtil) shadowOf(web).getJavascriptInterface("doSomething");
        js.titleName("学术天地");
        js.navName("我的积分", "mine");
        js.showBack("false");
        // After the bridge calls, the bar reads the title, the back arrow and the nav label, in
        // that order.
        await(() -> texts(bar).equals("学术天地|‹|我的积分|"));
        clickText(bar, "我的积分");
        // The nav label opens a new page at getXueShiUrl("mine").
        assertEquals(Const.getXueShiUrl("mine"), started(EyWebActivity.class).getStringExtra(EyWebActivity.EXINTENT));
        // a link in the page opens in the same view; Back and the top-bar back walk the history
        String next = Const.SERVER + "web/points.html";
        // A link on the same server loads in the same view, and true means the app took over the
        // load.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, next));
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
        outsideLink(web);
        shadowOf(web).pushEntryToHistory(Const.YSH_PAHS);
        shadowOf(web).pushEntryToHistory(next);
        shadowOf(web).pushEntryToHistory(next + "?2");
        // With three history entries, the Back key and the top-bar arrow each call goBack once, so
        // the count is 2 and the page stays open until backTouch finishes it.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        clickText(bar, "‹");
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        js.backTouch();
        assertTrue(page.isFinishing());
        // the points page from the Me tab
        tab(main, 3).findViewById(R.id.integral_title).performClick();
        Intent points = started(EyWebActivity.class);
        // The points title on the Me tab opens getXueShiUrl(null), and the page built from that
        // intent passes the same checks.
        assertEquals(Const.getXueShiUrl(null), points.getStringExtra(EyWebActivity.EXINTENT));
        webPage(start(EyWebActivity.class, points).findViewById(R.id.product_webview), Const.getXueShiUrl(null));
    }

    @Test
    public void meWebTab() throws Exception {
        login(PHONE);
        FinalKit.putString("key_user", PHONE);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        // Tab 2 hosts a WebView that loads OTHER_PAHS straight inside the main screen.
        View rest = tab(main, 2);
        WebView web = rest.findViewById(R.id.rest_web);
        webPage(web, Const.OTHER_PAHS);
        outsideLink(web);
        View bar = rest.findViewById(R.id.mtopbar);
        assertEquals("学习|", texts(bar));
        EyWebHandlerUtil js = (EyWebHandlerUtil) shadowOf(web).getJavascriptInterface("doSomething");
        js.titleName("健康课堂");
        js.showBack("true");
        await(() -> texts(bar).equals("健康课堂|‹|"));
        // back with no history does nothing (the tab stays); with history it goes back a page
        clickText(bar, "‹");
        // With no history the arrow does not call goBack, so the tab stays on its page.
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        shadowOf(web).pushEntryToHistory(Const.OTHER_PAHS);
        shadowOf(web).pushEntryToHistory(Const.SERVER + "web/learning.html");
        clickText(bar, "‹");
        js.backTouch();
        // With two entries, the arrow and backTouch together make one goBack, and the main screen
        // does not finish.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(main.isFinishing());
        js.showBack("false");
        await(() -> texts(bar).equals("健康课堂|"));
        c.destroy();
        // Destroying the main screen also destroys the tab's WebView.
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void meSettings() {
        login(PHONE);
        MainActivity main = start(MainActivity.class);
        tab(main, 3).findViewById(R.id.setting).performClick();
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class,
                started(SettingActivity.class)).setup();
        SwitchButton msg = c.get().findViewById(R.id.new_msg);
        SwitchButton zan = c.get().findViewById(R.id.receiver_praise_msg);
        assertTrue(msg.isOn() && zan.isOn());
        // The message switch works through the IM quiet hours kept in the rong_im preferences.
        SharedPreferences quiet = main.getSharedPreferences("rong_im", 0);
        msg.performClick();
        // Switching messages off stores a quiet start of 23:59:59 and a span of 1439.
        await(() -> "23:59:59".equals(quiet.getString("quiet_start", null)));
        assertEquals(1439, quiet.getInt("quiet_span", 0));
        msg.performClick();
        // Switching messages back on removes the quiet start again.
        await(() -> quiet.getString("quiet_start", null) == null);
        assertTrue(msg.isOn());
        msg.performClick();
        zan.performClick();
        // Switching both off sets the doctor's receivePraise to 0 on the server.
        await(() -> server.store().doctor(1).receivePraise == 0);
        await(() -> !msg.isOn() && !zan.isOn());
        // the server refuses (signed out elsewhere): the switch goes back
        FinalKit.putString("key_token", "");
        App.setHttpHead();
        zan.performClick();
        // The praise switch turns on at once, before the reply; when the server refuses it goes
        // back off and the stored value stays 0.
        assertTrue(zan.isOn());
        await(() -> !zan.isOn());
        assertEquals(0, server.store().doctor(1).receivePraise);
        // stored when the screen closes, shown when it opens again
        c.pause().stop().destroy();
        SettingActivity again = start(SettingActivity.class);
        // After the full close, a new settings screen shows both switches off.
        assertFalse(((SwitchButton) again.findViewById(R.id.new_msg)).isOn());
        assertFalse(((SwitchButton) again.findViewById(R.id.receiver_praise_msg)).isOn());
    }
}
