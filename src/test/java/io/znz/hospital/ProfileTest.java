/*
 * Robolectric tests that drive the doctor profile and certification screen through its UI, using
 * helpers inherited from JobTest such as login, start, started, click, type, text, toast and
 * await. Each test starts the profile, fills fields through wheel dialogs and picker sub-screens,
 * and feeds their results back with shadow receiveResult. It then checks the toasts, row states
 * and the doctor record in the test server's store. The fields profile and request link open and
 * back: open records the intent the profile launched, and back replays the finished sub-screen's
 * result into profile, so profile must be assigned first.
 */
package io.znz.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.eunut.ext.imagepicker.activity.AlbumActivity;
import com.eunut.ext.imagepicker.bean.ImageItem;
import com.eunut.util.GsonUtil;
import com.jiuruys.app.R;

import io.znz.hospital.act.AuthActivity;
import io.znz.hospital.act.DepartmentPickerActivity;
import io.znz.hospital.act.HospitalPickerActivity;
import io.znz.hospital.act.MainActivity;
import io.znz.hospital.act.ProfileActivity;
import io.znz.hospital.act.SignatureActivity;
import io.znz.hospital.act.UploadAuthActivity;
import io.znz.hospital.bean.Department;
import io.znz.hospital.bean.Dict;
import io.znz.hospital.view.TabBar;
import io.znz.hospital.zbar.CaptureActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/** Profile and certification: the form, its pickers and sub-screens, the review state. */
public class ProfileTest extends JobTest {

    /**
     * The activity that back delivers results to; each test that calls back assigns it first.
     */
    private ProfileActivity profile;
    /**
     * The intent the profile used to launch its current sub-screen; back passes it to
     * receiveResult so the profile can match the result to that request.
     */
    private Intent request;

