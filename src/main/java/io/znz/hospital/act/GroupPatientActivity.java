/*
 * Shows every patient next to the members of one group. It fetches the group's members and the
 * full patient list, combines the two responses, and puts them into mSelectedList and mList.
 * GroupPatientAdapter, built in onCreate with the group, holds both lists by reference. Loading
 * runs only through the pull-to-refresh handler: onResume calls autoRefresh, which triggers
 * onRefreshBegin and therefore load. The callback's onFinish ends the refresh indicator.
 */
package io.znz.hospital.act;

import android.os.Bundle;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eunut.FinalHttp;
import com.eunut.http.bean.ResultObject;
import com.eunut.widget.TopBar;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.jiuruys.app.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.znz.hospital.ApiService;
import io.znz.hospital.adapter.GroupPatientAdapter;
import io.znz.hospital.bean.Group;
import io.znz.hospital.bean.Patient;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func2;

public class GroupPatientActivity extends BaseActivity {

    @BindView(R.id.top_bar)
    TopBar mTopBar;
    @BindView(R.id.list_view)
    ListView mListView;
    @BindView(R.id.pull_view_frame)
    PtrClassicFrameLayout mPullViewFrame;

    Group group;
    /**
     * mList holds every patient from patientList and mSelectedList holds the group's current
     * members; both are refilled in place so the adapter sees the new contents.
     */
    List<Patient> mList = Lists.newArrayList();
    List<Patient> mSelectedList = Lists.newArrayList();
    GroupPatientAdapter mGroupPatientAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_patient);
        ButterKnife.bind(this);
        group = getIntent().getParcelableExtra("key_item");
        // The adapter receives the group and both lists, so it can compare all patients against
        // the group's members.
        mListView.setAdapter(mGroupPatientAdapter = new GroupPatientAdapter(group, mList, mSelectedList));
        mPullViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                load();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the pull-to-refresh animation, which calls onRefreshBegin and so load; the data
        // therefore reloads on every resume.
        mPullViewFrame.autoRefresh();
    }

    private void load() {
        // zip emits once, after both requests have delivered; if either request fails, the
        // combined stream fails and no map reaches onSuccess.
        Observable
                .zip(FinalHttp.with(ApiService.class)
                                .groupDetail(group.getId()),
                        FinalHttp.with(ApiService.class)
                                .patientList()
                , new Func2<ResultObject<List<Patient>>, ResultObject<List<Patient>>, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> call(ResultObject<List<Patient>> g, ResultObject<List<Patient>> p) {
                        // Result codes are not checked here; each response's data is stored under
                        // a key that onSuccess reads back.
                        return ImmutableMap.<String, Object>of("group", g.getData(), "all", p.getData());
                    }
                })
                .compose(FinalHttp.<Map<String, Object>>progress(true))
                .subscribe(new FinalHttp.Callback<Map<String, Object>>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the pull-to-refresh indicator after the base class's own finish
                        // handling.
                        mPullViewFrame.refreshComplete();
                    }

                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        mList.clear();
                        // These casts match the keys set by the zip function: "all" fills mList
                        // and "group" fills mSelectedList.
                        mList.addAll((List<Patient>) result.get("all"));
                        mSelectedList.clear();
                        mSelectedList.addAll((List<Patient>) result.get("group"));
                        mGroupPatientAdapter.notifyDataSetChanged();
                    }
                });
    }
}
