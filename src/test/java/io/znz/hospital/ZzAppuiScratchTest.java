package io.znz.hospital;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.view.View;

import com.jiuruys.app.R;

import io.znz.hospital.act.*;
import io.znz.hospital.bean.Group;
import io.znz.hospital.event.TabEvent;
import io.znz.hospital.frag.PatientFrag;
import io.znz.hospital.zbar.CaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ZzAppuiScratchTest extends JobTest {

    @Test
    public void patientsTab() {
        login(PHONE);
        MainActivity main = start(MainActivity.class);
        EventBus.getDefault().post(new TabEvent(1));
        await(() -> main.findViewById(R.id.letter_bar) != null);
        ListView list = (ListView) main.findViewById(R.id.list_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        System.out.println("PATIENTS " + list.getAdapter().getCount() + " " + texts(main.findViewById(R.id.list_view)));
        ((android.widget.TextView) main.findViewById(R.id.search)).setText("张");
        System.out.println("FILTER " + list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent i = started(PatientActivity.class);
        assertNotNull(i.getParcelableExtra("key_item"));
        main.findViewById(R.id.group).performClick();
        started(GroupActivity.class);
        main.findViewById(R.id.weixin).performClick();
        await(() -> true);
    }

    @Test
    public void captureHome() {
        login(PHONE);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra(CaptureActivity.CatTureQustTag, true);
        CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class, in).setup().get();
        a.onDecoded("R_AG001");
        toast("绑定成功!");
        assertTrue(a.isFinishing());
        CaptureActivity b = Robolectric.buildActivity(CaptureActivity.class, in).setup().get();
        b.onDecoded("http://example/x");
        started(EyWebActivity.class);
    }

    @Test
    public void captureProfile() {
        login(PHONE);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra(CaptureActivity.CatTureQustTag, true);
        CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class, in).create().get();
        shadowOf(a).setCallingActivity(new ComponentName(RuntimeEnvironment.getApplication(), ProfileActivity.class));
        a.onDecoded("R_AG002");
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("AG002", shadowOf(a).getResultIntent().getStringExtra(CaptureActivity.CatTureQustTag));
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("key_bind", false));
    }

    @Test
    public void screens() {
        login(PHONE);
        start(AgreementActivity.class);
        WorkTimeActivity w = start(WorkTimeActivity.class);
        ListView l = (ListView) w.findViewById(R.id.list_view);
        assertEquals(7, l.getAdapter().getCount());
        HospitalPickerActivity h = start(HospitalPickerActivity.class);
        await(() -> ((ListView) h.findViewById(R.id.left_list)).getAdapter().getCount() > 0);
        start(DepartmentPickerActivity.class);
        start(GroupActivity.class);
        start(QuickReplyActivity.class);
        start(PharmacyActivity.class);
    }
}
