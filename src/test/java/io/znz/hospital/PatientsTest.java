/*
 * Covers the patient side of the doctor app. It tests the patients tab with its letter bar,
 * search, invite and sharing, the patient card and remark, the health profile, case archives with
 * hospital and department pickers and picture uploads, treatment records, the photo viewer, groups
 * and the patient picker. Tests move through screens the way a user does, starting each activity
 * from the intent the previous one launched, and hand picker and album results back with
 * receiveResult. Store data is edited between steps to force refusals, and uploaded bytes are
 * compared with the files album() wrote. Native graphics give real bitmaps, which qr() needs to
 * draw and decode the invite code.
 */
package io.znz.hospital;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eunut.ext.imagepicker.activity.AlbumActivity;
import com.eunut.ext.imagepicker.bean.ImageItem;
import com.eunut.http.event.LoginEvent;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.jiuruys.app.R;

import io.znz.hospital.act.*;
import io.znz.hospital.bean.Patient;
import io.znz.hospital.bean.Record;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Store;

/** Patients tab, patient card, remark, profile, archives, records, photos, groups, picker. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatientsTest extends JobTest {

    /**
     * Returns the list once its adapter holds exactly count items; waiting on the adapter rather
     * than on child views works before layout.
     */
    private static ListView list(Activity a, int count) {
        ListView l = a.findViewById(R.id.list_view);
        await(() -> l.getAdapter() != null && l.getAdapter().getCount() == count);
        return l;
    }

    /** Clicks the view of the tree that shows this text. */
    private static boolean tap(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            // Climbs from the label to the nearest ancestor with a click listener, as the label is
            // often inside the clickable view; if none has one, the topmost View is clicked and
            // false comes back.
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            return v.performClick();
        }
        // Depth-first over children in order; the first label that leads to a handled click ends
        // the search, while an unhandled match lets siblings be tried.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tap(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static void tap(Activity a, String text) {
        // The label is the assertion message, so a failure names what was not found.
        assertTrue(text, tap(a.getWindow().getDecorView(), text));
    }

    /** The patients tab of the signed-in doctor, reached from the home tab. */
    private static Activity patients(String phone) {
        login(phone);
        Activity main = start(MainActivity.class);
        click(main, R.id.amount);
        shadowOf(Looper.getMainLooper()).idle(); // clicks are taken again after this
        return main;
    }

    /** The card of 张伟 opened from the patients tab. */
    private static PatientActivity card() {
        // Doctor 1 has three patients; the row at position 2 opens the card used by these tests.
        ListView l = list(patients(PHONE), 3);
        l.performItemClick(null, 2, 0);
        return start(PatientActivity.class, started(PatientActivity.class));
    }

    private static void letter(View bar, int index) {
        // The bar is split into 27 equal bands and the touch lands in the middle of band index,
        // e.g. index 11 gives 11.5/27 of the height; x = 5 keeps it inside the bar, and only a
        // DOWN event is sent.
        float y = (index + 0.5f) * bar.getHeight() / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
    }

    private static String qr(ImageView v) throws Exception {
        Drawable d = v.getDrawable();
        // The drawable is drawn on an opaque white 400x400 bitmap so ZXing sees dark modules on
        // light. decode throws when no code is found, which callers treat as not ready yet.
        Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFFFFFFFF);
        d.setBounds(0, 0, 400, 400);
        d.draw(new Canvas(b));
        int[] px = new int[400 * 400];
        b.getPixels(px, 0, 400, 0, 0, 400, 400);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(400, 400, px)))).getText();
    }

    /** What the album returns for these new picture files. */
    private static Intent album(File... files) throws Exception {
        ArrayList<ImageItem> items = new ArrayList<>();
        for (File f : files) {
            // Each bitmap is one pixel taller than the one before, so every file's bytes differ
            // and assertUploaded can tell them apart.
            Bitmap b = Bitmap.createBitmap(4, 4 + items.size(), Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            items.add(new ImageItem(f.getPath()));
        }
        return new Intent().putExtra("extra_result_items", items);
    }

    private static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
    }

    private static void assertUploaded(String paths, File... files) throws Exception {
        // The server's path list is comma-separated in upload order; the count must match, and
        // each stored upload must equal the file at the same index.
        String[] p = paths.split(",");
        assertEquals(files.length, p.length);
        for (int i = 0; i < p.length; i++) {
            assertArrayEquals(Files.readAllBytes(files[i].toPath()), server.store().uploads.get(p[i]));
        }
    }

    /** Eight more patients of doctor 1, all under L, so the list scrolls. */
    private static void morePatients() {
        for (int i = 0; i < 8; i++) {
            Store.Patient p = new Store.Patient();
            // Ids 2000 to 2007; with the three seeded patients of doctor 1 the list then holds 11
            // items.
            p.userId = 2000 + i;
            p.doctorId = 1;
            p.name = "患者" + i;
            p.letter = "L";
            server.store().patients.add(p);
        }
    }

    /** Runs the main looper's timers too (delayed loads of the pickers). */
    private static void awaitTimed(java.util.function.BooleanSupplier c) {
        await(() -> {
            // Each poll moves the clock on by 600 ms before checking.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return c.getAsBoolean();
        });
    }

    @Test
    public void patientsTab() throws Exception {
        morePatients();
        Activity main = patients(PHONE);
        ListView l = list(main, 11);
        // The list shows a letter heading before each group, with C first and then the new L
        // patients.
        await(() -> texts(l).startsWith("C|陈静|L|患者0|患者1|"));
        // A touch on band 11 shows L as the hit letter and scrolls so position 1, the first L
        // patient, is at the top.
        letter(main.findViewById(R.id.letter_bar), 11);
        assertEquals("L", text(main, R.id.letter_bar_hit));
        await(() -> l.getFirstVisiblePosition() == 1);

        type(main, R.id.search, "张");
        await(() -> texts(l).equals("Z|张伟|"));
        // Searching narrows the list, and the first row of this result opens patient 1002.
        type(main, R.id.search, "王");
        l.performItemClick(null, 0, 0);
        Patient p = started(PatientActivity.class).getParcelableExtra("key_item");
        assertEquals(1002, p.getUserId());

        click(main, R.id.group);
        started(GroupActivity.class);
        click(main, io.znz.share.R.id.add);
        started(QrcodeActivity.class);
        click(main, R.id.weixin);
        Intent[] share = new Intent[1];
        // Earlier starts are drained until the chooser shows up; the intent it wraps carries the
        // invite text and a picture stream.
        await(() -> (share[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(share[0].getAction()));
        Intent send = share[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("我是医生助手-李明,邀请你的关注！", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(send.hasExtra(Intent.EXTRA_STREAM));

        // after a logout, doctor 2 (no patients) sees his own QR code, not the one of doctor 1
        EventBus.getDefault().post(new LoginEvent());
        Activity empty = patients("13900000000");
        // With no patients the QR container replaces the list, which is GONE.
        await(() -> empty.findViewById(R.id.qrcode_container).getVisibility() == View.VISIBLE
                && ((ImageView) empty.findViewById(R.id.qrcode)).getDrawable() != null);
        assertEquals(View.GONE, empty.findViewById(R.id.list_view).getVisibility());
        await(() -> { // once the fade-in has ended
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            try {
                // The QR must encode doctor 2's invite URL; an image that cannot be decoded yet,
                // e.g. during the fade, counts as not ready.
                return qr(empty.findViewById(R.id.qrcode)).equals(server.baseUrl() + "web/invite.html?doctor=2");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void patientCardAndRemark() {
        PatientActivity card = card();
        // The header reads name, gender, name again and region.
        assertEquals("张伟|男|张伟|北京市 北京市 东城区|", texts((View) card.findViewById(R.id.avatar).getParent()));
        tap(card, "备注");
        Intent ask = started(RemarkActivity.class);
        RemarkActivity remark = start(RemarkActivity.class, ask);
        // The remark starts empty; surrounding spaces are trimmed, so " 老张 " is both shown and
        // stored without them.
        assertEquals("", text(remark, R.id.name));
        type(remark, R.id.name, " 老张 ");
        click(remark, R.id.submit);
        assertTrue(remark.isFinishing());
        shadowOf(card).receiveResult(ask, Activity.RESULT_OK, shadowOf(remark).getResultIntent());
        await(() -> text(card, R.id.name).equals("老张"));
        assertEquals("老张", server.store().patient(1001).comment);

        // refused by the server: the toast, the remark kept
        server.store().patient(1001).doctorId = 2;
        shadowOf(card).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("key_result", "张"));
        toast("患者不存在");
        assertEquals("老张", text(card, R.id.name));
    }

    @Test
    public void healthProfile() {
        click(card(), R.id.base);
        InfoActivity info = start(InfoActivity.class, started(InfoActivity.class));
        Store.Profile p = server.store().patient(1001).profile;
        // Once the last field has loaded the others are checked; the two arrays pair by index, so
        // their orders must match.
        await(() -> text(info, R.id.drink).equals(p.drink));
        String[] shown = {p.merry, p.height, p.weight, p.drugAllergy, p.passMedicalHistory, p.familyMedicalHistory,
                p.geneticHistory, p.smoke};
        int[] ids = {R.id.marital, R.id.height, R.id.weight, R.id.allergy, R.id.history, R.id.family, R.id.inheritance, R.id.smoke};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(info, ids[i]));
        }
    }

    @Test
    public void caseArchives() throws Exception {
        // more pictures in a group than its four slots: the first four show
        Store.Case seeded = server.store().cases.get(0).patientCase;
        // These groups now have more pictures than their four slots, while the report group gets
        // three more. The fourth slot's picture depends on how many each group held before.
        seeded.doctorAdvice += ",img/case6.png,img/case7.png,img/case8.png,img/case9.png";
        seeded.prescription += ",img/case6.png,img/case7.png,img/case8.png,img/case9.png";
        seeded.medicalReport += ",img/case6.png,img/case7.png,img/case8.png";
        PatientActivity card = card();
        click(card, R.id.archives);
        ArchivesActivity archives = start(ArchivesActivity.class, started(ArchivesActivity.class));
        ListView l = list(archives, 1);
        await(() -> texts(l).contains("东城中心医院|2024-03-05|心血管内科|"));
        l.performItemClick(null, 0, 0);
        ArchivesDetailActivity detail = start(ArchivesDetailActivity.class, started(ArchivesDetailActivity.class));
        // The detail header shows hospital, department, date and doctor.
        assertEquals("东城中心医院|心血管内科|2024-03-05|李明|", text(detail, R.id.hospital) + "|" + text(detail, R.id.department) + "|"
                + text(detail, R.id.date) + "|" + text(detail, R.id.doctor) + "|");
        click(detail, R.id.report_2);
        // Each slot opens the viewer with just its own picture.
        assertEquals(Arrays.asList("img/case4.png"), started(PhotoActivity.class).getStringArrayListExtra(PhotoActivity.URLS));
        for (int id : new int[]{R.id.doctor_4, R.id.bill_4, R.id.report_4}) {
            click(detail, id);
            assertEquals(id == R.id.report_4 ? "img/case7.png" : "img/case8.png",
                    started(PhotoActivity.class).getStringArrayListExtra(PhotoActivity.URLS).get(0));
        }

        tap(archives, "添加");
        ArchivesAddActivity add = start(ArchivesAddActivity.class, started(ArchivesAddActivity.class));
        // Submit checks hospital, department, doctor, then at least one content group, in that
        // order, and names the first one missing.
        click(add, R.id.submit);
        toast("医院不能为空!");
        click(add, R.id.hospital);
        Intent ask = started(HospitalPickerActivity.class);
        HospitalPickerActivity hp = start(HospitalPickerActivity.class, ask);
        AdapterView<?> middle = hp.findViewById(R.id.middle_list), right = hp.findViewById(R.id.right_list);
        // The picker lists load on a delay, hence the timed wait; the second entry under the first
        // middle item is the hospital returned.
        awaitTimed(() -> middle.getCount() > 0);
        middle.performItemClick(null, 0, 0);
        awaitTimed(() -> right.getCount() > 0);
        right.performItemClick(null, 1, 0);
        shadowOf(add).receiveResult(ask, Activity.RESULT_OK, shadowOf(hp).getResultIntent());
        assertEquals("东城妇幼保健院", text(add, R.id.hospital));
        click(add, R.id.submit);
        toast("科室不能为空!");
        click(add, R.id.department);
        ask = started(DepartmentPickerActivity.class);
        DepartmentPickerActivity dp = start(DepartmentPickerActivity.class, ask);
        AdapterView<?> sub = dp.findViewById(R.id.right_list);
        await(() -> sub.getCount() > 0);
        sub.performItemClick(null, 1, 0);
        shadowOf(add).receiveResult(ask, Activity.RESULT_OK, shadowOf(dp).getResultIntent());
        assertEquals("呼吸内科", text(add, R.id.department));
        click(add, R.id.submit);
        toast("医生不能为空!");
        type(add, R.id.doctor, "刘洋");
        click(add, R.id.submit);
        toast("病情描述/医嘱/处方单/化验单,至少要添加一项!");
        click(add, R.id.date);
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePickerDialog) add.getSupportFragmentManager().findFragmentByTag("ArchivesAddActivity")).onDayOfMonthSelected(2024, 0, 2);
        assertEquals("2024-01-02", text(add, R.id.date));

        File[] doctor = {file("d1"), file("d2"), file("d3"), file("d4"), file("d5")};
        click(add, R.id.upload_doctor);
        shadowOf(add).receiveResult(started(AlbumActivity.class), 1004, album(doctor));
        // Of the five pictures picked only four are kept, and only those four are uploaded.
        assertEquals(4, ((RecyclerView) add.findViewById(R.id.doctor_recycler_view)).getAdapter().getItemCount());
        File bill = file("b1");
        click(add, R.id.upload_bill);
        shadowOf(add).receiveResult(started(AlbumActivity.class), 1004, album(bill));
        type(add, R.id.description, "咳嗽一周");
        click(add, R.id.submit);
        toast("添加成功!");
        assertTrue(add.isFinishing());
        Store.Case c = server.store().cases.get(server.store().cases.size() - 1).patientCase;
        assertEquals("东城妇幼保健院|呼吸内科|刘洋|20240102|咳嗽一周", c.hospital + "|" + c.hospitalDepart + "|" + c.doctor + "|"
                + c.hospitalTime + "|" + c.description);
        assertUploaded(c.doctorAdvice, Arrays.copyOf(doctor, 4));
        assertUploaded(c.prescription, bill);
        // No report picture was added, so that field stays null on the server.
        assertNull(c.medicalReport);

        // opened again (a second resume would animate the pull header, which never ends in a test)
        click(card, R.id.archives);
        // The list now holds two archives; its first item is the one just added, and its fourth
        // advice slot opens the fourth uploaded path.
        list(start(ArchivesActivity.class, started(ArchivesActivity.class)), 2).performItemClick(null, 0, 0);
        detail = start(ArchivesDetailActivity.class, started(ArchivesDetailActivity.class));
        click(detail, R.id.doctor_4);
        assertEquals(Arrays.asList(c.doctorAdvice.split(",")[3]), started(PhotoActivity.class).getStringArrayListExtra(PhotoActivity.URLS));
    }

    /** Pictures each shown row of the record list holds. */
    private static void assertRowPictures(ListView l) {
        for (int i = 0; i < l.getChildCount(); i++) {
            GridView g = l.getChildAt(i).findViewById(R.id.images);
            String pic = ((Record) l.getItemAtPosition(l.getFirstVisiblePosition() + i)).getPic();
            // An empty pic string counts as no pictures, since "".split(",") gives one empty
            // entry; a grid with no adapter counts as zero.
            assertEquals(pic.isEmpty() ? 0 : pic.split(",").length, g.getAdapter() == null ? 0 : g.getAdapter().getCount());
        }
    }

    @Test
    public void treatmentRecords() throws Exception {
        PatientActivity card = card();
        click(card, R.id.record);
        RecordActivity records = start(RecordActivity.class, started(RecordActivity.class));
        await(() -> texts(list(records, 2)).contains("血压控制良好。"));
        tap(records, "添加");
        RecordAddActivity add = start(RecordAddActivity.class, started(RecordAddActivity.class));
        type(add, R.id.content, "继续服药");
        // The counter shows the characters typed out of a 500 limit.
        assertEquals("4/500", text(add, R.id.count));
        click(add, R.id.submit);
        // A record needs at least one picture before it is sent.
        toast("图片至少有一张!!");
        File pic = file("r1");
        click(add, R.id.add);
        shadowOf(add).receiveResult(started(AlbumActivity.class), 1004, album(pic));
        click(add, R.id.submit);
        toast("添加成功!");
        assertTrue(add.isFinishing());
        Store.Record r = server.store().records.get(server.store().records.size() - 1);
        assertEquals("1001|继续服药|李明", r.patientId + "|" + r.description + "|" + r.doctorName);
        assertUploaded(r.pic, pic);
        // a picture the server refuses: its message shows and no record is saved
        tap(records, "添加");
        add = start(RecordAddActivity.class, started(RecordAddActivity.class));
        type(add, R.id.content, "复查");
        click(add, R.id.add);
        shadowOf(add).receiveResult(started(AlbumActivity.class), 1004, emptyPicture("r0"));
        click(add, R.id.submit);
        toast("上传内容为空");
        // The last stored record is still the earlier one, and the add screen stays open.
        assertEquals(r, server.store().records.get(server.store().records.size() - 1));
        assertFalse(add.isFinishing());

        // older records without pictures: rows reused for them show none
        for (int i = 0; i < 5; i++) {
            Store.Record o = new Store.Record();
            o.patientId = 1001;
            o.description = "旧记录" + i;
            o.pic = "";
            server.store().records.add(o);
        }
        click(card, R.id.record);
        ListView l = list(start(RecordActivity.class, started(RecordActivity.class)), 8);
        await(() -> texts(l).contains("继续服药"));
        assertRowPictures(l);
        // Half-height scrolls check each step, so rows reused for records without pictures are
        // checked as well.
        while (l.getLastVisiblePosition() < 7) {
            l.scrollListBy(l.getHeight() / 2);
            assertRowPictures(l);
        }
    }

    @Test
    public void photoViewer() {
        click(card(), R.id.record);
        ListView l = list(start(RecordActivity.class, started(RecordActivity.class)), 2);
        await(() -> l.getChildCount() > 0);
        ((GridView) l.getChildAt(0).findViewById(R.id.images)).performItemClick(null, 1, 0);
        PhotoActivity photo = start(PhotoActivity.class, started(PhotoActivity.class));
        ViewPager pager = photo.findViewById(R.id.gesture_view_page);
        assertEquals(Arrays.asList("img/rec3.png"), photo.getIntent().getStringArrayListExtra(PhotoActivity.URLS));
        await(() -> pager.getChildCount() == 1);
        // A long press offers saving, and the positive button saves to the system album.
        pager.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        toast("已保存到系统相册!");
    }

    @Test
    public void groups() {
        Activity main = patients(PHONE);
        click(main, R.id.group);
        GroupActivity groups = start(GroupActivity.class, started(GroupActivity.class));
        ListView l = list(groups, 1);
        await(() -> texts(l).equals("高血压随访|(2)|"));
        tap(groups, "添加");
        GroupAddActivity add = start(GroupAddActivity.class, started(GroupAddActivity.class));
        // A name of only spaces counts as empty.
        type(add, R.id.name, " ");
        click(add, R.id.submit);
        toast("分组名称不能为空!");
        type(add, R.id.name, "高血压随访");
        click(add, R.id.submit);
        toast("分组名称已存在");
        type(add, R.id.name, "糖尿病");
        click(add, R.id.submit);
        toast("添加成功!");
        assertTrue(add.isFinishing());
        assertEquals("糖尿病", server.store().groups.get(1).name);
        click(main, R.id.group);
        // The new group shows with zero members.
        await(() -> texts(list(start(GroupActivity.class, started(GroupActivity.class)), 2)).contains("糖尿病|(0)|"));

        l.performItemClick(null, 0, 0);
        ActivityController<GroupDetailActivity> dc = Robolectric.buildActivity(GroupDetailActivity.class,
                started(GroupDetailActivity.class)).setup();
        GridView grid = dc.get().findViewById(R.id.member);
        // The members come first, then the add cell; position 2 is that add cell, and the detail
        // screen is paused while members are edited.
        await(() -> texts(grid).startsWith("王芳|张伟|+|添加|"));
        assertEquals("高血压随访|组成员(2)", text(dc.get(), R.id.name) + "|" + text(dc.get(), R.id.count));
        grid.performItemClick(null, 2, 0);
        dc.pause();
        GroupPatientActivity edit = start(GroupPatientActivity.class, started(GroupPatientActivity.class));
        ListView all = list(edit, 3);
        await(() -> all.getChildCount() == 3);
        CheckBox[] box = new CheckBox[3];
        for (int i = 0; i < 3; i++) {
            box[i] = all.getChildAt(i).findViewById(R.id.check_box);
        }
        // The patient not yet in the group comes first and unchecked.
        assertEquals("false|true|true", box[0].isChecked() + "|" + box[1].isChecked() + "|" + box[2].isChecked());
        // Checking the first patient adds 1003 and unchecking the third removes 1001, so the
        // server holds [1002, 1003].
        box[0].performClick();
        box[2].performClick();
        List<Integer> members = server.store().groups.get(0).members;
        await(() -> members.equals(Arrays.asList(1002, 1003)));
        // refused: 王芳 was taken out elsewhere, the box comes back as it was
        members.remove(Integer.valueOf(1002));
        box[1].performClick();
        toast("该患者不在分组中");
        await(() -> all.getChildAt(1).<CheckBox>findViewById(R.id.check_box).isChecked());

        // Resuming the detail reloads the members, now only patient 1003, which the first cell
        // opens.
        dc.resume();
        await(() -> texts(grid).startsWith("陈静|+|添加|"));
        assertEquals("组成员(1)", text(dc.get(), R.id.count));
        grid.performItemClick(null, 0, 0);
        assertEquals(1003, started(PatientActivity.class).<Patient>getParcelableExtra("key_item").getUserId());
        // Deleting the group needs a confirm and then closes the detail, leaving one group.
        tap(dc.get(), "删除分组");
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        toast("删除成功!");
        assertTrue(dc.get().isFinishing());
        assertEquals(1, server.store().groups.size());
        // the list refused (signed out elsewhere): the server's message shows
        server.store().xTokens.clear();
        start(GroupActivity.class);
        toast("登录已过期，请重新登录");
    }

    @Test
    public void patientPicker() {
        morePatients();
        login(PHONE);
        PatientPickerActivity picker = start(PatientPickerActivity.class);
        ListView l = list(picker, 11);
        letter(picker.findViewById(R.id.letter_bar), 11);
        assertEquals("L", text(picker, R.id.letter_bar_hit));
        await(() -> l.getFirstVisiblePosition() == 1);
        // Submit with nothing chosen keeps the picker open.
        click(picker, R.id.submit);
        assertFalse(picker.isFinishing());
        // Choosing is single: after the second click only position 10 is checked, and only its row
        // shows the box.
        l.performItemClick(null, 9, 0);
        l.performItemClick(null, 10, 0);
        l.setSelection(10);
        await(() -> l.getLastVisiblePosition() == 10);
        for (int i = 0; i < l.getChildCount(); i++) {
            assertEquals(l.getFirstVisiblePosition() + i == 10 ? View.VISIBLE : View.GONE,
                    l.getChildAt(i).findViewById(R.id.check_box).getVisibility());
        }
        click(picker, R.id.submit);
        assertTrue(picker.isFinishing());
        // The picker returns the chosen patient's user id, 1001.
        assertEquals(1001, shadowOf(picker).getResultIntent().getIntExtra("key_result", 0));
    }
}
