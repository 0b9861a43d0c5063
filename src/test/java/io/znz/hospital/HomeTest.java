/*
 * Drives the home tab end to end against the local test server, which JobTest starts and resets
 * before each test. Each test signs a doctor in with login, then opens the main screen either
 * directly or through coldStart, which goes through the welcome screen the way a fresh process
 * would. It then taps views and checks what the app does, through the started intents, toasts,
 * server store fields and pixels drawn on screen. The helpers shows and decode check pictures by
 * their pixels: shows compares a sampled colour, and decode reads a QR code with ZXing. banner
 * builds a banner page without swiping the pager.
 */
package io.znz.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.eunut.FinalKit;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.jiuruys.app.R;
import com.tbruyelle.rxpermissions.PermissionRequestActivity;

import io.znz.hospital.act.AuthActivity;
import io.znz.hospital.act.CommonActivity;
import io.znz.hospital.act.EyWebActivity;
import io.znz.hospital.act.MainActivity;
import io.znz.hospital.act.PharmacyActivity;
import io.znz.hospital.act.PrescriptionActivity;
import io.znz.hospital.act.QrcodeActivity;
import io.znz.hospital.act.WelcomActivity;
import io.znz.hospital.frag.HomeFrag;
import io.znz.hospital.zbar.CaptureActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Home tab: dashboard, banners, scan, invite QR code. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends JobTest {

    /** A new process with the stored token: App restores the user, the splash opens the main screen. */
    private static MainActivity coldStart() throws Exception {
        // Clears App's private user field by reflection, so onCreate has to restore the user from
        // the tokens that login stored.
        Field user = App.class.getDeclaredField("mUser");
        user.setAccessible(true);
        user.set(App.get(), null);
        App.get().onCreate();
        start(WelcomActivity.class);
        // Advances main-looper time by 2.1 s so delayed work posted by the welcome screen runs;
        // the main screen is then built from the intent the app really sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        return start(MainActivity.class, started(MainActivity.class));
    }

    /** Whether the view shows the stand-in server's picture of that path. */
    private static boolean shows(ImageView v, String path) {
        // Anything but a BitmapDrawable, including no drawable yet, gives false, so await simply
        // polls again.
        Drawable d = v.getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // The expected colour comes from the path's hash: & 0x7F7F7F caps each RGB byte at 127 and
        // | 0x40 lifts it to at least 64, so byte 0x00 becomes 0x40 and 0xFF becomes 0x7F; the
        // sample point is the centre column, one third down.
        int got = b.getPixel(b.getWidth() / 2, b.getHeight() / 3), want = (path.hashCode() & 0x7F7F7F) | 0x404040;
        // Checks blue, green and red (shifts 0, 8, 16) separately and ignores alpha; a gap above 8
        // in any one channel fails.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((got >> shift & 255) - (want >> shift & 255)) > 8) {
                return false; // RGB 565 loads round each channel
            }
        }
        return true;
    }

    private static String decode(Bitmap b) throws Exception {
        // Reads every pixel as ARGB into one row-major array for ZXing to binarize;
        // MultiFormatReader throws when it finds no code, which fails the calling test.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    private static View banner(Activity main, int i) {
        ViewPager pager = main.findViewById(R.id.banner);
        // instantiateItem makes the adapter build page i directly, so any banner can be clicked
        // without scrolling to it.
        return (View) pager.getAdapter().instantiateItem(pager, i);
    }

    @Test
    public void homeDashboardAfterColdStart() throws Exception {
        login(PHONE);
        MainActivity main = coldStart();
        assertEquals("李明", App.get().getCurrentUser().getName());
        // The header fills in asynchronously after the cold start, hence await rather than a plain
        // assertion.
        await(() -> text(main, R.id.name).equals("李明"));
        // The amount label is a fixed prefix plus the number of patients the server stores for
        // doctor 1.
        assertEquals("患者 " + server.store().patientsOf(1).size(), text(main, R.id.amount));
        assertEquals(server.store().banners.size(), ((ViewPager) main.findViewById(R.id.banner)).getAdapter().getCount());
        await(() -> shows(main.findViewById(R.id.avatar), "img/doctor1.png"));
        await(() -> texts(main.findViewById(R.id.conversation_list_view)).contains("张伟|"));
        // After the server pushes a private text message over IM, the conversation row's joined
        // texts must show the message body followed by 2.
        server.imReceive(1, "PRIVATE", "1001", "RC:TxtMsg", "{\"content\":\"血压正常了。\"}");
        await(() -> texts(main.findViewById(R.id.conversation_list_view)).contains("血压正常了。|2|"));
        // a home page shown when its screen goes takes no more events
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // A second main screen is built only so that its HomeFrag can be taken from the fragment
        // manager and checked for EventBus registration after destroy.
        Fragment home = c.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFrag).findFirst().get();
        c.destroy();
        assertFalse(EventBus.getDefault().isRegistered(home));
    }

    @Test
    public void bannerTaps() throws Exception {
        login(PHONE);
        MainActivity main = start(MainActivity.class);
        // The four banners arrive from the server after start, so the test waits for them before
        // building pages.
        await(() -> ((ViewPager) main.findViewById(R.id.banner)).getAdapter().getCount() == 4);
        banner(main, 0).performClick();
        // started drains the whole intent queue, so each following tap is checked only against
        // intents sent after it.
        assertEquals(server.baseUrl() + "web/learning.html", started(EyWebActivity.class).getStringExtra(EyWebActivity.EXINTENT));
        banner(main, 1).performClick();
        started(PharmacyActivity.class);
        banner(main, 2).performClick();
        started(CommonActivity.class);
        banner(main, 3).performClick();
        started(PrescriptionActivity.class);

        // not certified: the banners and the home buttons lead to the certification
        login("13900000000");
        // For the uncertified second doctor, banners 1 to 3 each lead to AuthActivity; banner 0 is
        // not checked here.
        for (int i = 1; i <= 3; i++) {
            banner(main, i).performClick();
            started(AuthActivity.class);
        }
        for (int id : new int[]{R.id.main_zjky_tv, R.id.pharmacy, R.id.invite}) {
            click(main, id);
            started(AuthActivity.class);
        }
        App.get().setUser(null);
        banner(main, 1).performClick();
        // Earlier started calls emptied the queue, so null proves that this tap with no user
        // started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void scanFromHome() throws Exception {
        login(PHONE);
        MainActivity main = coldStart();
        // camera refused: no scanner
        click(main, R.id.scan);
        PermissionRequestActivity ask = start(PermissionRequestActivity.class, started(PermissionRequestActivity.class));
        // -1 is PackageManager.PERMISSION_DENIED; the helper activity must finish without going
        // on.
        ask.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertTrue(ask.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // Empties the queue; an intent with a component would be an explicit start such as the
        // scanner, so none may have one.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNull(i.getComponent());
        }

        // at once after the cold start, before the home refresh: certified, so no "only scan" flag
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(main, R.id.scan);
        Intent scan = started(CaptureActivity.class);
        assertFalse(scan.hasExtra(CaptureActivity.CatTureQustTag));
        CaptureActivity capture = start(CaptureActivity.class, scan);
        // onDecoded takes the text directly, with no camera; R_AG002 adds agency AG002 to doctor
        // 1, who keeps AG001.
        capture.onDecoded("R_AG002");
        toast("绑定成功!");
        await(capture::isFinishing);
        assertTrue(server.store().doctor(1).agencies.containsAll(Arrays.asList("AG001", "AG002")));

        capture = start(CaptureActivity.class, scan);
        // The same code a second time only toasts that the agency is already bound.
        capture.onDecoded("R_AG002");
        toast("已绑定该代理：天和医药代理");
        capture = start(CaptureActivity.class, scan);
        capture.onDecoded("https://example.org/a");
        Intent page = started(EyWebActivity.class);
        assertEquals("https://example.org/a", page.getStringExtra(EyWebActivity.EXINTENT));
        // another site's page gets no token or phone in the user agent
        WebView web = start(EyWebActivity.class, page).findViewById(R.id.product_webview);
        assertTrue(web.getSettings().getUserAgentString().endsWith("kln_android"));
        capture = start(CaptureActivity.class, scan);
        capture.onDecoded("hello");
        toast("扫描结果：hello");

        // the doctor's state: 0 scans with the flag, 1 goes to the certification
        login("13900000000");
        // The first login as the second doctor finds quaState 0, so the scanner opens with the
        // flag set.
        click(main, R.id.scan);
        assertTrue(started(CaptureActivity.class).getBooleanExtra(CaptureActivity.CatTureQustTag, false));
        server.store().doctor(2).quaState = 1;
        // Signing in again reloads the user with quaState 1 from the server, and scanning now
        // leads to certification.
        login("13900000000");
        click(main, R.id.scan);
        started(AuthActivity.class);
        // no stored user yet: the tap opens nothing
        App.get().setUser(null);
        click(main, R.id.scan);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void inviteQrCode() throws Exception {
        login(PHONE);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.invite);
        // visible() attaches the window so the QR image is really drawn before the drawable is
        // awaited.
        QrcodeActivity qr = Robolectric.buildActivity(QrcodeActivity.class, started(QrcodeActivity.class)).setup().visible().get();
        await(() -> ((ImageView) qr.findViewById(R.id.qrcode)).getDrawable() != null);
        String content = server.baseUrl() + "web/invite.html?doctor=1";
        // The generated content is cached under my_qrcode as the invite page address for doctor 1.
        assertEquals(content, FinalKit.fetchString("my_qrcode"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the fade-in ends

        // storage refused
        click(qr, R.id.save);
        PermissionRequestActivity ask = start(PermissionRequestActivity.class, started(PermissionRequestActivity.class));
        ask.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        toast("需要SD读写操作，请授权后再试!");

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(qr, R.id.save);
        toast("已保存到系统相册!");
        // Saving must leave exactly one PNG in the qrcode disk cache, and decoding it must give
        // back the invite address.
        File[] saved = FinalKit.getDiskCacheFile("qrcode").listFiles((d, n) -> n.endsWith(".png"));
        assertEquals(1, saved.length);
        assertEquals(content, decode(BitmapFactory.decodeFile(saved[0].getPath())));

        click(qr, R.id.share);
        // A one-element array lets the lambda keep the intent; non-chooser intents read on the way
        // are dropped.
        Intent[] chooser = new Intent[1];
        await(() -> (chooser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("我是医生助手-李明,邀请你的关注！", send.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing writes a second PNG next to the saved one.
        assertEquals(2, FinalKit.getDiskCacheFile("qrcode").listFiles((d, n) -> n.endsWith(".png")).length);
        // the screen is left before the reply: no load starts and no error shows
        FinalKit.putString("my_qrcode", "");
        ShadowToast.reset();
        // With the cache cleared, a screen created and destroyed at once still gets the reply
        // stored again, and the idle that follows must show no toast.
        Robolectric.buildActivity(QrcodeActivity.class).create().destroy();
        await(() -> content.equals(FinalKit.fetchString("my_qrcode")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
