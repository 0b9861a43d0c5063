/*
 * Drives the login, register, forgotten-password, change-password and forced-update screens
 * against a test server. Each test checks that every refusal shows its toast and leaves nothing
 * changed: no token, no new doctor, no new password, no next activity. Screens are driven through
 * the inherited and statically imported helpers, and server.store() gives the server-side state
 * the asserts read.
 */
package io.znz.hospital;

import static io.znz.hospital.AccountTest.captcha;
import static io.znz.hospital.AccountTest.follow;
import static io.znz.hospital.AccountTest.md5;
import static io.znz.hospital.AccountTest.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.eunut.FinalKit;
import com.jiuruys.app.R;

import io.znz.hospital.act.ForgetActivity;
import io.znz.hospital.act.LoginActivity;
import io.znz.hospital.act.MainActivity;
import io.znz.hospital.act.PasswordActivity;
import io.znz.hospital.act.RegisterActivity;
import io.znz.hospital.act.UpVerionActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The checks and server refusals the account jobs rest on. */
public class AccountRulesTest extends JobTest {

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity a = start(LoginActivity.class);
        type(a, R.id.user_name, PHONE);
        type(a, R.id.password, "654321");
        click(a, R.id.submit);
        toast("手机号或密码错误");
        assertFalse(a.isFinishing());
        assertNull(FinalKit.fetchString("key_token"));
        // The server's xTokens collection stays empty as well as the local key_token.
        assertTrue(server.store().xTokens.isEmpty());
    }

    @Test
    public void registerChecksAndRefusals() {
        RegisterActivity r = start(RegisterActivity.class);
        // With no phone typed, asking for a code is refused locally.
        click(r, R.id.get_code);
        toast("手机号不能为空!");
        type(r, R.id.phone, PHONE);
        // A null captcha answer for the already registered PHONE is expected to be refused because
        // the number is taken.
        captcha(r, PHONE, null);
        toast("该手机号已注册");
        String phone = "13700000000";
        type(r, R.id.phone, phone);
        // An empty answer and a wrong one ("0000") are each refused, and lastSms confirms no SMS
        // went out.
        captcha(r, phone, "");
        toast("图片验证码为空");
        captcha(r, phone, "0000");
        toast("图形验证码错误");
        assertNull(server.lastSms(phone));
        smsCode(r, phone);
        click(r, R.id.submit);
        toast("验证码不能为空!");
        String code = server.smsCode(phone);
        // Typing whichever of 111111 and 000000 differs from the real code guarantees a wrong
        // code, even when the server sent 000000.
        type(r, R.id.code, code.equals("000000") ? "111111" : "000000");
        type(r, R.id.password, "abc123");
        // The mismatch is reported before the SMS code is judged; only after it is fixed does the
        // server refusal appear.
        type(r, R.id.repassword, "abc124");
        click(r, R.id.submit);
        toast("确认密码不正确！");
        type(r, R.id.repassword, "abc123");
        click(r, R.id.submit);
        toast("短信验证码错误");
        assertFalse(r.isFinishing());
        // The refused registration created no doctor and started no activity.
        assertNull(server.store().doctorByPhone(phone));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void passwordChecksAndRefusals() {
        ForgetActivity f = start(ForgetActivity.class);
        type(f, R.id.phone, "13700000000");
        captcha(f, "13700000000", null);
        toast("该手机号未注册");
        type(f, R.id.phone, PHONE);
        smsCode(f, PHONE);
        // Same trick as in registration: always a wrong SMS code.
        type(f, R.id.code, server.smsCode(PHONE).equals("000000") ? "111111" : "000000");
        type(f, R.id.password, "654321");
        type(f, R.id.repassword, "654320");
        click(f, R.id.submit);
        toast("两次密码不一致!");
        type(f, R.id.repassword, "654321");
        click(f, R.id.submit);
        toast("短信验证码错误");
        assertFalse(f.isFinishing());
        // The stored password is still the md5 of PASSWORD, so the refused reset changed nothing.
        assertEquals(md5(PASSWORD), server.store().doctor(1).password);

        login(PHONE);
        String token = FinalKit.fetchString("key_token");
        PasswordActivity p = start(PasswordActivity.class);
        // The SMS code is only requested once the code button has become enabled.
        await(() -> p.findViewById(R.id.get_code).isEnabled());
        smsCode(p, PHONE);
        type(p, R.id.code, server.smsCode(PHONE).equals("000000") ? "111111" : "000000");
        type(p, R.id.password, "654321");
        type(p, R.id.repassword, "654321");
        click(p, R.id.submit);
        toast("短信验证码错误");
        assertFalse(p.isFinishing());
        // The logged-in change was refused without touching the session token or the stored
        // password.
        assertEquals(token, FinalKit.fetchString("key_token"));
        assertEquals(md5(PASSWORD), server.store().doctor(1).password);
    }

    @Test
    public void forcedUpdateCannotBeSkipped() {
        // Versions entry 1 is marked as forced before login and MainActivity, so the update screen
        // that follows must force the update.
        server.store().versions.get(1).isForceUpdate = 1;
        login(PHONE);
        start(MainActivity.class);
        UpVerionActivity u = follow(UpVerionActivity.class);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A forced update shows no negative button, cannot be cancelled, and back does not finish
        // the activity.
        assertFalse(d.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        assertFalse(shadowOf(d).isCancelable());
        u.onBackPressed();
        assertFalse(u.isFinishing());
    }
}
