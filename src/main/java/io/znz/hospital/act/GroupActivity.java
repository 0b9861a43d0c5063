/*
 * Shows the server's group list with pull-to-refresh and reloads it each time the screen resumes.
 * The refresh handler calls load, whose callback refills the shared mList in place and ends the
 * refresh. Tapping a row opens its detail screen, and the top-bar action opens the add-group
 * screen.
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
import io.znz.hospital.adapter.GroupAdapter;
import io.znz.hospital.bean.Group;

import java.util.List;

public class GroupActivity extends BaseActivity implements TopBar.ActionClickListener {
    @BindView(R.id.top_bar)
    TopBar mTopBar;
    @BindView(R.id.list_view)
    ListView mListView;
    @BindView(R.id.pull_view_frame)
    PtrClassicFrameLayout mPullViewFrame;

    /**
     * The adapter holds this same list object, so load must clear and refill it rather than assign
     * a new list, then call notifyDataSetChanged.
     */
    List<Group> mList = Lists.newArrayList();
    GroupAdapter mGroupAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        ButterKnife.bind(this);
        mListView.setAdapter(mGroupAdapter = new GroupAdapter(mList));
        mTopBar.setOnActionClickListener(this);

        // Pulling down runs load; here load passes false to FinalHttp.progress.
        mPullViewFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                load();
            }
        });
    }

    private void load() {
        FinalHttp.with(ApiService.class).groupList()
                .compose(FinalHttp.<ResultObject<List<Group>>>progress(false))
                .subscribe(new FinalHttp.Callback<ResultObject<List<Group>>>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mPullViewFrame.refreshComplete();
                    }

                    @Override
                    public void onSuccess(ResultObject<List<Group>> result) {
                        if (result.getCode() == ResultCode.SUCCESS) {
                            // On success the rows are replaced wholesale; on failure the old rows
                            // are kept and only the server message is passed on.
                            mList.clear();
                            mList.addAll(result.getData());
                            mGroupAdapter.notifyDataSetChanged();
                        } else {
                            T.showLong(getBaseContext(), result.getMsg());
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // autoRefresh starts onRefreshBegin and so load, which means that returning from
        // GroupAddActivity shows a newly added group.
        mPullViewFrame.autoRefresh();
    }

    @Override
    public void onActionClick(View v, int position) {
        // Any top-bar action opens GroupAddActivity; the position is ignored.
        startActivity(new Intent(getBaseContext(), GroupAddActivity.class));
    }

    @OnItemClick(R.id.list_view)
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(getBaseContext(), GroupDetailActivity.class);
        // Passes the tapped Group as an extra under key_item. The position indexes mList directly,
        // which matches the rows because the adapter shares that list.
        intent.putExtra("key_item", mList.get(position));
        startActivity(intent);
    }
}
