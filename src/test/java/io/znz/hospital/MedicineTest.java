/*
 * Drives the doctor app's medicine screens under Robolectric against the test server's in-memory
 * store. It covers the catalogue with its type filter, refresh and search, adding a medicine to a
 * prescription template from either entry point, the product web page, the common list with its
 * agency scan, template create, rename and delete, and a template's detail with its medicine
 * picker. Each test signs in first and edits server.store() directly to bring about a case. It
 * then polls the views with await until the screen shows the outcome. The helpers find rows by
 * their text and read template contents back from the store, so assertions check both what is
 * shown and what the server kept.
 */
package io.znz.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.jiuruys.app.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import io.znz.hospital.act.CommonActivity;
import io.znz.hospital.act.CommonXActivity;
import io.znz.hospital.act.MedicinePickerActivity;
import io.znz.hospital.act.PatientPickerActivity;
import io.znz.hospital.act.PharmacyActivity;
import io.znz.hospital.act.PrescriptionActivity;
import io.znz.hospital.act.PrescriptionAddActivity;
import io.znz.hospital.act.PrescriptionDetailActivity;
import io.znz.hospital.act.ProductDetailsActivity;
import io.znz.hospital.zbar.CaptureActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;


import standin.server.Store;

/** Medicine catalogue, templates and their detail. */
@Config(qualifiers = "w360dp-h1800dp")
public class MedicineTest extends JobTest {

    /** The template names the list shows. */
    static String names(ListView lv) {
        StringBuilder sb = new StringBuilder();
        // Only children laid out at the moment are read, not every adapter item, so a long list
        // yields just its visible rows; each name is followed by '|', e.g. two rows give "A|B|".
        for (int i = 0; i < lv.getChildCount(); i++) {
            sb.append(((TextView) lv.getChildAt(i).findViewById(R.id.name)).getText()).append('|');
        }
        return sb.toString();
    }

    /**
     * Clicks the row at its adapter position with that position's item id, so the list's item
     * listener gets the same arguments a real tap would give.
     */
    static void tap(ListView lv, String name) {
        View r = row(lv, name);
        int p = lv.getPositionForView(r);
        lv.performItemClick(r, p, lv.getItemIdAtPosition(p));
    }

    static void action(Activity a, String label) {
        ArrayList<View> out = new ArrayList<>();
        // findViewsWithText matches when the label is contained in the text, ignoring case, and
        // get(0) throws if the top bar has no such view, which fails the test.
        a.findViewById(R.id.top_bar).findViewsWithText(out, label, View.FIND_VIEWS_WITH_TEXT);
        out.get(0).performClick();
    }

    /**
     * Gathers a template's medicine ids in the store's order, so tests check both which medicines
     * it holds and where a new one went; an id with no template gives an empty list.
     */
    static List<Integer> items(int prescription) {
        List<Integer> ids = new ArrayList<>();
        for (Store.Prescription p : server.store().prescriptions) {
            if (p.id == prescription) {
                p.items.forEach(it -> ids.add(it.medicineId));
            }
        }
        return ids;
    }

    /** Pull to refresh; no scroll animation (the test clock stands still while the looper idles). */
    static PtrFrameLayout still(Activity a) {
        PtrFrameLayout f = a.findViewById(R.id.pull_view_frame);
        f.setDurationToClose(0);
        f.setDurationToCloseHeader(0);
        // With a zero minimum loading time the refresh ends as soon as its data is in, rather than
        // on a timer the test clock does not reach.
        f.setLoadingMinTime(0);
        return f;
    }

    /**
     * Opens the template list, taps the template by name, and starts the detail screen from the
     * intent that tap launched.
     */
    private static PrescriptionDetailActivity detail(String template) {
        PrescriptionActivity p = start(PrescriptionActivity.class);
        tap(p.findViewById(R.id.list_view), template);
        return start(PrescriptionDetailActivity.class, started(PrescriptionDetailActivity.class));
    }