    /** Waits while the clock runs (the pickers select a first item after a delay). */
    static void awaitTimed(BooleanSupplier c) {
        // Each check first advances the main looper's clock by 100 ms, so delayed posts run before
        // the condition is read.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return c.getAsBoolean();
        });
    }

    /**
     * Joins each adapter item's toString with a '|' after it, so items A and B give "A|B|" and an
     * empty list gives "".
     */
    static String items(Activity a, int list) {
        Adapter ad = ((ListView) a.findViewById(list)).getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ad.getCount(); i++) {
            sb.append(ad.getItem(i)).append('|');
        }
        return sb.toString();
    }

    /**
     * Clicks position i with a null view and id i, which runs the list's item click listener.
     */
    static void tap(Activity a, int list, int i) {
        ((ListView) a.findViewById(list)).performItemClick(null, i, i);
    }

    /** In the wheel dialog just shown, selects item i (once loaded) and confirms. */
    static void wheel(int i, String label) {
        // Wheel dialogs are framework AlertDialogs; the add-hospital dialog further down is a
        // support v7 one.
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker w = find(d.getWindow().getDecorView(), NumberPicker.class);
        // Values may load after the dialog opens, so this waits until index i exists and shows the
        // expected label before setting it.
        await(() -> w.getMaxValue() >= i && w.getDisplayedValues()[i].equals(label));
        w.setValue(i);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the positive button posted before the test reads the profile again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A PNG file as the album's result data. */
    static Intent picked(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        // Writes a real 8x8 PNG of image type 1 (TYPE_INT_RGB) so the file the screen reads
        // exists.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, 1), "png", f);
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(new ImageItem(f.getPath()));
        return new Intent().putExtra("extra_result_items", items);
    }

    /** Runs the screen the profile just started for a result. */
    <A extends Activity> A open(Class<A> type) {
        // Keeps the intent from started in request, so a later back for this screen answers the
        // right request.
        request = started(type);
        return start(type, request);
    }

    /** Hands the finished screen's result back to the profile. */
    void back(Activity sub) {
        // The result code and intent are only final once the screen is finishing.
        await(sub::isFinishing);
        shadowOf(profile).receiveResult(request, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
    }

    /**
     * Full path: from the main screen's fourth tab into the profile, through every row and
     * sub-screen, submitted for review, then rejected by the server.
     */
    @Test
    public void profileSubmitForReview() throws Exception {
        login("13900000000");
        MainActivity main = start(MainActivity.class);
        ((TabBar) main.findViewById(com.eunut.sdk.R.id.tool_bar)).check(3);
        // Keeps the last fragment whose user-visible hint is true and whose view exists; if there
        // is none, me stays null and the next line throws.
        View me = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            me = f.getUserVisibleHint() && f.getView() != null ? f.getView() : me;
        }
        me.findViewById(R.id.auth).performClick();
        // Assigned to a local as well, because the lambdas below need an effectively final
        // variable.
        ProfileActivity p = profile = open(ProfileActivity.class);
        await(() -> text(p, R.id.state).equals("未认证") && p.findViewById(R.id.name).isEnabled());
        type(p, R.id.name, "赵敏");
        click(p, R.id.gender);
        wheel(1, "女");
        click(p, io.znz.share.R.id.title);
        wheel(2, "主治医师");
        // the first province is picked, then a city; its first district is picked and its
        // hospitals listed
        click(p, R.id.hospital);
        HospitalPickerActivity h = open(HospitalPickerActivity.class);
        // awaitTimed because the picker selects its first province only after a delay.
        awaitTimed(() -> items(h, R.id.middle_list).equals("北京市|"));
        tap(h, R.id.middle_list, 0);
        // Index 1 picks 东城妇幼保健院, which the final text assertion expects.
        awaitTimed(() -> items(h, R.id.right_list).equals("东城中心医院|东城妇幼保健院|"));
        tap(h, R.id.right_list, 1);
        back(h);
        click(p, R.id.department);
        DepartmentPickerActivity dp = open(DepartmentPickerActivity.class);
        // The right list first shows the departments of the first category on the left.
        await(() -> items(dp, R.id.right_list).equals("心血管内科|呼吸内科|消化内科|"));
        assertEquals("内科|外科|儿科|", items(dp, R.id.left_list));
        tap(dp, R.id.left_list, 1);
        // Tapping category 1 (外科) swaps the right list at once, and its index 1 is 骨科.
        assertEquals("普通外科|骨科|", items(dp, R.id.right_list));
        tap(dp, R.id.right_list, 1);
        back(dp);
        // pharmacies of the hospital's city
        click(p, R.id.bind_drugstore);
        wheel(1, "海淀仁和药房");
        // both photos uploaded, then returned
        click(p, R.id.certificate);
        UploadAuthActivity u = open(UploadAuthActivity.class);
        click(u, R.id.image);
        // The album's result comes back with code 1004 and the PNG list built by picked.
        shadowOf(u).receiveResult(started(AlbumActivity.class), 1004, picked("doctor"));
        // The view's R.id.image tag turns non-null once the chosen photo has been handled.
        await(() -> u.findViewById(R.id.image).getTag(R.id.image) != null);
        click(u, R.id.submit);
        await(() -> !u.isFinishing()); // (ButterKnife takes the next click after an idle)
        click(u, R.id.cert);
        shadowOf(u).receiveResult(started(AlbumActivity.class), 1004, picked("cert"));
        await(() -> u.findViewById(R.id.cert).getTag(R.id.image) != null);
        click(u, R.id.submit);
        back(u);
        // nothing drawn is refused; a drawn signature is uploaded and returned
        click(p, R.id.bind_sign);
        SignatureActivity s = open(SignatureActivity.class);
        click(s, R.id.sign_view_sub);
        toast("请先签名");
        View pad = s.findViewById(R.id.sign_view);
        // Each row holds an action (0 down, 2 move, 1 up) and x, y, passed to obtain(downTime,
        // eventTime, action, x, y, metaState).
        for (int[] e : new int[][]{{0, 10, 10}, {2, 40, 30}, {1, 60, 50}}) {
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], e[2], 0));
        }
        click(s, R.id.sign_view_sub);
        back(s);
        // not yet certified, so the scanned agency only goes with the profile
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(p, R.id.qrcode);
        request = started(CaptureActivity.class);
        // The request extra is true while the doctor is uncertified; the certified test below
        // finds it absent.
        assertTrue(request.getBooleanExtra(CaptureActivity.CatTureQustTag, false));
        CaptureActivity c = start(CaptureActivity.class, request);
        // Sets the calling activity so the capture screen's result is aimed at the profile.
        shadowOf(c).setCallingActivity(p.getComponentName());
        c.onDecoded("R_AG002");
        back(c);
        assertEquals("赵敏|女|东城妇幼保健院|骨科|主治医师|海淀仁和药房|已填写|已扫描", String.join("|", text(p, R.id.name),
                text(p, R.id.gender), text(p, R.id.hospital), text(p, R.id.department),
                text(p, io.znz.share.R.id.title), text(p, R.id.bind_drugstore), text(p, R.id.bind_sign), text(p, R.id.bind)));
        click(p, R.id.submit);
        toast("提交成功!");
        assertTrue(p.isFinishing());
        Store.Doctor d = server.store().doctor(2);
        // Doctor 2 is the account that submitted: 女 is stored as female, and quaState 1 matches
        // the 审核中 state.
        assertEquals("赵敏|female|东城妇幼保健院|D202|T3|P2|110101|[AG002]|1", String.join("|", d.name, d.gender,
                d.hospital, d.hospitalDepart.code, d.doctorTitle.code, d.pharmacyId, d.districtCode,
                d.agencies.toString(), "" + d.quaState));
        // qcPicture holds the two photo paths joined by ';', and these paths and the signature
        // path must all be keys in the store's uploads.
        assertEquals(d.qcPicture.split(";").length, 2);
        for (String path : (d.qcPicture + ";" + d.autographUrl).split(";")) {
            assertTrue(server.store().uploads.containsKey(path));
        }
        // me is still the main screen's fragment view, which now shows the review state.
        assertEquals("审核中", ((android.widget.TextView) me.findViewById(R.id.state)).getText().toString());
        // under review: no submit, the signature leads to the notice; rejected: the reason
        ProfileActivity again = start(ProfileActivity.class);
        await(() -> text(again, R.id.state).equals("审核中"));
        assertEquals(View.GONE, again.findViewById(R.id.submit).getVisibility());
        click(again, R.id.bind_sign);
        // With the profile under review, the signature row opens AuthActivity.
        started(AuthActivity.class);
        // The server rejects doctor 2 with a reason, which the next profile shows as 未通过 along
        // with that reason.
        server.review(2, false, "照片不清晰");
        ProfileActivity third = start(ProfileActivity.class);
        await(() -> text(third, R.id.state).equals("未通过"));
        assertEquals("未通过原因：照片不清晰", text(third, R.id.msg));
        assertEquals(View.VISIBLE, third.findViewById(R.id.submit).getVisibility());
    }

    /**
     * Refused profile load, then the submit checks: each toast names the first missing field, in
     * the order name, gender, hospital, photos, signature.
     */
    @Test
    public void profileChecks() {
        login("13900000000");
        // before any profile has come (the request refused): the signature row does nothing
        server.store().xTokens.clear();
        ProfileActivity none = start(ProfileActivity.class);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        click(none, R.id.bind_sign);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Logs in again so the next profile request succeeds.
        login("13900000000");
        ProfileActivity p = profile = start(ProfileActivity.class);
        await(() -> text(p, R.id.state).equals("未认证"));
        click(p, R.id.submit);
        toast("真实姓名不能为空!");
        type(p, R.id.name, "赵敏");
        click(p, R.id.submit);
        toast("请选择性别!");
        click(p, R.id.gender);
        wheel(0, "男");
        click(p, R.id.submit);
        toast("请选择医院!");
        click(p, R.id.hospital);
        // The hospital is built by hand and handed back directly, without running the picker
        // screen.
        Dict hospital = new Dict();
        hospital.setCode("11010801");
        hospital.setValue("海淀人民医院");
        shadowOf(p).receiveResult(started(HospitalPickerActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("key_result", hospital));
        click(p, R.id.submit);
        toast("认证照片不能为空!");
        click(p, R.id.certificate);
        shadowOf(p).receiveResult(started(UploadAuthActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("key_result", "img/qc1.png;img/qc2.png"));
        click(p, R.id.submit);
        toast("签名不能为空！");
        // The name in the store is still empty, so no submission reached the server.
        assertEquals("", server.store().doctor(2).name);
    }

    @Test
    public void profileSimpleAfterRegister() {
        login("13900000000");
        // With the profile extra, the main screen opens the profile itself, in its simpler
        // completion form.
        start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("profile", true));
        ProfileActivity p = profile = open(ProfileActivity.class);
        // All five of these rows are hidden in this form.
        for (int id : new int[]{R.id.qrcode, R.id.state, R.id.certificate, R.id.bind_sign_ll, R.id.bind_drugstore_ll}) {
            assertEquals(View.GONE, p.findViewById(id).getVisibility());
        }
        assertTrue(texts(p.findViewById(R.id.top_bar)).contains("完善信息"));
        await(() -> p.findViewById(R.id.name).isEnabled());
        type(p, R.id.name, "赵敏");
        click(p, R.id.gender);
        wheel(1, "女");
        click(p, io.znz.share.R.id.title);
        wheel(0, "主任医师");
        // another province and city, a tapped district, a search, a hospital added by name
        click(p, R.id.hospital);
        HospitalPickerActivity h = open(HospitalPickerActivity.class);
        awaitTimed(() -> items(h, R.id.middle_list).equals("北京市|"));
        assertEquals("北京市|广东省|", items(h, R.id.left_list));
        // Index 1 is 广东省; its cities replace the middle list.
        tap(h, R.id.left_list, 1);
        await(() -> items(h, R.id.middle_list).equals("广州市|深圳市|"));
        // Index 1 is 深圳市, which has the single hospital 南山中心医院.
        tap(h, R.id.middle_list, 1);
        awaitTimed(() -> items(h, R.id.right_list).equals("南山中心医院|"));
        // a swipe to the right shows the provinces and their cities again
        View qu = h.findViewById(R.id.qu_list);
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_UP, 400}}) {
            // Moves right along y 300 from x 100 to 400, with event times of 10, 25 and 40 taken
            // from x / 10.
            h.onTouch(qu, MotionEvent.obtain(0, e[1] / 10, e[0], e[1], 300, 0));
        }
        assertEquals(View.VISIBLE + "|" + View.GONE, h.findViewById(R.id.middle_list).getVisibility() + "|" + qu.getVisibility());
        // Index 0 is 广州市; its first district 天河区 is picked, so its hospital is listed.
        tap(h, R.id.middle_list, 0);
        awaitTimed(() -> items(h, R.id.right_list).equals("天河人民医院|"));
        assertEquals("天河区|越秀区|", items(h, R.id.qu_list));
        tap(h, R.id.qu_list, 1);
        await(() -> items(h, R.id.right_list).equals("越秀第一医院|"));
        type(h, R.id.search, "人民");
        // The enter key runs the search; "人民" matches no hospital in 越秀区, so the list empties.
        h.findViewById(R.id.search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await(() -> items(h, R.id.right_list).isEmpty());
        // The empty name comes first and the picker must still be open before each add; the second
        // name is the one the picker returns.
        for (String name : new String[]{"", "越秀新医院"}) {
            await(() -> !h.isFinishing());
            click(h, R.id.right_list_add);
            android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.prescription_edit)).setText(name);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        back(h);
        // A hospital typed by name comes back with code -1 and the codes of the chosen province,
        // city and district.
        Dict typed = shadowOf(h).getResultIntent().getParcelableExtra("key_result");
        assertEquals("-1|440000|440100|440104", String.join("|", typed.getCode(), typed.getProvinceCode(),
                typed.getCityCode(), typed.getDistrictCode()));
        click(p, R.id.department);
        shadowOf(p).receiveResult(started(DepartmentPickerActivity.class), Activity.RESULT_OK, new Intent().putExtra(
                "key_result", GsonUtil.get().fromJson("{code:'D301',name:'小儿内科'}", Department.class)));
        click(p, R.id.submit);
        toast("提交成功!");
        Store.Doctor d = server.store().doctor(2);
        // In this form nothing goes for review: quaState stays 0 and qcPicture is empty; 主任医师 at
        // wheel index 0 maps to T1.
        assertEquals("赵敏|越秀新医院|D301|T1|440104|0|", String.join("|", d.name, d.hospital, d.hospitalDepart.code,
                d.doctorTitle.code, d.districtCode, "" + d.quaState, d.qcPicture));
        // The new hospital is stored under district 440104 as that district's second entry.
        assertEquals("越秀新医院", server.store().hospitals.get("440104").get(1).value);
    }

    /**
     * A certified doctor sees read-only rows and no submit; a scanned agency code is bound
     * straight away.
     */
    @Test
    public void profileScanCertified() {
        login(PHONE);
        ProfileActivity p = profile = start(ProfileActivity.class);
        await(() -> text(p, R.id.state).equals("已认证"));
        assertEquals("已绑定|已填写", text(p, R.id.bind) + "|" + text(p, R.id.bind_sign));
        assertFalse(p.findViewById(R.id.name).isEnabled());
        assertEquals(View.GONE, p.findViewById(R.id.submit).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // a code that is no agency's is refused; an agency code is bound at once
        for (String code : new String[]{"hello", "R_AG002"}) {
            await(() -> true);
            click(p, R.id.qrcode);
            request = started(CaptureActivity.class);
            // The extra is absent because the doctor is already certified.
            assertFalse(request.hasExtra(CaptureActivity.CatTureQustTag));
            CaptureActivity c = start(CaptureActivity.class, request);
            shadowOf(c).setCallingActivity(p.getComponentName());
            c.onDecoded(code);
            // "hello" is no agency's code and is refused; R_AG002 binds.
            toast(code.equals("hello") ? "不是有效的机构二维码" : "绑定成功!");
            back(c);
        }
        assertEquals("已绑定", text(p, R.id.bind));
        // AG002 is added after the doctor's existing AG001.
        assertEquals("[AG001, AG002]", server.store().doctor(1).agencies.toString());
    }
}
