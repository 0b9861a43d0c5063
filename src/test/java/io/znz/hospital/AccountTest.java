/*
 * Drives the app's start and account screens under Robolectric against the test server held in
 * `server`, using the helpers this class inherits from JobTest. Each test starts an activity,
 * types into its fields and clicks. It then checks three things: which activity the app asked for
 * next, what the server store now holds, and what the app saved under "key_token" and
 * "key_password". The helpers here do four jobs: walk the picture-captcha dialog that precedes an
 * SMS code, start whatever activity the app just requested, move the paused main looper's clock,
 * and hash passwords the way the stored values are compared.
 */
package io.znz.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.eunut.FinalKit;
import com.jiuruys.app.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.znz.hospital.act.AboutActivity;
import io.znz.hospital.act.AgreementActivity;
import io.znz.hospital.act.ForgetActivity;
import io.znz.hospital.act.LoginActivity;
import io.znz.hospital.act.MainActivity;
import io.znz.hospital.act.PasswordActivity;
import io.znz.hospital.act.ProfileActivity;
import io.znz.hospital.act.RegisterActivity;
import io.znz.hospital.act.SettingActivity;
import io.znz.hospital.act.UpVerionActivity;
import io.znz.hospital.act.WelcomActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Store;

/** Start and account jobs: splash, log in, register, forgotten and changed password, agreement, update, tabs, about, log out. */
public class AccountTest extends JobTest {

    /** Answers the picture captcha (from the server) with typed, or with the right code when typed is null. */
    static void captcha(Activity a, String phone, String typed) {
        // the image address is signed with the wall clock's second: a new second, a new image
        try {
            // Sleeps to 1 ms past the next whole second. At 12,345,678 ms the remainder is 678, so
            // it sleeps 323 ms and wakes at 12,346,001. The click below therefore never shares a
            // second with an earlier call, and the server issues a new image.
            Thread.sleep(1001 - System.currentTimeMillis() % 1000);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test rather than going on inside the old second.
            throw new AssertionError(e);
        }
        // The get_code click opens the captcha dialog, so the latest dialog is that one.
        click(a, R.id.get_code);
        Dialog d = ShadowDialog.getLatestDialog();
        ImageView img = d.findViewById(R.id.view_sms_dolg_image);
        // Both must hold before answering: the server has issued a code for this phone, and Glide
        // has put the decoded picture into the view.
        await(() -> server.captcha(phone) != null && img.getDrawable() instanceof GlideBitmapDrawable);
        ((TextView) d.findViewById(R.id.view_sms_dolg_et)).setText(typed != null ? typed : server.captcha(phone));
        ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Gets an SMS code as the user does. */
    static void smsCode(Activity a, String phone) {
        // A null answer makes captcha type the server's right code; the toast then proves that the
        // SMS was sent.
        captcha(a, phone, null);
        toast("验证码已发送到你的手机注意查收!");
    }

    /**
     * Takes the intent that started(type) reports the app asked for, and starts that activity with
     * it.
     */
    static <A extends Activity> A follow(Class<A> type) {
        return start(type, started(type));
    }

    /**
     * Advances the paused main looper's clock by ms and runs whatever falls due; idle(0) runs only
     * what is already due.
     */
    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Lower-cased because the store and the saved "key_password" are compared with this lower-case
     * form.
     */
    static String md5(String s) {
        return com.eunut.util.MD5Util.getMD5(s).toLowerCase();
    }

    @Test
    public void splashOpensLoginOrMainWithStoredToken() throws Exception {
        WelcomActivity w = start(WelcomActivity.class);
        assertEquals("1.0.0", text(w, R.id.version));
        // Two seconds of looper time let the splash screen's delayed hand-off run.
        idle(2000);
        started(LoginActivity.class);
        assertTrue(w.isFinishing());

        // a new start of the app with a stored token: no login, user and IM restored
        login(PHONE);
        // Lets pending IM client work finish before a second App is built over the same base
        // context.
        RongIMClient.awaitIdle(2000);
        App cold = new App();
        // attachBaseContext is protected, so reflection attaches the base context and then
        // onCreate runs as on a cold start.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(cold, RuntimeEnvironment.getApplication().getBaseContext());
        cold.onCreate();
        start(WelcomActivity.class);
        idle(2000);
        started(MainActivity.class);
        assertEquals("李明", App.get().getCurrentUser().getName());
        await(() -> "1".equals(RongIM.getInstance().getCurrentUserId()));
        // The saved token still maps to 1 in the server's token table, so the restored session
        // uses the same token.
        assertEquals(Integer.valueOf(1), server.store().xTokens.get(FinalKit.fetchString("key_token")));
    }

    @Test
    public void logIn() {
        LoginActivity a = start(LoginActivity.class);
        type(a, R.id.user_name, PHONE);
        type(a, R.id.password, PASSWORD);
        click(a, R.id.submit);
        started(MainActivity.class);
        assertTrue(a.isFinishing());
        assertEquals(server.store().doctor(1).xAccessToken, FinalKit.fetchString("key_token"));
        assertEquals(md5(PASSWORD), FinalKit.fetchString("key_password")); // never the password itself
        assertEquals("李明", App.get().getCurrentUser().getName());
        await(() -> "1".equals(RongIM.getInstance().getCurrentUserId()));
    }

    @Test
    public void register() {
        click(start(LoginActivity.class), R.id.register);
        RegisterActivity r = follow(RegisterActivity.class);
        String phone = "13700000000";
        type(r, R.id.phone, phone);
        smsCode(r, phone);
        assertEquals("已发送137****0000", text(r, R.id.msg));
        type(r, R.id.code, server.smsCode(phone));
        type(r, R.id.password, "abc123");
        type(r, R.id.repassword, "abc123");
        // the eye shows both passwords, a second tap hides them again
        for (int type : new int[]{InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, InputType.TYPE_TEXT_VARIATION_PASSWORD}) {
            click(r, R.id.activity_ele_psw_image);
            // Runs the click's posted work so the input type has changed before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            for (int id : new int[]{R.id.password, R.id.repassword}) {
                // The expected value is the text class ORed with the variation for this pass of
                // the loop.
                assertEquals(InputType.TYPE_CLASS_TEXT | type, ((TextView) r.findViewById(id)).getInputType());
            }
        }
        click(r, R.id.submit);
        Intent main = started(MainActivity.class);
        assertTrue(r.isFinishing());
        Store.Doctor d = server.store().doctorByPhone(phone);
        assertEquals(md5("abc123"), d.password);
        assertEquals(d.xAccessToken, FinalKit.fetchString("key_token"));
        assertEquals(md5("abc123"), FinalKit.fetchString("key_password"));
        // Starting Main with the intent issued after registration shows that a new account is sent
        // on to ProfileActivity with "simple" set.
        start(MainActivity.class, main);
        assertTrue(started(ProfileActivity.class).getBooleanExtra("simple", false));
    }