    @Test
    public void catalogue() {
        login(PHONE);
        PharmacyActivity a = start(PharmacyActivity.class);
        ListView types = a.findViewById(R.id.type_list_view), meds = a.findViewById(R.id.medicine_list_view);
        // The type list must read exactly these entries in this order, the "all" entry first; the
        // medicine list is awaited on a known entry because it loads on its own.
        await(() -> texts(types).equals("全部|抗感染药|心血管用药|消化系统用药|") && texts(meds).contains("健胃消食片"));
        // Neither of these two medicines may appear in the unfiltered list.
        assertFalse(texts(meds).contains("复方丹参滴丸") || texts(meds).contains("蒙脱石散"));
        // Choosing a type replaces the list; one medicine of another type dropping out marks the
        // new list as loaded, and then two of the chosen type must be in it.
        tap(types, "心血管用药");
        await(() -> !texts(meds).contains("阿莫西林胶囊"));
        assertTrue(texts(meds).contains("苯磺酸氨氯地平片") && texts(meds).contains("阿司匹林肠溶片"));
        // The delisting is done on the server only, so the item can vanish only after a refresh,
        // which still() lets run to its end.
        server.store().medicine(4).delisted = true;
        still(a).autoRefresh();
        await(() -> !texts(meds).contains("阿司匹林肠溶片"));
        // The search matches on part of a name, and its result no longer holds the item of the
        // type picked before.
        type(a, R.id.search, "蒙脱");
        await(() -> texts(meds).contains("蒙脱石散") && !texts(meds).contains("苯磺酸氨氯地平片"));
        // With no match the empty view shows and the whole list frame is GONE, not just emptied.
        type(a, R.id.search, "没有这种药");
        await(() -> a.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.pull_view_frame).getVisibility());
    }

    @Test
    public void addToTemplate() {
        login(PHONE);
        PharmacyActivity a = start(PharmacyActivity.class);
        // The add button on a catalogue row opens the template list in mode 1, where tapping a
        // template adds the medicine to it.
        row(a.findViewById(R.id.medicine_list_view), "头孢克肟分散片").findViewById(R.id.add).performClick();
        Intent i = started(PrescriptionActivity.class);
        assertEquals(1, i.getIntExtra(PrescriptionActivity.KEY_MODE, 0));
        tap(start(PrescriptionActivity.class, i).findViewById(R.id.list_view), "感冒常用方");
        toast("添加成功!");
        PrescriptionDetailActivity d = start(PrescriptionDetailActivity.class, started(PrescriptionDetailActivity.class));
        // Medicine 6 goes in between the two the template held, so template 1 reads [1, 6, 2].
        assertEquals(List.of(1, 6, 2), items(1));
        await(() -> texts(d.findViewById(R.id.list_view)).contains("头孢克肟分散片"));
        // Mode 2: from the template's detail to the catalogue, "+" adds to that template at once.
        action(d, "药品库");
        Intent back = started(PharmacyActivity.class);
        assertTrue(d.isFinishing());
        ActivityController<PharmacyActivity> bc = Robolectric.buildActivity(PharmacyActivity.class, back).setup();
        ListView meds = bc.get().findViewById(R.id.medicine_list_view);
        // row() here only confirms the item is present before the refresh; the full count is kept
        // to compare with afterwards.
        row(meds, "奥美拉唑肠溶胶囊");
        int all = meds.getCount();
        // paused and resumed (as after a look at a product page), then a list that came after
        bc.pause().resume();
        server.store().medicine(4).delisted = true;
        still(bc.get()).autoRefresh();
        // Medicine 4 being delisted must lower the count by exactly one, which shows the list
        // still updates after the pause and resume.
        await(() -> meds.getCount() == all - 1);
        // In mode 2 the template list adds to the template at once with no tap, then opens its
        // detail; medicine 5 is appended, giving [1, 6, 2, 5].
        row(meds, "奥美拉唑肠溶胶囊").findViewById(R.id.add).performClick();
        i = started(PrescriptionActivity.class);
        assertEquals(2, i.getIntExtra(PrescriptionActivity.KEY_MODE, 0));
        start(PrescriptionActivity.class, i);
        toast("添加成功!");
        started(PrescriptionDetailActivity.class);
        assertEquals(List.of(1, 6, 2, 5), items(1));
    }

    @Test
    public void productPage() throws Exception {
        login(PHONE);
        PharmacyActivity a = start(PharmacyActivity.class);
        row(a.findViewById(R.id.medicine_list_view), "阿莫西林胶囊").findViewById(R.id.i_medicine_rl).performClick();
        ProductDetailsActivity p = start(ProductDetailsActivity.class, started(ProductDetailsActivity.class));
        // The loaded URL carries the medicine id; the first catalogue medicine loads
        // web/goods.html?id=1 under Const.SERVER.
        String url = shadowOf((WebView) p.findViewById(R.id.product_webview)).getLastLoadedUrl();
        assertEquals(Const.SERVER + "web/goods.html?id=1", url);
        // The page is fetched for real from the test server; the \A delimiter makes Scanner return
        // the whole stream as one token.
        try (InputStream in = new URL(url).openStream()) {
            String page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(page.contains("阿莫西林胶囊") && page.contains("0.25g*24粒"));
        }
    }

    @Test
    public void commonAndBindAgency() {
        login(PHONE);
        // Camera permission is granted up front so the scan button can go on to start the capture
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CommonActivity c = start(CommonActivity.class);
        ListView lv = c.findViewById(R.id.list_view);
        await(() -> texts(lv).contains("蒙脱石散"));
        // This medicine must be missing before the binding, since it is expected only once the
        // agency is bound.
        assertFalse(texts(lv).contains("银翘解毒片"));
        c.findViewById(R.id.scan).performClick();
        IntentForResult scan = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanned code binds agency AG002 to doctor 1, as the store then shows.
        scanned(c, scan, "R_AG002");
        toast("绑定成功!");
        assertTrue(server.store().doctor(1).agencies.contains("AG002"));
        // Runs the tasks posted up to 600 ms ahead; after that the list must show the bound
        // agency's medicine.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        await(() -> texts(lv).contains("银翘解毒片"));
        // The direct-prescribing variant hands the code on the same way.
        CommonXActivity x = start(CommonXActivity.class);
        x.findViewById(R.id.scan).performClick();
        scanned(x, shadowOf(x).getNextStartedActivityForResult(), "R_AG002");
        // The code is already bound, so this time a dialog names the agency instead of binding
        // again.
        dialog("已绑定该代理：天和医药代理");
    }

    /**
     * Plays the capture round trip by hand. It starts the capture screen from the request, sets
     * the caller so its result has a target, decodes the code, and hands that result back to the
     * caller with the original request. The parameter type also accepts CommonXActivity, which the
     * second call relies on.
     */
    private static void scanned(CommonActivity c, IntentForResult scan, String code) {
        CaptureActivity cap = start(CaptureActivity.class, scan.intent);
        shadowOf(cap).setCallingActivity(c.getComponentName());
        cap.onDecoded(code);
        assertTrue(cap.isFinishing());
        shadowOf(c).receiveResult(scan.intent, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
    }

    @Test
    public void templates() {
        login(PHONE);
        ActivityController<PrescriptionActivity> pc = Robolectric.buildActivity(PrescriptionActivity.class).setup();
        ListView lv = pc.get().findViewById(R.id.list_view);
        // The doctor starts with two templates, listed in this order.
        await(() -> names(lv).equals("感冒常用方|心血管复诊方|"));
        action(pc.get(), "新建");
        PrescriptionAddActivity add = start(PrescriptionAddActivity.class, started(PrescriptionAddActivity.class));
        // An empty name is refused before any request is made.
        click(add, R.id.submit);
        toast("处方单名称不能为空!");
        type(add, R.id.name, "降压方");
        click(add, R.id.submit);
        await(add::isFinishing);
        // The pause and resume make the list load again, and the new template is appended at the
        // end.
        pc.pause().resume();
        await(() -> names(lv).equals("感冒常用方|心血管复诊方|降压方|"));
        // Rename: a name in use is refused and changes nothing; a new one is shown and kept.
        for (String name : new String[]{"心血管复诊方", "感冒方"}) {
            row(lv, "感冒").findViewById(R.id.re_name).performClick();
            Dialog d = dialog("请输入新的处方模板名称");
            ((EditText) d.findViewById(R.id.prescription_edit)).setText(name);
            button(d, DialogInterface.BUTTON_POSITIVE);
        }
        toast("处方名称已存在");
        await(() -> names(lv).equals("感冒方|心血管复诊方|降压方|"));
        // Delete: one the server no longer holds stays; a held one goes.
        server.store().prescriptions.removeIf(p -> p.id == 2);
        for (String name : new String[]{"心血管复诊方", "降压方"}) {
            row(lv, name).findViewById(R.id.del).performClick();
            button(dialog("确认删除此处方模板?"), DialogInterface.BUTTON_POSITIVE);
        }
        toast("处方不存在");
        await(() -> names(lv).equals("感冒方|心血管复诊方|"));
        // Only the renamed template is left for doctor 1 on the server.
        assertEquals(1, server.store().prescriptions.stream().filter(p -> p.doctorId == 1).count());
        assertEquals("感冒方", server.store().prescriptions.get(0).name);
        // the list refused (signed out elsewhere): the message shows and the list stays
        server.store().xTokens.clear();
        pc.pause().resume();
        toast("登录已过期，请重新登录");
        assertEquals("感冒方|心血管复诊方|", names(lv));
    }

    @Test
    public void templateDetail() {
        login(PHONE);
        PrescriptionDetailActivity d = detail("心血管复诊方");
        ListView lv = d.findViewById(R.id.list_view);
        // Reloads after each removal go through the pull frame, so its animations are zeroed
        // first.
        still(d);
        // Delisted, then short of stock: each is told on loading (again after a removal) and blocks sending until removed.
        for (String[] c : new String[][]{{"以下商品已下架", "复方丹参滴丸"}, {"以下商品库存不足", "阿司匹林肠溶片"}}) {
            Dialog w = dialog(c[1]);
            assertTrue(texts(w.getWindow().getDecorView()).contains(c[0]));
            button(w, DialogInterface.BUTTON_NEGATIVE);
            click(d, R.id.submit);
            button(dialog(c[1]), DialogInterface.BUTTON_NEGATIVE);
            assertNull(shadowOf(d).getNextStartedActivity());
            row(lv, c[1]).findViewById(R.id.del).performClick();
            button(dialog("确认从处方中删除此药品?"), DialogInterface.BUTTON_POSITIVE);
            toast("删除成功!");
            await(() -> !texts(lv).contains(c[1]));
        }
        // With both removed, template 2 holds only medicine 3.
        assertEquals(List.of(3), items(2));
        // once the reload after the last removal has answered, sending goes on to the patient picker
        await(() -> {
            click(d, R.id.submit);
            IntentForResult r;
            while ((r = shadowOf(d).getNextStartedActivityForResult()) != null) {
                if (r.intent.getComponent().getClassName().equals(PatientPickerActivity.class.getName())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void medicinePicker() {
        login(PHONE);
        PrescriptionDetailActivity d = detail("感冒常用方");
        still(d);
        for (String name : List.of("奥美拉唑肠溶胶囊", "头孢克肟分散片")) {
            action(d, "选药");
            IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
            // Medicine selection is requested with request code 0.
            assertEquals(0, pick.requestCode);
            MedicinePickerActivity m = start(MedicinePickerActivity.class, pick.intent);
            row(m.findViewById(R.id.medicine_list_view), name).findViewById(R.id.add).performClick();
            // The picker closes as soon as a medicine is added and returns it as its result, which
            // is handed back to the detail screen.
            assertTrue(m.isFinishing());
            shadowOf(d).receiveResult(pick.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
            toast("添加成功!");
            // Runs the tasks posted up to 600 ms ahead so the reload after one addition ends
            // before the next pick.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        // The two picks are placed as [1, 6, 5, 2] in template 1, and both names must then show in
        // the list.
        assertEquals(List.of(1, 6, 5, 2), items(1));
        await(() -> texts(d.findViewById(R.id.list_view)).contains("奥美拉唑肠溶胶囊")
                && texts(d.findViewById(R.id.list_view)).contains("头孢克肟分散片"));
    }
}
