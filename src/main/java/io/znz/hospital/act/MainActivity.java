/*
 * Hosts the app's four main tabs and acts as the back-press exit point. A TabBar selects a tab,
 * and onItemChecked attaches that tab's fragment through a FragmentStatePagerAdapter into the
 * single FrameLayout and hides the other fragments' views. EventBus messages can switch tabs or
 * close the screen; registration in onCreate is paired with unregistration in onDestroy. On
 * creation it also asks the server whether an update is open and, if so, hands the download to
 * AllenChecker with UpVerionActivity as the custom screen.
 */
package io.znz.hospital.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allenliu.versionchecklib.core.AllenChecker;
import com.allenliu.versionchecklib.core.VersionParams;
import com.eunut.FinalHttp;
import com.eunut.FinalKit;
import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.eunut.util.T;
import com.eunut.xutils.util.LogUtil;
import com.jiuruys.app.R;

import io.znz.hospital.ApiService;
import io.znz.hospital.SensorsApi;
import io.znz.hospital.SensorsSend;
import io.znz.hospital.bean.UpVerionEntity;
import io.znz.hospital.event.EnterMainEvent;
import io.znz.hospital.event.ExitEvent;
import io.znz.hospital.event.TabEvent;
import io.znz.hospital.frag.HomeFrag;
import io.znz.hospital.frag.MeFrag;
import io.znz.hospital.frag.PatientFrag;
import io.znz.hospital.frag.RestFrag;
import io.znz.hospital.service.UpVersionService;
import io.znz.hospital.view.TabBar;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements TabBar.OnCheckedChangedListener {

    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static MainActivity mainActivity;
    @BindView(com.eunut.sdk.R.id.tool_bar)
    TabBar mToolBar;
    @BindView(R.id.details)
    FrameLayout mDetails;

    /**
     * Starts at -1 so that the first check(0) in onCreate counts as a change and attaches the home
     * fragment.
     */
    private int selectIndex = -1;
    /**
     * Fixed tab order: index 0 to 3 from the TabBar maps directly to these array positions, and
     * the adapter below reads from this array.
     */
    private Fragment[] fragments = new Fragment[]{new HomeFrag(), new PatientFrag(), new RestFrag(), new MeFrag()};

    /**
     * Used only for its fragment-transaction helpers (instantiateItem, setPrimaryItem,
     * finishUpdate) against mDetails, not inside a ViewPager.
     */
    private FragmentStatePagerAdapter mFragmentPagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        mToolBar.setOnCheckedChangedListener(this);
        // Selecting tab 0 runs onItemChecked, so the home fragment is shown before any event is
        // posted.
        mToolBar.check(0);

        // A true "profile" extra opens ProfileActivity on top, with "simple" set, while this
        // screen stays underneath.
        if (getIntent().getBooleanExtra("profile", false)) {
            Intent intent = new Intent(getBaseContext(), ProfileActivity.class);
            intent.putExtra("simple", true);
            startActivity(intent);
        }
        EventBus.getDefault().post(new EnterMainEvent());
        upVerion();
    }

    /**
     * Runs on the main thread because it calls finish().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(ExitEvent event) {
        finish();
    }

    /**
     * Lets other screens switch tabs by posting a TabEvent with the wanted index.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(TabEvent event) {
        mToolBar.check(event.getIndex());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemChecked(int index) {
        // Re-selecting the current tab does nothing, and indices past the fragment array are
        // ignored.
        if (selectIndex != index && index < fragments.length) {
            // instantiateItem adds the fragment to mDetails, or reuses it if already added, and
            // finishUpdate commits the pending transaction.
            Fragment fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mDetails, index);
            mFragmentPagerAdapter.setPrimaryItem(mDetails, 0, fragment);
            mFragmentPagerAdapter.finishUpdate(mDetails);
            // All added fragments share one container, so every view except the selected one is
            // set to GONE. Fragments whose view has not been created yet are skipped.
            for (Fragment f : fragments) {
                if (f.getView() != null) {
                    f.getView().setVisibility(f == fragment ? View.VISIBLE : View.GONE);
                }
            }
            selectIndex = index;
            // Tabs 1 to 3 each send a click-tracking event when they are first selected. Tab 0
            // sends none.
            switch (index) {
                case 1:
                    Map<String,String> mapPatients = new HashMap<>();
                    mapPatients.put(SensorsApi.app_petients_list.getType(), SensorsApi.app_petients_list.getVlu2());
                    SensorsSend.getInstance().trackClick(getBaseContext(),SensorsApi.app_petients_list.getName(), mapPatients);
                    break;
                case 2:
                    SensorsSend.getInstance().trackClick(getBaseContext(),SensorsApi.app_course.getName());
                    break;
                case 3:
                    Map<String,String> mapMe = new HashMap<>();
                    mapMe.put(SensorsApi.app_personal.getType(), SensorsApi.app_personal.getVlu2());
                    SensorsSend.getInstance().trackClick(getBaseContext(),SensorsApi.app_personal.getName(), mapMe);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Ends the whole process, not just this activity.
     */
    public static void exit() {
        System.exit(0);
    }

    /**
     * Time of the last back press that showed the warning. It starts at 0, so the first press
     * always warns.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Double-press exit: a press at 10000 ms shows the toast and stores 10000; a press at
            // 11500 ms (1500 ≤ 2000) finishes and kills the process; a press at 12500 ms would
            // warn again instead.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                T.showShort(getBaseContext(), "再按一次将退出应用！");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                exit();
            }
            // Back is always consumed, so the default back behaviour never runs here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void upVerion() {
        int verionCode = FinalKit.getVersionCode();
        // Client type sent with the installed version code so the server can decide whether an
        // update applies.
        int client = 1;
        FinalHttp.with(ApiService.class).upverion(client, verionCode).compose(FinalHttp.progress(false))
                .subscribe(new FinalHttp.Callback<ResultObject<UpVerionEntity>>() {
                    @Override
                    public void onSuccess(final ResultObject<UpVerionEntity> object) {
                        if (object.getCode() == ResultCode.SUCCESS) {
                            // Only an open update (isOpen == 1) starts the update flow. Other
                            // values silently do nothing.
                            if (object.getData().getIsOpen() == 1) {
                                final VersionParams.Builder builder = new VersionParams.Builder()
                                        .setRequestUrl("http://www.update.example/")
                                        .setService(UpVersionService.class);
                                // Stops any running UpVersionService before a new check is
                                // configured with that same service.
                                stopService(new Intent(MainActivity.this, UpVersionService.class));
                                //设置弹出自定义界面
                                UpVerionActivity.customVersionDialogIndex = 2;
                                builder.setCustomDownloadActivityClass(UpVerionActivity.class);
                                //设置自定义下载界面
                                UpVerionActivity.isCustomDownloading = true;
                                builder.setCustomDownloadActivityClass(UpVerionActivity.class);
                                //设置是否是强制更新
                                if (object.getData().getIsForceUpdate() == 1) {
                                    UpVerionActivity.isForceUpdate = true;
                                    builder.setCustomDownloadActivityClass(UpVerionActivity.class);
                                } else {
                                    UpVerionActivity.isForceUpdate = false;
                                    builder.setCustomDownloadActivityClass(UpVerionActivity.class);
                                }
                                builder.setOnlyDownload(true);
                                // The download URL and title come from this server response. The
                                // update message is left empty.
                                builder.setDownloadUrl(object.getData().getDownloadUrl())
                                        .setTitle(object.getData().getUpdateMessage())
                                        .setUpdateMsg("");
                                AllenChecker.startVersionCheck(MainActivity.this, builder.build());
                            }
                        } else {
                            LogUtil.e("升级检测失败");
                        }
                    }
                });
    }
}