    @Test
    public void forgottenPassword() {
        click(start(LoginActivity.class), R.id.forget);
        ForgetActivity f = follow(ForgetActivity.class);
        type(f, R.id.phone, PHONE);
        smsCode(f, PHONE);
        type(f, R.id.code, server.smsCode(PHONE));
        type(f, R.id.password, "654321");
        type(f, R.id.repassword, "654321");
        click(f, R.id.submit);
        started(MainActivity.class);
        assertTrue(f.isFinishing());
        assertEquals(md5("654321"), server.store().doctor(1).password);
        assertEquals(server.store().doctor(1).xAccessToken, FinalKit.fetchString("key_token"));
        assertEquals(md5("654321"), FinalKit.fetchString("key_password"));
    }

    @Test
    public void agreement() throws Exception {
        // Three entry points reach the agreement: Setting uses its agreement view, the other two
        // use detail.
        Activity[] from = {start(LoginActivity.class), start(RegisterActivity.class), start(SettingActivity.class)};
        for (Activity a : from) {
            click(a, a instanceof SettingActivity ? R.id.agreement : R.id.detail);
            WebView web = follow(AgreementActivity.class).findViewById(R.id.web_view);
            String url = shadowOf(web).getLastLoadedUrl();
            assertEquals(Const.SERVER + "web/agreement.html", url);
            // The "\A" delimiter makes next() return the whole stream, so the page is fetched from
            // the server and read in full.
            String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
            assertTrue(page, page.contains(server.store().pages.get("agreement").title));
        }
    }

