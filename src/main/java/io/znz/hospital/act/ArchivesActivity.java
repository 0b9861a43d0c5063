/*
 * Lists the case records of the patient passed in the "key_item" extra, loaded from caseList for
 * that patient's user id. The list reloads on pull-to-refresh and again on every resume, because
 * autoRefresh starts the same handler that calls load. Tapping a row opens the detail screen with
 * that record. The top bar action opens the add screen with the same patient and records a
 * tracking click.
 */
package io.znz.hospital.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.eunut.FinalHttp;
import com.eunut.http.bean.ResultObject;
import com.eunut.widget.TopBar;
import com.google.common.collect.Lists;
import com.jiuruys.app.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.znz.hospital.ApiService;
import io.znz.hospital.SensorsApi;
import io.znz.hospital.SensorsSend;
import io.znz.hospital.adapter.ArchivesAdapter;
import io.znz.hospital.bean.Archives;
import io.znz.hospital.bean.Patient;

import java.util.List;

public class ArchivesActivity extends BaseActivity implements TopBar.ActionClickListener {
    @BindView(R.id.top_bar)
    TopBar mTopBar;
    @BindView(R.id.list_view)
    ListView mListView;
    @BindView(R.id.pull_view_frame)
    PtrClassicFrameLayout mPullViewFrame;
    ArchivesAdapter mArchivesAdapter;
    /**
     * The adapter keeps this same list instance, so load clears and refills it in place rather
     * than replacing it.
     */
    List<Archives> mList = Lists.newArrayList();
    Patient patient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archives);
        ButterKnife.bind(this);
        // Must be present: load dereferences patient for its user id.
        patient = getIntent().getParcelableExtra("key_item");
        mListView.setAdapter(mArchivesAdapter = new ArchivesAdapter(mList));

        mTopBar.setOnActionClickListener(this);

        // Every refresh, pulled or automatic, goes through load, which ends the refresh itself.
        mPullViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                load();
            }
        });
    }

    private void load() {
        FinalHttp.with(ApiService.class).caseList(patient.getUserId())
                .compose(FinalHttp.progress(false))
                .subscribe(new FinalHttp.Callback<ResultObject<List<Archives>>>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The refresh header is released in onFinish, not in onSuccess.
                        mPullViewFrame.refreshComplete();
                    }

                    @Override
                    public void onSuccess(ResultObject<List<Archives>> result) {
                        // A reply with null data leaves the list empty instead of keeping the old
                        // rows.
                        mList.clear();
                        if (result.getData() != null) {
                            mList.addAll(result.getData());
                        }
                        mArchivesAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on return from the add or detail screens, so a newly added case
        // appears without a manual pull.
        mPullViewFrame.autoRefresh();
    }

    @OnItemClick(R.id.list_view)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getBaseContext(), ArchivesDetailActivity.class);
        // The position is used directly as the index into mList, which holds the rows in display
        // order.
        intent.putExtra("key_item", mList.get(position));
        startActivity(intent);
    }

    @Override
    public void onActionClick(View v, int position) {
        Intent intent = new Intent(getBaseContext(), ArchivesAddActivity.class);
        intent.putExtra("key_item", patient);
        startActivity(intent);

        SensorsSend.getInstance().trackClick(getBaseContext(), SensorsApi.app_add_case.getName());
    }
}
