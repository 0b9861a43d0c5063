/*
 * Lists one patient's records in a pull-to-refresh list and links to adding a record. The patient
 * id comes from the "key_item" extra. onResume starts an automatic refresh, whose handler calls
 * load. load refills mList, which the adapter shares, only on the server's success code; otherwise
 * it passes the server message to T.showLong. The add action passes the same id on to
 * RecordAddActivity and logs a click event, and the refresh on resume reloads the list after the
 * user returns.
 */
package io.znz.hospital.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eunut.FinalHttp;
import com.eunut.http.bean.ResultCode;
import com.eunut.http.bean.ResultObject;
import com.eunut.util.T;
import com.eunut.widget.TopBar;
import com.google.common.collect.Lists;
import com.jiuruys.app.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.znz.hospital.ApiService;
import io.znz.hospital.App;
import io.znz.hospital.SensorsApi;
import io.znz.hospital.SensorsSend;
import io.znz.hospital.adapter.RecordAdapter;
import io.znz.hospital.bean.Record;

import java.util.List;

public class RecordActivity extends BaseActivity implements TopBar.ActionClickListener {

    @BindView(R.id.top_bar)
    TopBar mTopBar;
    @BindView(R.id.list_view)
    ListView mListView;
    @BindView(R.id.pull_view_frame)
    PtrClassicFrameLayout mPullViewFrame;

    RecordAdapter mRecordAdapter;
    int patientId;
    List<Record> mList = Lists.newArrayList();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        ButterKnife.bind(this);
        // When the extra is missing, the id defaults to 0 and the list is requested for patient 0.
        patientId = getIntent().getIntExtra("key_item", 0);
        mListView.setAdapter(mRecordAdapter = new RecordAdapter(mList));
        mTopBar.setOnActionClickListener(this);
        mPullViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                load();
            }
        });
    }

    private void load() {
        FinalHttp.with(ApiService.class).recordList(patientId)
                .compose(FinalHttp.progress(false))
                .subscribe(new FinalHttp.Callback<ResultObject<List<Record>>>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the pull indicator once the request ends, whatever its result.
                        mPullViewFrame.refreshComplete();
                    }

                    @Override
                    public void onSuccess(ResultObject<List<Record>> result) {
                        // On a failure code the list keeps its previous entries.
                        if (result.getCode()==ResultCode.SUCCESS) {
                            mList.clear();
                            mList.addAll(result.getData());
                            mRecordAdapter.notifyDataSetChanged();
                        } else {
                            T.showLong(App.get(), result.getMsg());
                        }
                    }
                });
    }

    @Override protected void onResume() {
        super.onResume();
        mPullViewFrame.autoRefresh();
    }

    @Override public void onActionClick(View v, int position) {
        Intent intent = new Intent(getBaseContext(), RecordAddActivity.class);
        // Passed under the same "key_item" key so that RecordAddActivity adds the record to this
        // patient.
        intent.putExtra("key_item", patientId);
        startActivity(intent);
        // Sent after the add screen is started, tagged with the app_add_record event name.
        SensorsSend.getInstance().trackClick(getBaseContext(), SensorsApi.app_add_record.getName());
    }
}