    @Test
    public void newVersion() throws Exception {
        login(PHONE);
        start(MainActivity.class);
        // After login, Main asks for the update screen, which then shows the dialog.
        follow(UpVerionActivity.class);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(d).getTitle());
        assertEquals(server.store().versions.get(1).updateMessage, shadowOf(d).getMessage());
        assertTrue(d.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One-element array so the lambda can keep the intent it found.
        Intent[] install = new Intent[1];
        // Polls the started activities, skipping any that are not ACTION_VIEW, until the install
        // intent for the downloaded file appears.
        await(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        // The intent's data Uri is a file path; its bytes must equal the package the server
        // served.
        File apk = new File(install[0].getData().getPath());
        assertEquals("stand-in package app-2.0.0 version 2.0.0 (100)\n",
                new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * The index into this array is the tab number used by shows and by its marks array.
     */
    static final int[] TABS = {R.id.tab_home, R.id.tab_patient, R.id.tab_rest, R.id.tab_me};

    /** Only this tab is checked and only its page (recognised by one of its texts) shows. */
    static void shows(MainActivity m, int tab) {
        String t = texts(m.findViewById(R.id.details));
        String[] marks = {"扫一扫", "患者分组", "学习", "实名认证"};
        for (int i = 0; i < 4; i++) {
            // The condition must be true for exactly one index. With tab 2, row 2 needs both its
            // mark text shown and its button checked, and every other row must lack one of the
            // two.
            assertEquals(t, i == tab, t.contains(marks[i]) && ((RadioButton) m.findViewById(TABS[i])).isChecked());
        }
    }

    /**
     * Replaces MainActivity.exit so the test process keeps running; the class is listed in
     * instrumentedPackages below so Robolectric applies this shadow to an app class.
     */
    @Implements(value = MainActivity.class, isInAndroidSdk = false)
    public static class ShadowMain extends org.robolectric.shadows.ShadowActivity {
        /**
         * Static and never reset here, so it stays true after mainTabs sets it.
         */
        static boolean exited;

        @Implementation
        protected static void exit() {
            exited = true;
        }
    }

    @Test
    @Config(shadows = ShadowMain.class, instrumentedPackages = "io.znz.hospital.act.MainActivity")
    public void mainTabs() {
        login(PHONE);
        MainActivity m = start(MainActivity.class);
        // Ends on tab 0 so that each click changes the tab.
        for (int tab : new int[]{1, 2, 3, 0}) {
            click(m, TABS[tab]);
            shows(m, tab);
        }
        // The avatar leads to the me tab and the amount leads to the patient tab.
        click(m, R.id.avatar);
        shows(m, 3);
        click(m, R.id.tab_home);
        idle(0); // ButterKnife takes the next click once the looper has run
        click(m, R.id.amount);
        shows(m, 1);
        idle(3000); // the instrumented MainActivity reads the looper's clock, which starts near 0
        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        toast("再按一次将退出应用！");
        assertFalse(m.isFinishing());
        idle(1000);
        // The second back press comes 1000 ms after the first, and that press finishes the
        // activity and reaches the shadowed exit.
        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(m.isFinishing() && ShadowMain.exited);
    }

    @Test
    public void changePassword() {
        login(PHONE);
        click(start(SettingActivity.class), R.id.password);
        PasswordActivity p = follow(PasswordActivity.class);
        // get_code becomes enabled only once the page is ready, and captcha needs it enabled.
        await(() -> p.findViewById(R.id.get_code).isEnabled());
        smsCode(p, PHONE);
        type(p, R.id.code, server.smsCode(PHONE));
        type(p, R.id.password, "654321");
        type(p, R.id.repassword, "654321");
        click(p, R.id.submit);
        toast("修改成功!");
        assertTrue(p.isFinishing());
        assertEquals(md5("654321"), server.store().doctor(1).password);
        assertEquals(server.store().doctor(1).xAccessToken, FinalKit.fetchString("key_token"));
    }

    @Test
    public void about() {
        click(start(SettingActivity.class), R.id.about);
        AboutActivity a = follow(AboutActivity.class);
        assertEquals("医生助手", text(a, R.id.about_name_tv));
        assertEquals("版本号v1.0.0", text(a, R.id.about_version_name));
        assertEquals("医生助手团队 版权所有", text(a, R.id.about_com_name));
    }

    @Test
    public void logOut() {
        login(PHONE);
        MainActivity m = start(MainActivity.class);
        // the home's own refresh answers first, so that it cannot set the user after the logout
        await(() -> text(m, R.id.amount).equals("患者 3"));
        SettingActivity s = start(SettingActivity.class);
        click(s, R.id.submit);
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认退出登录?", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Confirming logs out: Main finishes, Login opens, and the token, current user and IM user
        // are all cleared.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(LoginActivity.class);
        assertTrue(m.isFinishing());
        // Logout leaves an empty token rather than removing the key.
        assertEquals("", FinalKit.fetchString("key_token"));
        assertNull(App.get().getCurrentUser());
        assertNull(RongIM.getInstance().getCurrentUserId());
    }
}
